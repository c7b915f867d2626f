/*
 * Routes a node's log messages through CommentLogger, with a fixed level for each method. For
 * inconsistent code it also records the node in the root's shared error counter and flags the
 * node. isLoggable compares a level against the root's configured log level.
 */
package unnamed;

public abstract class AbstractLogger extends Source2 implements TypedNamed, Annotation2 {
    public final void logDebug(String str) {
        CommentLogger.log(this, LogLevel.DEBUG, str);
    }

    public final void logInfo(String str) {
        CommentLogger.log(this, LogLevel.INFO, str);
    }

    /**
     * Holds the counter's lock while adding this node and writing the formatted warning, so
     * concurrent reports don't interleave. The WARN log and the INCONSISTENT_CODE flag follow
     * outside the lock.
     */
    public final void logInconsistent(String str) {
        ErrorCounter counter = root().errorCounter;
        synchronized (counter) {
            counter.nodes.add(this);
            ErrorCounter.output.warn(ErrorCounter.format(this, str));
        }
        CommentLogger.log(this, LogLevel.WARN, str);
        addFlag(Change.INCONSISTENT_CODE);
    }

    public final void logWarning(String str) {
        CommentLogger.log(this, LogLevel.WARN, str);
    }

    public final void logWarningWithCause(String str, Throwable th) {
        CommentLogger.log(this, LogLevel.WARN, Texts.concat(str, root().args.lineSeparator, Errors.stackTrace(th)));
    }

    /**
     * A level passes when its ordinal is no greater than the configured level's ordinal, so the
     * configured level and every constant declared before it are loggable.
     */
    public final boolean isLoggable(LogLevel level) {
        return level.ordinal() <= root().args.logLevel.ordinal();
    }

    public abstract ClassInfo getDescriptor();

    public abstract ClassContext getGraph();

    public abstract void setDescriptor(ClassInfo outClassInfo);
}
