/*
 * Holds a FileSink built with 5. The static block requests a logger for this class but keeps no
 * reference to it.
 */
package unnamed;

public final class LoggerHolder {

    public final FileSink cache = new FileSink(5);

    static {
        LoggerFactory2.getLogger(LoggerHolder.class);
    }
}
