/*
 * Single shared constant that ConstantValueReader returns for value type 30.
 */
package unnamed;

public final class NullConstant extends ValueBase implements ResultMarker {
   public static final NullConstant INSTANCE = new NullConstant();
}
