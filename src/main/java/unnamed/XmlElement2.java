/*
 * An XML element node that builds itself from a pull parser and serializes back to text. parse
 * reads the current start tag and registers its namespace declarations in the attributes list. It
 * then resolves the element's own namespace with setNamespace and turns the remaining attributes
 * into XmlAttribute2 entries in children through parseNamespaces. After that it recurses into
 * nested start tags and collects text and comments with addNode until the element ends. Namespace
 * lookups walk from an element up through parent elements, so declarations must be registered
 * before names are resolved. Output comes from writeTo for an XmlWriter, write for a length-capped
 * preview, and writeValueTo or toXmlString for full text.
 */
package unnamed;

import java.io.IOException;
import java.io.StringWriter;
import java.util.Iterator;

public class XmlElement2 extends XmlParentNode {
   /**
    * Shared empty sentinel. Both list fields start pointing at it and are swapped for a fresh
    * ArrayBackedList on the first add, so the sentinel itself is never added to.
    */
   public static final BasicList EMPTY = ArrayBackedList.EMPTY;
   public static final BasicList EMPTY_ATTRIBUTES = EMPTY;
   /**
    * setNamespace stores only the local part here; the prefix is resolved into namespace.
    */
   public String name;
   public XmlNamespace namespace;
   /**
    * Holds XmlAttribute2 entries, the element's attributes, not child elements; nested elements
    * and text go through addNode.
    */
   public ArrayBackedList children = (ArrayBackedList) EMPTY;
   /**
    * Holds the XmlNamespace declarations made at this element; the lookups below scan it and then
    * the parent's.
    */
   public ArrayBackedList attributes = (ArrayBackedList) EMPTY_ATTRIBUTES;

   public XmlElement2() {}

   public XmlElement2(String name) {
      this();
      this.setNamespace((String)null, (String)null, name);
   }

   public XmlAttribute2 newChild() {
      return new XmlAttribute2();
   }

   @Override
   public XmlElement2 newElement() {
      return new XmlElement2();
   }

   /**
    * Ignores null and any namespace the list already contains, so declarations that parse reads
    * twice are stored once. The sentinel is replaced before the first add.
    */
   public final void addAttribute(XmlNamespace child) {
      if (child != null && !this.attributes.contains(child)) {
         if (this.attributes == EMPTY_ATTRIBUTES) {
            this.attributes = new ArrayBackedList(0);
         } else if (this.attributes.contains(child)) {
            return;
         }

         this.attributes.add(child);
      }
   }

   /**
    * Claims the attribute by setting its parent to this element, which parseNamespaces relies on
    * to find the element whose declarations it searches.
    */
   public final void addChild(XmlAttribute2 child) {
      if (child != null) {
         if (this.children == EMPTY) {
            this.children = new ArrayBackedList(0);
         }

         this.children.add(child);
         if (this != child) {
            child.parent = this;
         }
      }
   }

   /**
    * Empty names are ignored. If findChild finds an existing attribute, only its value is
    * overwritten. Otherwise a namespace declaration becomes an XmlNamespace whose prefix is the
    * local part of name, and anything else becomes a new XmlAttribute2.
    */
   public final void setAttribute(String name, String value) {
      if (!NodeUtil.isEmpty(name)) {
         XmlAttribute2 child = this.findChild(name);
         if (child == null) {
            if (XmlNamespace.isDeclaration(name, value)) {
               String localName = NodeUtil.localNameOf(name);
               this.addAttribute(new XmlNamespace(value, localName));
            } else {
               child = this.newChild();
               child.name = name;
               child.value = value;
               this.addChild(child);
            }
         } else {
            child.value = value;
         }
      }
   }

