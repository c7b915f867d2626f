/*
 * Models an XML attribute with a name, a value and an optional namespace, and writes it either
 * through an XmlWriter visitor or as name="value" text. The prefix comes from the namespace when
 * one is attached, otherwise from the part of the name before the first colon. Equality and
 * hashing use only the name.
 */
package unnamed;

import java.io.IOException;
import java.io.StringWriter;
import java.util.Objects;

public class XmlAttribute2 extends XmlNode {
   public XmlNamespace namespace;
   public String name;
   public String value;

   public XmlAttribute2(String name, String value) {
      this.name = name;
      this.value = value;
   }

   public XmlAttribute2() {
   }

   public final String getQualifiedName(boolean forWriting) {
      String name = this.name;
      if (name == null) {
         return name;
      } else {
         String prefix = this.getPrefix();
         return prefix != null ? StringJoins.join(prefix, ":", name) : name;
      }
   }

   public final String getPrefix() {
      XmlNamespace namespace = this.namespace;
      if (namespace != null) {
         return namespace.prefix;
      }

      // Reached only without a namespace; the name must be non-null here, which getQualifiedName
      // checks before calling.
      String name = this.name;
      // 58 is ':'
      int separator = name.indexOf(58);
      // A colon at index 0 does not count as a separator, so ":x" has no prefix while "ns:id"
      // gives "ns".
      if (separator > 0) {
         return name.substring(0, separator);
      }

      return null;
   }

   public final String getValue() {
      String value = this.value;
      // A missing value is replaced by an empty string and stored, so getValue callers never
      // receive null.
      if (value == null) {
         value = "";
         this.value = "";
      }

      return value;
   }

   public final void resolveNamespace(String prefix, String uri) {
      XmlElement parent = (XmlElement)this.parent;
      // Without a parent element nothing is resolved and only an error is logged; with one, the
      // parent supplies the namespace for the prefix and URI.
      if (parent != null) {
         this.namespace = parent.getOrAddAttribute(prefix, uri);
      } else {
         Logger2.e("Parent element is null");
      }

   }

   @Override
   public final XmlNode getParent() {
      return (XmlElement)this.parent;
   }

   @Override
   public final boolean equals(Object other) {
      if (other == this) {
         return true;
      } else {
         // Attributes are equal when their names match, whatever their values or namespaces;
         // hashCode treats a null name as empty, consistent with two null names being equal.
         return other instanceof XmlAttribute2 ? Objects.equals(this.name, ((XmlAttribute2)other).name) : false;
      }
   }

   @Override
   public final int hashCode() {
      String name = this.name;
      if (name == null) {
         name = "";
      }

      return name.hashCode();
   }

   @Override
   public void accept(XmlWriter visitor) throws IOException {
      XmlNamespace namespace = this.namespace;
      visitor.namespacedAttribute(namespace != null ? namespace.uri : null, this.name, this.getValue());
   }

   @Override
   public final int write(StringWriter code, int lineIndex) throws IOException {
      // Once the running column reaches 250 nothing more is written and the column is returned
      // unchanged.
      if (lineIndex >= 250) {
         return lineIndex;
      }

      String qualifiedName = this.getQualifiedName(true);
      String escapedValue = "null";
      if (qualifiedName == null) {
         qualifiedName = "null";
      }

      code.append(qualifiedName);
      int length = qualifiedName.length() + lineIndex;
      code.append('=');
      code.append('"');
      String escaped = NodeUtil.escapeXml(this.getValue());
      if (escaped != null) {
         escapedValue = escaped;
      }

      code.append(escapedValue);
      code.append('"');
      // The 3 covers '=' and the two quotes; for name "id", a value escaping to "x" and starting
      // column 10, the result is 10 + 2 + 1 + 3 = 16.
      return escapedValue.length() + 3 + length;
   }

   @Override
   public final void writeValueTo(StringWriter code, boolean quotes) throws IOException {
      // Unlike write, this path neither escapes the value nor checks a column limit.
      code.append(this.getQualifiedName(true));
      code.append('=');
      if (quotes) {
         code.append('"');
      }

      code.append(this.getValue());
      if (quotes) {
         code.append('"');
      }

   }
}
