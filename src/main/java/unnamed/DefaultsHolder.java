/*
 * Gives implementing types a DEFAULT constant bound to the shared key instance.
 */
package unnamed;

public interface DefaultsHolder {
    DefaultsKey DEFAULT = DefaultsKey.INSTANCE;
}
