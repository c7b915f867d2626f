/*
 * Holds a list of entries and a list of labels, with no logic.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

public final class EntryHolder {
    public ArrayList entries;
    public List labels;
}
