/*
 * Text state adding handle, two sizes, parent state and extra data fields; the constructor only
 * forwards to super.
 */
package unnamed;

public final class ViewState extends BaseTextState {
    public IntArrayKey handle;
    public int sizeA;
    public int sizeB;
    public BinaryFiniteField parentState;
    public StoreData extraData;

    public ViewState(boolean leftEnabled, String rightId) {
        super(leftEnabled, rightId);
    }
}
