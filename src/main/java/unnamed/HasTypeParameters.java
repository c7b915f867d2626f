/*
 * Extends Named with access to a list of type parameters.
 */
package unnamed;

import java.util.ArrayList;

public interface HasTypeParameters extends Named {
    ArrayList getTypeParameters();
}
