/*
 * Provides one shared Token instance through a static field.
 */
package unnamed;

public final class DefaultInstance implements Token {
    public static final DefaultInstance INSTANCE = new DefaultInstance();
}
