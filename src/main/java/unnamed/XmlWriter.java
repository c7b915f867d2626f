/*
 * Contract for streaming XML output; startTag, attribute, namespacedAttribute and startNamespace
 * return a writer for chaining, endTag takes the name of the tag to close, and every operation may
 * throw IOException.
 */
package unnamed;

import java.io.IOException;

public interface XmlWriter {
    
    XmlWriter startTag(String name) throws IOException;
    
    void endDocument() throws IOException;
    
    void endTag(String name) throws IOException;
    
    XmlWriter attribute(String name, String value) throws IOException;
    
    XmlWriter namespacedAttribute(String name, String namespace, String value) throws IOException;
    
    void declareNamespace(String id, String namespace) throws IOException;
    
    XmlWriter startNamespace(String id, String namespace) throws IOException;

    void text(String content) throws IOException;

}
