/*
 * Drives a floating overlay label by touch. A press scales it up and records the touch point and
 * window position. Movement past touchSlop turns the gesture into a drag that moves the window,
 * and release either fires a tap or settles the dragged position. The holder objects keep state
 * between events, so each move and release relies on the values written by the preceding down
 * event. After every position change the service's adjustPosition runs before the layout is pushed
 * to its window manager.
 */
package unnamed;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewManager;
import android.view.WindowManager;
import android.view.animation.OvershootInterpolator;
import android.widget.TextView;

import com.welverex.mcp.service.McpForegroundService;

public final class DragTouchListener implements View.OnTouchListener {
    public final TextView view;
    public final FloatHolder downRawX;
    public final FloatHolder downRawY;
    public final IntBox startX;
    public final WindowManager.LayoutParams layoutParams;
    public final IntBox startY;
    public final BooleanHolder dragged;
    public final int touchSlop;
    public final McpForegroundService service;

    public DragTouchListener(TextView textView, FloatHolder floatHolder, FloatHolder floatHolder2, IntBox startXRef, WindowManager.LayoutParams layoutParams, IntBox startYRef, BooleanHolder booleanHolder, int i, McpForegroundService baseService) {
        this.view = textView;
        this.downRawX = floatHolder;
        this.downRawY = floatHolder2;
        this.startX = startXRef;
        this.layoutParams = layoutParams;
        this.startY = startYRef;
        this.dragged = booleanHolder;
        this.touchSlop = i;
        this.service = baseService;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent motionEvent) {
        TextView textView = this.view;
        FloatHolder floatHolder = this.downRawX;
        FloatHolder floatHolder2 = this.downRawY;
        IntBox startXRef = this.startX;
        WindowManager.LayoutParams layoutParams = this.layoutParams;
        IntBox startYRef = this.startY;
        BooleanHolder booleanHolder = this.dragged;
        int i = this.touchSlop;
        McpForegroundService baseService = this.service;

        boolean z = McpForegroundService.isActive;

        switch (motionEvent.getActionMasked()) {
            // ACTION_DOWN: dragged is reset so every gesture starts as a possible tap.
            case 0:
                textView.animate().scaleX(1.08f).scaleY(1.08f).setDuration(120L).start();
                floatHolder.value = motionEvent.getRawX();
                floatHolder2.value = motionEvent.getRawY();
                startXRef.value = layoutParams.x;
                startYRef.value = layoutParams.y;
                booleanHolder.value = false;
                return true;
            case 1:
                textView.animate().scaleX(1.0f).scaleY(1.0f).setInterpolator(new OvershootInterpolator()).setDuration(260L).start();
                // An undragged release counts as a tap. It goes to the service's handleTap when
                // customTap is set and to the view's click handling otherwise.
                if (!booleanHolder.value) {
                    if (!baseService.customTap) {
                        textView.performClick();
                    } else {
                        baseService.handleTap();
                    }
                } else {
                    baseService.adjustPosition();
                    ViewManager windowManager = baseService.windowManager;
                    if (windowManager != null) {
                        windowManager.updateViewLayout(textView, layoutParams);
                    }
                }
                return true;
            // ACTION_MOVE: deltas are measured from the down point, not the previous move, so the
            // new position is the start plus the total offset. With touchSlop 8 and a down at rawX
            // 100, a move to 105 stays a tap; a move to 110 exceeds 8, sets dragged and places x
            // at startX + 10.
            case 2:
                float rawX = motionEvent.getRawX() - floatHolder.value;
                float rawY = motionEvent.getRawY() - floatHolder2.value;
                if (!booleanHolder.value && (Math.abs(rawX) > i || Math.abs(rawY) > i)) {
                    booleanHolder.value = true;
                }
                if (booleanHolder.value) {
                    layoutParams.x = startXRef.value + ((int) rawX);
                    layoutParams.y = startYRef.value + ((int) rawY);
                    baseService.adjustPosition();
                    ViewManager windowManager2 = baseService.windowManager;
                    if (windowManager2 != null) {
                        windowManager2.updateViewLayout(textView, layoutParams);
                        return true;
                    }
                }
                return true;
            // ACTION_CANCEL only restores the scale; no tap fires and the position is not
            // adjusted.
            case 3:
                textView.animate().scaleX(1.0f).scaleY(1.0f).setInterpolator(new OvershootInterpolator()).setDuration(180L).start();
                return true;
            default:
                return false;
        }
    }
}
