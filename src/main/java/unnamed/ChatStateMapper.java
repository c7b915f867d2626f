/*
 * Parent-data provider that reuses an incoming LayoutParentData or creates one, then sets its
 * cross-axis alignment from the stored scope.
 */
package unnamed;

public final class ChatStateMapper extends BaseListener implements ParentDataProvider {
    public ComposeScope $scope;

    @Override
    public final Object createState(Slot slot, Object obj) {
        // Any other object, including null, is replaced by a fresh instance.
        LayoutParentData atomic = obj instanceof LayoutParentData ? (LayoutParentData) obj : null;
        if (atomic == null) {
            atomic = new LayoutParentData();
        }
        atomic.crossAxisAlignment = new HorizontalCrossAxisAlignment(this.$scope);
        return atomic;
    }
}
