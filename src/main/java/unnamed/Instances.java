/*
 * Creates one InstanceProvider at class initialization, shared through DEFAULT.
 */
package unnamed;

public abstract class Instances {
   public static final InstanceProvider DEFAULT;

   static {
      DEFAULT = new InstanceProvider();
   }
}
