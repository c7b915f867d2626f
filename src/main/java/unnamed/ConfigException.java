/*
 * Configuration failure that passes its message and cause unchanged to FileIoException.
 */
package unnamed;

public final class ConfigException extends FileIoException {
   public ConfigException(String string, Throwable throwable) {
      super(string, throwable);
   }

   public ConfigException(Throwable throwable) {
      super(throwable);
   }
}
