/*
 * Loads java.lang.ClassValue by name once, when the class initializes. A successful load maps to
 * Boolean.TRUE, and any throwable is wrapped in an ExceptionWrapper and then maps to
 * Boolean.FALSE.
 */
package unnamed;

public abstract class ClassValueSupport {

  public static final int DEFAULT_FLAG = 0;

  static {
    // probes for java.lang.ClassValue; the outcome is computed but not stored
    Object result;
    try {
      result = Class.forName("java.lang.ClassValue");
    }
    catch (Throwable e) {
      result = new ExceptionWrapper(e);
    }
    if (!(result instanceof ExceptionWrapper)) {
      Class cls = (Class) result;
      result = Boolean.TRUE;
    }
    Boolean fallback = Boolean.FALSE;
    Boolean checkResult = (Boolean) (result instanceof ExceptionWrapper ? fallback : result);
  }
}
