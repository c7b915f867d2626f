/*
 * Context-menu entry holding a key, a text label, an integer icon value and the action to invoke.
 */
package unnamed;

public final class TextContextMenuItem extends MenuItemModel {

    public final String label;
    public final int leadingIcon;

    public final Invokable action;

    public TextContextMenuItem(Object key, String label, int leadingIcon, Invokable action) {
        super(key);
        this.label = label;
        this.leadingIcon = leadingIcon;
        this.action = action;
    }

    @Override
    public final String toString() {
        // The partial text, the icon value and the closing parenthesis are handed to
        // HashUtil2.finish to complete the string.
        return HashUtil2.finish(new StringBuilder("TextContextMenuItem(key=").append(key).append(", label=\"").append(label)
                .append("\", leadingIcon="), leadingIcon, ')');
    }
}
