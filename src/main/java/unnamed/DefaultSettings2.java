/*
 * Holds one shared default InstructionFactory built from 4 and two empty maps.
 */
package unnamed;

import java.util.Collections;

public interface DefaultSettings2 {
    InstructionFactory defaults = new InstructionFactory(
            4,
            Collections.EMPTY_MAP,
            Collections.emptyNavigableMap()
    );
}
