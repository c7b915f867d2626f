/*
 * An XML element node. Its childIterator and getChild views hold SimpleXmlAttribute objects, while
 * NodeIterator walks its element and text children. parse builds the subtree recursively from a
 * PullParser, and copyFrom builds it from another element. Positions are found by walking the
 * whole document with a NodeTypeFilter and adding up node lengths. That makes getStartIndex,
 * getEndIndex, countChildElements and toString cost time in proportion to the document, and the
 * element must belong to an XmlDocument.
 */
package unnamed;

import java.io.IOException;
import java.io.StringWriter;
import java.util.Iterator;

public final class XmlElement extends XmlElement2 implements ElementNode {

    public XmlElement() {
        super("");
    }

    @Override
    public void writeTo(XmlWriter xmlWriter) throws IOException {
        // Starts a namespace with the element name, then has each attribute write itself.
        xmlWriter.startNamespace(null, this.name);

        for (Iterator it = this.childIterator(); it.hasNext(); ) {
            ((SimpleXmlAttribute) it.next()).write(xmlWriter);
        }
    }

    @Override
    public XmlElement asElement() {
        return this;
    }

    @Override
    public XmlAttribute2 findChild(String childName) {
        return (SimpleXmlAttribute) super.findChild(childName);
    }

    @Override
    public XmlAttribute2 getChild(int i) {
        return (SimpleXmlAttribute) super.getChild(i);
    }

    @Override
    public Iterator childIterator() {
        return new NodeIterator(new AttributeSource(this, 0));
    }

    @Override
    public Iterables createCursor() {
        return this.newCursor(XmlElement.class, null);
    }

    @Override
    public XmlElement2 getParentElement() {
        return (XmlElement) super.getParentElement();
    }

    @Override
    public XmlAttribute2 newChild() {
        return new SimpleXmlAttribute();
    }

    /**
     * Returns an inclusive end position. With start 4 and length 3 the result is 6, while a start
     * and length of 0 return 0 rather than -1.
     */
    @Override
    public int getEndIndex() {
        int start = this.getStartIndex();
        int end = this.getLength() + start;
        return end != 0 ? end - 1 : end;
    }

    @Override
    public void parse(XmlInput parser) throws IOException, XmlParseException {
        PullParser p = (PullParser) parser;

        // The parser must be on a START_TAG event on entry, and the element reads until its own
        // end event.
        if (p.eventType != 2) {
            throw new XmlParseException("Not START_TAG event");
        }

        // The name is taken before the loop, because reading the children moves the parser.
        this.setNamespace(null, (String) null, p.name);
        int count = p.attributeCount;

        for (int index = 0; index < count; ++index) {
            this.addChild(new SimpleXmlAttribute(p.getAttributeName(index), p.getAttributeValue(index)));
        }

        PullParser reader = p;

        // The loop rereads p.eventType rather than calling next, because child parsing, text
        // reading and the skip branch each advance the parser themselves. Event 2 starts a nested
        // element. Events 4 and 6 become text nodes. Any other event except 3 or 1, which end the
        // loop, is skipped.
        for (int event = reader.next(); event != 3 && event != 1; event = p.eventType) {
            if (event == 2) {
                XmlElement element = new XmlElement();
                this.appendChild(element);
                element.parse(parser);
            } else if (event != 4 && event != 6) {
                reader.next();
            } else {
                XmlText text = new SimpleXmlText();
                this.appendChild(text);
                text.read(parser);
            }
        }

        // Moves past the closing event so that the parent's loop resumes on the next sibling
        // event.
        if (p.eventType == 3) {
            reader.next();
        }
    }

    @Override
    public int getStartIndex() {
        XmlDocument doc = (XmlDocument) this.getDocument();
        // Throws NullPointerException early when the element belongs to no document.
        doc.getClass();
        NodeTypeFilter filter = new NodeTypeFilter(4);
        // Adds up getOwnLength for every filtered node that precedes this one in document order.
        // If this element is never reached, the result is the total of all of them.
        FilteredNodeIterator cursor = new FilteredNodeIterator(doc, filter);
        int startIndex = 0;

        while (cursor.hasNext()) {
            XmlNode other = (XmlNode) cursor.next();

            if (other == this) {
                break;
            }

            startIndex += other.getOwnLength();
        }

        return startIndex;
    }