   /**
    * The local name is set first, so it stays set even when the lookup fails. A non-empty uri
    * wins: it is looked up by uri and prefix is ignored. Otherwise prefix, taken from name when
    * not given, is looked up. Both lookups search this element and then its ancestors. With
    * neither present, the current namespace is kept; a failed lookup logs and also keeps it.
    */
   public final void setNamespace(String uri, String prefix, String name) {
      this.name = NodeUtil.localNameOf(name);
      if (prefix == null) {
         prefix = NodeUtil.prefixOf(name);
      }

      if (NodeUtil.isEmpty(uri)) {
         uri = null;
      }

      if (uri != null || prefix != null) {
         XmlNamespace namespace;
         if (uri == null) {
            namespace = this.findNamespaceByPrefix(prefix);
            if (namespace == null) {
               Logger3.log("Namespace not found for prefix: " + prefix);
               return;
            }
         } else {
            namespace = this.findNamespaceByUri(uri);
            if (namespace == null) {
               Logger3.log("Namespace not found for uri: " + uri);
               return;
            }
         }

         this.namespace = namespace;
      }
   }

   /**
    * Converts each non-declaration parser attribute into an XmlAttribute2 child. Here prefix holds
    * the attribute's name and uri holds its value. Declarations are skipped because parse
    * registers them before this runs.
    */
   public final void parseNamespaces(MarkupParser parser) {
      boolean stripPrefix = parser.stripPrefixes;
      int namespaceDepth = parser.attributeCount;

      for (int index = 0; index < namespaceDepth; ++index) {
         String prefix = parser.getAttributeName(index);
         String uri = parser.getAttributeValue(index);
         if (XmlNamespace.isDeclaration(prefix, uri)) {
            // declarations are added in parse
         } else {
            if (index >= parser.attributeCount) {
               throw new IndexOutOfBoundsException();
            }

            String[] elementNamespaces = parser.attributes;
            // parser.attributes stores four strings per attribute, namespace uri first and prefix
            // second, so attribute 2 starts at offset 8.
            int offset = index << 2;
            String elementUri = elementNamespaces[offset];
            if (index >= parser.attributeCount) {
               throw new IndexOutOfBoundsException();
            }

            String elementPrefix = elementNamespaces[offset + 1];
            if (stripPrefix) {
               prefix = NodeUtil.localNameOf(prefix);
            }

            // Stripping may turn the name into a declaration, so it is checked again here.
            if (!NodeUtil.isEmpty(prefix)) {
               if (XmlNamespace.isDeclaration(prefix, uri)) {
                  String localName = NodeUtil.localNameOf(prefix);
                  this.addAttribute(new XmlNamespace(uri, localName));
               } else {
                  XmlAttribute2 attribute = new XmlAttribute2();
                  // Added before resolving so that its parent is this element, whose declarations
                  // and ancestors are searched below.
                  this.addChild(attribute);
                  attribute.name = NodeUtil.localNameOf(prefix);
                  if (NodeUtil.isEmpty(elementPrefix)) {
                     elementPrefix = NodeUtil.prefixOf(prefix);
                  }

                  XmlNamespace namespaceAttr = null;
                  if (NodeUtil.isEmpty(elementUri)) {
                     elementUri = null;
                  }

                  XmlElement2 parent = (XmlElement2)attribute.parent;
                  if (parent == null) {
                     Logger3.log("Parent element is null");
                     return;
                  }

                  // With both uri and prefix, the exact pair is found or added to the root. With
                  // only one of them, it must already be declared. A miss logs and returns from
                  // the whole method, so later attributes are not read.
                  if (elementUri != null && elementPrefix != null) {
                     namespaceAttr = parent.getOrAddAttribute(elementUri, elementPrefix);
                  } else if (elementUri != null) {
                     namespaceAttr = parent.findNamespaceByUri(elementUri);
                     if (namespaceAttr == null) {
                        Logger3.log("Namespace not found for uri: " + elementUri);
                        return;
                     }
                  } else if (elementPrefix != null) {
                     namespaceAttr = parent.findNamespaceByPrefix(elementPrefix);
                     if (namespaceAttr == null) {
                        Logger3.log("Namespace not found for prefix: " + elementPrefix);
                        return;
                     }
                  }

                  if (namespaceAttr != null) {
                     attribute.namespace = namespaceAttr;
                  }

                  // The final name is the full attribute name unless stripPrefix reduced it,
                  // replacing the local name set above; the value is the parser's attribute value.
                  attribute.name = prefix;
                  attribute.value = uri;
               }
            }
         }
      }
   }

