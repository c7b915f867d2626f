/*
 * Receives start, pause, resume, seek and cancel callbacks, plus events stamped in milliseconds
 * with an error reporter.
 */
package unnamed;

public interface CancellableListener {

    void onStart();

    void onPause();

    void onResume();

    void onSeek(long milliseconds);

    void onCancel();

    void onEvent(long milliseconds, ErrorReporter reporter);
}