    public void copyFrom(XmlElement2 other) {
        // Deep copy: attributes are rebuilt from their qualified name and value, element children
        // are copied recursively and text children are copied by their text. Other node kinds are
        // dropped.
        this.setNamespace(null, (String) null, other.name);

        for (Iterator it = other.childIterator(); it.hasNext(); ) {
            XmlAttribute2 attr = (XmlAttribute2) it.next();
            this.addChild(new SimpleXmlAttribute(attr.getQualifiedName(true), attr.getValue()));
        }

        for (NodeIterator it = new NodeIterator(other); it.hasNext(); ) {
            XmlNode child = (XmlNode) it.next();
            if (child instanceof XmlElement2) {
                XmlElement element = new XmlElement();
                this.appendChild(element);
                element.copyFrom((XmlElement2) child);
            } else if (child instanceof XmlText) {
                SimpleXmlText text = new SimpleXmlText(((XmlText) child).text);
                this.appendChild(text);
            }
        }
    }

    @Override
    public int getLength() {
        int total = 0;

        // The sum covers only the direct children, each reporting its own getLength.
        for (NodeIterator it = new NodeIterator(this); it.hasNext(); ) {
            total += ((XmlNode) it.next()).getLength();
        }

        return total;
    }

    @Override
    public int countChildElements() {
        XmlDocument doc = (XmlDocument) this.getDocument();
        doc.getClass();
        NodeTypeFilter filter = new NodeTypeFilter(4);
        // Counts the XmlElement nodes that come before this one in the filtered document walk. It
        // does not count this element's own children.
        FilteredNodeIterator cursor = new FilteredNodeIterator(doc, filter);
        int pos = 0;

        while (cursor.hasNext()) {
            XmlNode other = (XmlNode) cursor.next();

            if (other == this) {
                break;
            }

            if (other instanceof XmlElement) {
                ++pos;
            }
        }

        return pos;
    }

    public SimpleXmlAttribute attributeAt(int i) {
        return (SimpleXmlAttribute) super.getChild(i);
    }

    /**
     * Appends to any Appendable. Text is
     * collected depth-first in document order.
     */
    public void appendText(Appendable sb) throws IOException {
        for (NodeIterator it = new NodeIterator(this); it.hasNext(); ) {
            XmlNode child = (XmlNode) it.next();
            // Only SimpleXmlText children add text, so other XmlText types are not included.
            if (child instanceof SimpleXmlText) {
                String text = ((SimpleXmlText) child).text;
                sb.append(text);
            } else if (child instanceof XmlElement) {
                ((XmlElement) child).appendText(sb);
            }
        }
    }

    @Override
    public String getTagName() {
        return this.name;
    }

    @Override
    public XmlDocType getDocType() {
        return null;
    }

    @Override
    public void writeOpenTag(XmlWriter xmlWriter) throws IOException {
        xmlWriter.attribute(null, this.name);
    }

    @Override
    public XmlElement2 newElement() {
        return new XmlElement();
    }

    @Override
    public XmlText newText() {
        return new SimpleXmlText();
    }

    @Override
    public String toString() {
        int start = this.getStartIndex();
        int end = this.getEndIndex();
        // Renders as "[start, end] " followed by the name and then the inner XML.
        String qname = this.name + this.innerXml();
        return "[" + start + ", " + end + "] " + qname;
    }

    @Override
    public String innerXml() {
        // Yields an empty string when there are no children. An IOException from writing is
        // dropped, leaving whatever text was already written.
        if (this.children.size() == 0) {
            return "";
        } else {
            StringWriter writer = new StringWriter();

            try {
                this.writeAttributes(writer, false);
                writer.flush();
                writer.close();
            } catch (IOException ignored) {
            }

            return writer.toString();
        }
    }

    public XmlElement(String name) {
        super(name);
    }
}
