/*
 * Abstract ToolBase subclass that holds a public, initially empty items list.
 */
package unnamed;

import java.util.ArrayList;

public abstract class ItemContainer extends ToolBase {

    public final ArrayList items = new ArrayList();

}
