/*
 * Holds a single DataBag, created with the holder and never reassigned.
 */
package unnamed;

public final class ConfigHolder2 {

    public final DataBag data = new DataBag();

}
