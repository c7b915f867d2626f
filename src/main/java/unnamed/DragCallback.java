/*
 * Moves a text selection in response to drag events, working through the shared Scope state.
 * onEvent fixes an anchor offset from the gesture's layout and resets the accumulated drag. onSeek
 * adds each delta to that drag and turns anchor plus drag into a collapsed selection sent to the
 * session client. onStart and onPause clear the phase and offset states, and both event methods
 * return early when the scope has no gesture.
 */
package unnamed;

public final class DragCallback implements CancellableListener {
    public final Scope scope;

    public DragCallback(Scope scope) {
        this.scope = scope;
    }

    @Override
    public final void onEvent(long l, ResultProvider qz) {
        Scope callback = this.scope;

        long now = TimeUnits.toMillis(callback.currentTime(true));

        GestureState gestureState = callback.gesture;
        if (gestureState == null) return;

        TextLayout linguist = gestureState.getAnchorState();

        if (linguist != null) {

            long packedAnchor = linguist.toOffset(now);
            callback.anchor = packedAnchor;

            LongValue result = new LongValue(packedAnchor);
            callback.offsetState.setValue(result);

            // Resetting the drag to zero makes later seeks measure from this new anchor.
            callback.dragOffset = 0L;

            ColorMode mode = ColorMode.Cursor;
            callback.phase.setValue(mode);

            callback.updateState(false);
        }
    }

    @Override
    public final void onStart() {
        Scope scope = this.scope;
        scope.phase.setValue(null);

        scope.offsetState.setValue(null);
    }

    @Override
    public final void onPause() {
        Scope scope = this.scope;
        scope.phase.setValue(null);

        scope.offsetState.setValue(null);
    }

    @Override
    public final void onResume() {
    }

    @Override
    public final void onSeek(long l) {
        Scope f = this.scope;

        // The delta is accumulated through LongValue.add before the gesture check, so it is kept
        // even when the method then returns early.
        f.dragOffset = LongValue.add(f.dragOffset, l);

        GestureState gestureState = f.gesture;
        if (gestureState == null) return;

        TextLayout layout = gestureState.getAnchorState();
        if (layout != null) {

            long newDragOffset = LongValue.add(f.anchor, f.dragOffset);

            LongValue mutable = new LongValue(newDragOffset);
            f.offsetState.setValue(mutable);

            PositionMapper pos = f.mapper;
            LongValue currentDrag = f.currentValue();
            long rawPos = currentDrag.value;

            int range = pos.map(layout.offsetAt(rawPos, true));

            // Start and end are the same mapped offset, so the new selection is collapsed to a
            // single position.
            long line = ValueUtils.packRange(range, range);

            // When the new range equals the current selection, there is no haptic, no client
            // update and no change to lastValue.
            if (TextRange.isEqual(line, f.anchorState().selection)) return;

            GestureState gestureState2 = f.gesture;
            // Haptic feedback fires when there is no gesture or its visibility state is true, and
            // only if a haptic callback is set.
            if (gestureState2 == null || (Boolean) gestureState2.isVisible.getValue()) {

                HapticCallback hapticCallback = f.callback;
                if (hapticCallback != null) {
                    Haptics haptics = (Haptics) hapticCallback;
                    haptics.perform(9);
                }
            }

            SessionState client = f.client;

            client.update(Scope.createValue(f.anchorState().text, line));

            f.lastValue = new TextRange(line);
        }
    }

    @Override
    public final void onCancel() {
    }
}
