/*
 * Unchecked exception for a message missing required fields. It carries either a default text or a
 * caller's message and cause.
 */
package unnamed;

public class RequiredFieldsException extends RuntimeException {

  public RequiredFieldsException() {
    super("Message was missing required fields.  (Lite runtime could not "
        + "determine which fields were missing).");
  }

  public RequiredFieldsException(int i) {
  }

  public RequiredFieldsException(String message) {
    super(message);
  }

  public RequiredFieldsException(String message, Throwable cause) {
    super(message, cause);
  }

  public RequiredFieldsException(Throwable cause) {
    super(cause);
  }
}
