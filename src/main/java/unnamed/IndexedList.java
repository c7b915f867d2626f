/*
 * Read-only list adapter over an XmlElement2. Mode 0 exposes the element's attributes, and in that
 * mode the element must be an XmlElement. Any other mode exposes its children. get and size switch
 * on the same mode, so their index ranges agree.
 */
package unnamed;

public final class IndexedList implements ListAccessor {
    public final int mode;
    public final XmlElement2 source;

    public IndexedList(XmlElement2 xmlContainer, int mode) {
        this.mode = mode;
        this.source = xmlContainer;
    }

    @Override
    public final Object get(int index) {
        int mode = this.mode;
        XmlElement2 xmlContainer = this.source;
        switch (mode) {
            case 0:
                return ((XmlElement) xmlContainer).attributeAt(index);
            default:
                return xmlContainer.getChild(index);
        }
    }

    @Override
    public final int size() {
        int mode = this.mode;
        XmlElement2 xmlContainer = this.source;
        switch (mode) {
            case 0:
                return ((XmlElement) xmlContainer).attributes.size();
            default:
                return xmlContainer.children.size();
        }
    }
}
