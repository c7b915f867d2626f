/*
 * Contract for types that hand out an iterator over their elements.
 */
package unnamed;

import java.util.Iterator;

public interface ElementSource {
    Iterator iterator();
}
