/*
 * Snapshots one pointer event. It copies classification, button state and meta state from the
 * MotionEvent reached through tracker, then reduces the masked action to an int code in
 * actionType. When no MotionEvent is available, the code is derived from the pointers list
 * instead.
 */
package unnamed;

import android.os.Build;
import android.view.MotionEvent;

import java.util.List;

public final class TouchEventState {
    public final List<Cancellable> pointers;
    public final int classification;
    public final int buttonState;
    public final int metaState;
    public int actionType = 0;
    public final TypeContext tracker;

    public TouchEventState(List<Cancellable> pointers, TypeContext tracker) {
        this.pointers = pointers;
        this.tracker = tracker;

        // Classification is read only on Android Q and later. Earlier versions and a missing event
        // give 0.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            MotionEvent event = currentEvent();
            classification = event != null ? event.getClassification() : 0;
        } else {
            classification = 0;
        }

        MotionEvent event = currentEvent();
        buttonState = event != null ? event.getButtonState() : 0;

        event = currentEvent();
        metaState = event != null ? event.getMetaState() : 0;

        event = currentEvent();
        if (event != null) {
            // Classification 3 is a two-finger swipe, 5 is a pinch.
            boolean swipe = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q &&
                    event.getClassification() == 3;
            boolean pinch = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q &&
                    event.getClassification() == 5;

            // For example, ACTION_UP during a pinch gives 9, and ACTION_DOWN with neither swipe
            // nor pinch gives 1. Pointer down and pointer up during a pinch both give 8.
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN -> {
                    if (swipe)
                        actionType = 10;
                    else if (pinch)
                        actionType = 7;
                    else
                        actionType = 1;
                }
                case MotionEvent.ACTION_UP -> {
                    if (swipe)
                        actionType = 12;
                    else if (pinch)
                        actionType = 9;
                    else
                        actionType = 2;
                }
                // Hover moves share the plain move code 3.
                case MotionEvent.ACTION_MOVE, MotionEvent.ACTION_HOVER_MOVE -> {
                    if (swipe)
                        actionType = 11;
                    else if (pinch)
                        actionType = 8;
                    else
                        actionType = 3;
                }
                case MotionEvent.ACTION_POINTER_DOWN -> {
                    if (swipe)
                        actionType = 10;
                    else if (pinch)
                        actionType = 8;
                    else
                        actionType = 1;
                }
                case MotionEvent.ACTION_POINTER_UP -> {
                    if (swipe)
                        actionType = 12;
                    else if (pinch)
                        actionType = 8;
                    else
                        actionType = 2;
                }
                case MotionEvent.ACTION_SCROLL -> actionType = 6;
                case MotionEvent.ACTION_HOVER_ENTER -> actionType = 4;
                case MotionEvent.ACTION_HOVER_EXIT -> actionType = 5;
                // Masked actions not listed here, such as cancel, give 0.
                default -> actionType = 0;
            }
        } else {
            // Pointers are checked in list order, and the first pointer that is released or
            // pressed decides. Release is tested before press for each pointer. An empty list, or
            // one where no pointer qualifies, gives 3.
            for (Cancellable pointer : pointers) {
                if (RouteBuilder.isReleased(pointer)) {
                    actionType = 2;
                    return;
                }

                if (RouteBuilder.isPressed(pointer)) {
                    actionType = 1;
                    return;
                }
            }

            actionType = 3;
        }
    }

    public MotionEvent currentEvent() {
        // Follows tracker.second to an EventHolder, then its second to the MotionEvent. A null
        // tracker gives null, which the constructor treats as having no event.
        return tracker != null ? (android.view.MotionEvent) ((EventHolder) tracker.second).second : null;
    }
}
