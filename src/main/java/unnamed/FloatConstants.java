/*
 * Exposes ByteWriter.DEFAULT_FLOAT as a static constant named VALUE.
 */
package unnamed;

public abstract class FloatConstants {
    public static final float VALUE = ByteWriter.DEFAULT_FLOAT;
}
