/*
 * Draws the content and then a centered halo over it. starting the node launches a HighlightTask
 * on its scope.
 */
package unnamed;

public final class HighlightRenderer extends BaseListener implements DrawNode {
    public final HostView host;

    public boolean pressed;
    public boolean focused;
    public boolean selected;

    public HighlightRenderer(HostView host) {
        this.host = host;
    }

    @Override
    public final void draw(DelegatingDrawScope scope) {
        scope.drawContent2();

        DrawScope drawScope = scope.drawScope;
        // Selected takes precedence and uses alpha 0.3. Focus or press alone uses 0.1, and with
        // none of the three only the content is drawn.
        if (selected) {
            DrawScope.drawHalo(scope, LongEquality.withAlpha(LongEquality.DEFAULT, 0.3f), 0L, drawScope.getCenter(), 122);
        } else if (focused || pressed) {
            DrawScope.drawHalo(scope, LongEquality.withAlpha(LongEquality.DEFAULT, 0.1f), 0L, drawScope.getCenter(), 122);
        }
    }

    @Override
    public final void onStart() {
        CoroutineLauncher.launch(getScope(), null, null, new HighlightTask(this, null, 2), 3);
    }
}
