/*
 * Holds one shared SvgConfig that is built once when the class loads.
 */
package unnamed;

public abstract class ConstantsHolder {
   public static final SvgConfig DEFAULT_CONFIG;

   static {
      SvgConfigBuilder builder = new SvgConfigBuilder(1);
      DEFAULT_CONFIG = new SvgConfig(builder);
   }
}