   /**
    * Must be called with the parser on a start tag (event 2). It returns with the parser past this
    * element's closing event 3, so a parent's loop can read the next event without calling next
    * itself.
    */
   public void parse(MarkupInput parser) throws IOException, MarkupException {
      MarkupParser pullParser = (MarkupParser)parser;
      if (pullParser.eventType != 2) {
         throw new MarkupException("Not START_TAG event");
      } else {
         // Depth counts this element plus its element ancestors: 1 for a root, 2 for its child. It
         // indexes namespaceCounts and must not exceed the parser's depth.
         int currentDepth = 1;

         for (XmlElement2 parent = this.getParentElement(); parent != null; ++currentDepth) {
            parent = parent.getParentElement();
         }

         if (currentDepth > pullParser.depth) {
            throw new IndexOutOfBoundsException();
         } else {
            int attributesCount = pullParser.namespaceCounts[currentDepth];

            for (int index = 0; index < attributesCount; ++index) {
               // namespaceStack stores pairs, prefix then uri, so pair 3 sits at offsets 6 and 7.
               // Only pairs with both parts non-null are kept.
               int indexIndex = index << 1;
               String[] attributes = pullParser.namespaceStack;
               String uri = attributes[indexIndex + 1];
               String prefix = attributes[indexIndex];
               if (uri != null && prefix != null) {
                  this.addAttribute(new XmlNamespace(uri, prefix));
               }
            }

            int namespaces = pullParser.attributeCount;

            // Declarations written as attributes are added too, with their local part as prefix;
            // addAttribute drops any already added from the stack.
            for (int index = 0; index < namespaces; ++index) {
               String prefix = pullParser.getAttributeName(index);
               String uri = pullParser.getAttributeValue(index);
               if (XmlNamespace.isDeclaration(prefix, uri)) {
                  String localName = NodeUtil.localNameOf(prefix);
                  if (uri != null && localName != null) {
                     this.addAttribute(new XmlNamespace(uri, localName));
                  }
               }
            }

            // Resolved only after every declaration above is registered, so an element can use a
            // prefix it declares itself. parseNamespaces relies on the same order.
            this.setNamespace(pullParser.namespace, pullParser.prefix, pullParser.name);

            MarkupParser pull = (MarkupParser) parser;

            this.parseNamespaces(pull);

            // Advances past the start tag. Inside the loop, each branch that handles its event
            // advances the parser itself, and the loop then re-reads eventType.
            int eventType = pull.next();
            // consecutive text events share one text node
            XmlText text = null;
            for (; eventType != 3 && eventType != 1; eventType = pullParser.eventType) {
               if (eventType == 2) {
                  // The child parses through its own end, leaving the parser on the event that
                  // follows it.
                  XmlElement2 element = this.newElement();
                  this.addNode(element);
                  element.parse(parser);
               } else {
                  if (eventType == 4 || eventType == 6) {
                     if (text == null) {
                        text = this.newText();
                     }

                     text.parse(parser);
                     if (!text.isEmpty()) {
                        this.addNode(text);
                     }
                     continue;
                  }

                  if (eventType == 9) {
                     XmlComment comment = this.newComment();
                     // newComment may yield null; the comment is then skipped but still consumed,
                     // so the loop moves on.
                     if (comment != null) {
                        this.addNode(comment);
                        if (pullParser.eventType != 9) {
                           throw new MarkupException("Invalid event, expecting COMMENT but found " + pullParser.eventType);
                        }

                        comment.text = pullParser.getText();
                        pull.next();
                     } else {
                        pull.next();
                     }
                  } else {
                     // Any other event is skipped.
                     pull.next();
                  }
               }

               text = null;
            }

            // Consumes this element's closing event so the caller sees what follows; the loop may
            // also stop on event 1, where nothing is consumed.
            if (pullParser.eventType == 3) {
               pull.next();
            }
         }
      }
   }

   public XmlElement2 getParentElement() {
      // Only an XmlElement2 parent counts, so every ancestor walk below stops at a parent of any
      // other type.
      XmlElement2 parent = this.parent instanceof XmlElement2 ? (XmlElement2)this.parent : null;
      return parent;
   }

