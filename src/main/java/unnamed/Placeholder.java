/*
 * Empty final subclass of ValueUtils that adds no members.
 */
package unnamed;

public final class Placeholder extends ValueUtils {
}
