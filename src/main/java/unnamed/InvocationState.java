/*
 * Mutable holder of a state code, a payload and an argument array, with no behaviour.
 */
package unnamed;

public final class InvocationState {
   public int state;
   public Payload payload;
   public Object[] arguments;
}
