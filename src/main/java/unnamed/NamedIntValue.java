/*
 * Named integer value that adds nothing to BaseNamedValue beyond passing its name and int up.
 */
package unnamed;

public final class NamedIntValue extends BaseNamedValue {
    public NamedIntValue(String str, int i) {
        super(str, i);
    }
}
