/*
 * Abstract base storing one enabled flag fixed at construction.
 */
package unnamed;

public abstract class Flagged {

    public final boolean enabled;

    public Flagged(boolean enabled) {
        this.enabled = enabled;
    }

}
