/*
 * BaseListener subclass whose only own behaviour is printing as <Head>.
 */
package unnamed;

public final class HeadMarker extends BaseListener {
    @Override
    public final String toString() {
        return "<Head>";
    }
}