   /**
    * Finds a declaration matching both uri and prefix, nearest element first. A null argument
    * yields null without searching.
    */
   public final XmlNamespace findAttribute(String uri, String prefix) {
      if (uri != null && prefix != null) {
         int numAttributes = this.attributes.size();

         for (int i = 0; i < numAttributes; ++i) {
            XmlNamespace ns = (XmlNamespace)this.attributes.elements[i];
            if (uri.equals(ns.uri) && prefix.equals(ns.prefix)) {
               return ns;
            }
         }

         XmlElement2 parent = this.getParentElement();
         if (parent != null) {
            return parent.findAttribute(uri, prefix);
         }
      }

      return null;
   }

   /**
    * Returns the nearest declaration of prefix, so a redeclaration on an inner element shadows an
    * outer one.
    */
   public final XmlNamespace findNamespaceByPrefix(String prefix) {
      if (prefix != null) {
         int numAttributes = this.attributes.size();

         for (int i = 0; i < numAttributes; ++i) {
            XmlNamespace ns = (XmlNamespace)this.attributes.elements[i];
            if (prefix.equals(ns.prefix)) {
               return ns;
            }
         }

         XmlElement2 parent = this.getParentElement();
         if (parent != null) {
            return parent.findNamespaceByPrefix(prefix);
         }
      }

      return null;
   }

   /**
    * uri must not be null, since it is dereferenced with no check; both callers in this class pass
    * a non-null value.
    */
   public final XmlNamespace findNamespaceByUri(String uri) {
      int numAttributes = this.attributes.size();

      for (int i = 0; i < numAttributes; ++i) {
         XmlNamespace ns = (XmlNamespace)this.attributes.elements[i];
         if (uri.equals(ns.uri)) {
            return ns;
         }
      }

      XmlElement2 parent = this.getParentElement();
      if (parent != null) {
         return parent.findNamespaceByUri(uri);
      }

      return null;
   }

   /**
    * A new declaration goes on the root rather than this element, so it is in scope for every
    * element in the tree and is reused by later lookups.
    */
   public final XmlNamespace getOrAddAttribute(String uri, String prefix) {
      if (uri != null && prefix != null) {
         XmlNamespace attribute = this.findAttribute(uri, prefix);
         if (attribute != null) {
            return attribute;
         }

         XmlNamespace newAttribute = new XmlNamespace(uri, prefix);
         this.getRoot().addAttribute(newAttribute);
         return newAttribute;
      }

      return null;
   }

   public final XmlElement2 getRoot() {
      XmlElement2 parent = this.getParentElement();
      return parent != null ? parent.getRoot() : this;
   }

   @Override
   public void writeAsAttribute(XmlWriter writer) throws IOException {
      String prefix = this.namespace != null ? this.namespace.uri : null;
      writer.attribute(prefix, this.name);
   }

   @Override
   public void writeTo(XmlWriter writer) throws IOException {
      // Declarations are sent before the element starts so the writer can bind them to it; then
      // each XmlAttribute2 in children is written.
      int numAttributes = this.attributes.size();

      for (int i = 0; i < numAttributes; ++i) {
         XmlNamespace attribute = (XmlNamespace)this.attributes.elements[i];
         writer.declareNamespace(attribute.prefix, attribute.uri);
      }

      String prefix = this.namespace != null ? this.namespace.uri : null;
      writer.startNamespace(prefix, this.name);
      int numChildren = this.children.size();

      for (int i = 0; i < numChildren; ++i) {
         XmlAttribute2 child = this.getChild(i);
         child.accept(writer);
      }
   }

   public XmlAttribute2 getChild(int index) {
      return (XmlAttribute2)this.children.elements[index];
   }

   /**
    * A child matches on exact name when the query has no prefix, the child has no namespace, or
    * their prefixes agree. For example, findChild("id") matches any child named id.
    */
   public XmlAttribute2 findChild(String name) {
      int count = this.children.size();

      for (int i = 0; i < count; ++i) {
         XmlAttribute2 child = this.getChild(i);
         String prefix = NodeUtil.prefixOf(name);
         if ((prefix == null || child.namespace == null || prefix.equals(child.namespace.prefix)) && name.equals(child.name)) {
            return child;
         }
      }

      return null;
   }

