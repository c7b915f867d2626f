/*
 * Text sequence that wraps a fixed name and returns it as its text; cachedIndex starts at -1.
 */
package unnamed;

public final class NamedEntry extends TextSequence implements Named {
    public int cachedIndex = -1;
    public final String name;

    public NamedEntry(String str) {
        this.name = str;
    }

    @Override
    public final String getText() {
        return this.name;
    }
}
