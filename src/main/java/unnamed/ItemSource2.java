/*
 * Contract for a source that exposes its list of items and whether it is ready.
 */
package unnamed;

import java.util.List;

public interface ItemSource2 extends Result3, Labelled, SourceFactory {
    List getItems();

    boolean isReady();
}
