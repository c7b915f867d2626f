/*
 * Holds two label nodes; its title is the first node's text, and the second node does not affect
 * it.
 */
package unnamed;

public final class LabelPair extends TitledEntry {
    public final LabelNode first;
    public final LabelNode second;

    public LabelPair(LabelNode first, LabelNode second) {
        this.first = first;
        this.second = second;
    }

    @Override
    public final String getTitle() {
        return this.first.text;
    }
}
