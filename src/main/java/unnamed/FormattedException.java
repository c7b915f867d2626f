/*
 * Checked exception whose message is either given directly or built by String.format from args.
 */
package unnamed;

public final class FormattedException extends Exception {

   public FormattedException(Object[] args, String format) {
      super(String.format(format, args));
   }

   public FormattedException(String message) {
      super(message);
   }
}
