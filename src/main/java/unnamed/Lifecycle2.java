/*
 * Declares start, stop and reset hooks that implementers must provide.
 */
package unnamed;

public interface Lifecycle2 {
    void start();

    void stop();

    void reset();
}