   /**
    * The separator is a space when flag is set and ';' otherwise. It goes before every attribute,
    * including the first, so two attributes produce two separators.
    */
   public final void writeAttributes(StringWriter writer, boolean flag) throws IOException {
      char s = flag ? ' ' : ';';
      Iterator iter = this.childIterator();

      while (iter.hasNext()) {
         writer.append(s);
         XmlAttribute2 xmlAttr = (XmlAttribute2)iter.next();
         xmlAttr.writeValueTo(writer, flag);
      }
   }

   @Override
   public int write(StringWriter writer, int charPos) throws IOException {
      if (charPos >= 250) {
         return charPos;
      } else {
         writer.append('<');
         int startPos = charPos + 1;
         String elementName = this.name;
         String prefix;
         if (this.namespace != null) {
            prefix = this.namespace.prefix;
         } else {
            prefix = null;
         }

         if (prefix != null) {
            elementName = prefix + ":" + elementName;
         }

         if (elementName == null) {
            elementName = "null";
         }

         writer.append(elementName);
         // charPos counts the '<' plus the name. For example, name ab starting from 0 gives 3, and
         // with no children the '/>' brings it to 5, the length of <ab/>.
         charPos = startPos + elementName.length();

         Iterator iter = this.childIterator();

         while (iter.hasNext() && charPos < 250) {
            writer.append(' ');
            ++charPos;
            XmlAttribute2 xmlAttr = (XmlAttribute2)iter.next();
            charPos = xmlAttr.write(writer, charPos);
         }

         // Set on the first child, so '>' is written once and the closing tag replaces '/>'.
         boolean serializeChildren = false;
         Iterator iterChild = new NodeIterator(this);

         while (iterChild.hasNext()) {
            if (charPos >= 250) {
               break;
            }

            if (!serializeChildren) {
               writer.append(">");
               charPos += 1;
            }

            serializeChildren = true;
            XmlNode childElement = (XmlNode)iterChild.next();
            charPos = childElement.write(writer, charPos);
         }

         // The closing tag adds the name length plus 3 for '</' and '>'.
         if (serializeChildren) {
            writer.append("</");
            writer.append(elementName);
            charPos += elementName.length();
            writer.append('>');
            return charPos + 3;
         } else {
            writer.append("/>");
            return charPos + 2;
         }
      }
   }

   @Override
   public void writeValueTo(StringWriter writer, boolean flag) throws IOException {
      writer.append('<');
      writer.append(this.name);
      this.writeAttributes(writer, flag);
      boolean serializeChildren = false;
      Iterator iter = new NodeIterator(this);

      while (iter.hasNext()) {
         if (!serializeChildren) {
            writer.append(">");
         }

         serializeChildren = true;
         XmlNode xmlCoded = (XmlNode)iter.next();
         xmlCoded.writeValueTo(writer, flag);
      }

      if (serializeChildren) {
         writer.append("</");
         writer.append(this.name);
         writer.append('>');
      } else {
         writer.append("/>");
      }
   }

   public NodeCursor createCursor() {
      return this.cursor(XmlElement2.class, null);
   }

   public Iterator childIterator() {
      return new NodeIterator(new IndexedList(this, 1));
   }

   /**
    * Serializes only this element's child nodes, not its own tag or attributes, each in full with
    * flag true.
    */
   public final String toXmlString() {
      StringWriter sw = new StringWriter();

      try {
         Iterator i = new NodeIterator(this);

         while (i.hasNext()) {
            XmlNode item = (XmlNode)i.next();
            item.writeValueTo(sw, true);
         }

         sw.flush();
         sw.close();
      } catch (IOException ignored) {
         // writing into a string
      }

      return sw.toString();
   }

   /**
    * Returns null when no attribute matches under findChild's rules.
    */
   public final String getChildText(String name) {
      XmlAttribute2 child = this.findChild(name);
      return child != null ? child.getValue() : null;
   }


}
