package unnamed;

/**
 * Outcome of one shell command: exit code (-1 when it never finished), both output streams as
 * read, whether the time limit killed it, how long it took, the command as given and an error
 * code, null when the command ran to its own end.
 */
public final class ExecResult2 {
    public final int exitCode;
    public final String stdout;
    public final String stderr;
    public final boolean timedOut;
    public final long durationMs;
    public final String command;
    public final String error;

    public ExecResult2(int exitCode, String stdout, String stderr, boolean timedOut, long durationMs,
                       String command, String error) {
        this.exitCode = exitCode;
        this.stdout = stdout;
        this.stderr = stderr;
        this.timedOut = timedOut;
        this.durationMs = durationMs;
        this.command = command;
        this.error = error;
    }

    /** Exit 0 within the time limit and no error code. */
    public boolean isSuccess() {
        return exitCode == 0 && !timedOut && error == null;
    }

    @Override
    public String toString() {
        return "ExecResult2(exitCode=" + exitCode + ", timedOut=" + timedOut + ", durationMs=" + durationMs
                + ", command=" + command + ", error=" + error + ")";
    }
}
