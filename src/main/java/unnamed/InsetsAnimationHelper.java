/*
 * Walks a view hierarchy depth-first to deliver window-insets animation events (prepare, start,
 * progress, end) to callbacks kept in each view's tag slot. getCallback turns that tag into an
 * InsetsHolder only when the tag is a WindowInsetsApplier. Each dispatcher calls the view's own
 * callback first and then recurses into ViewGroup children. In prepare, progress and end, a
 * callback whose activeCount is 0 stops the descent into that subtree. Start instead carries a
 * skip flag down the tree, and progress passes each callback's returned insets on to that view's
 * descendants.
 */
package unnamed;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.PathInterpolator;

import com.velvolor.app.R;

import java.util.List;

public final class InsetsAnimationHelper extends InsetsAnimationBase {
    public static final PathInterpolator pathInterpolator = new PathInterpolator(0.0f, 1.1f, 0.0f, 1.0f);
    public static final LinearInterpolatorCompat linearInterpolator = new LinearInterpolatorCompat();
    /**
     * A factor of 1.5 makes these curves steeper than the platform default factor of 1.0.
     */
    public static final DecelerateInterpolator decelerateInterpolator = new DecelerateInterpolator(1.5f);
    public static final AccelerateInterpolator accelerateInterpolator = new AccelerateInterpolator(1.5f);

    public InsetsAnimationHelper(int durationMillis, Interpolator interpolator, long startTimeMillis) {
        super(durationMillis, interpolator, startTimeMillis);
    }

    public static void dispatchPrepare(InterpolatorCompat animation, View view) {
        InsetsHolder callback = getCallback(view);
        if (callback != null) {
            callback.prepare(animation);
            // A view with no callback never stops the walk; only a callback with activeCount 0
            // cuts off its children.
            if (callback.activeCount == 0) {
                return;
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup viewGroup = (ViewGroup) view;
            for (int i = 0; i < viewGroup.getChildCount(); i++) {
                dispatchPrepare(animation, viewGroup.getChildAt(i));
            }
        }
    }

    /**
     * Unlike the other dispatchers, this one does not return early, so every descendant still has
     * its insets field set to startInsets.
     */
    public static void dispatchStart(View view, InterpolatorCompat animation, WindowInsetsCompat startInsets, boolean skipChildren) {
        InsetsHolder callback = getCallback(view);
        if (callback != null) {
            callback.insets = startInsets;
            // Once skipChildren is true, start is not called on this view or on any view below it,
            // but their insets are still assigned.
            if (!skipChildren) {
                callback.start();
                // The flag is reassigned only in this call, so a sibling subtree is unaffected by
                // this view's activeCount.
                skipChildren = callback.activeCount == 0;
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup viewGroup = (ViewGroup) view;
            for (int i = 0; i < viewGroup.getChildCount(); i++) {
                dispatchStart(viewGroup.getChildAt(i), animation, startInsets, skipChildren);
            }
        }
    }

    /**
     * The insets returned here replace platformInsets for this view's subtree only; siblings still
     * receive the value their parent passed in.
     */
    public static void dispatchProgress(View view, WindowInsetsCompat platformInsets, List animations) {
        InsetsHolder callback = getCallback(view);
        if (callback != null) {
            platformInsets = callback.progress(platformInsets, animations);
            if (callback.activeCount == 0) {
                return;
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup viewGroup = (ViewGroup) view;
            for (int i = 0; i < viewGroup.getChildCount(); i++) {
                dispatchProgress(viewGroup.getChildAt(i), platformInsets, animations);
            }
        }
    }

    /**
     * The same animation and bounds object reach every callback that is visited.
     */
    public static void dispatchEnd(View view, InterpolatorCompat animation, Holder2 bounds) {
        InsetsHolder callback = getCallback(view);
        if (callback != null) {
            callback.end(animation, bounds);
            if (callback.activeCount == 0) {
                return;
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup viewGroup = (ViewGroup) view;
            for (int i = 0; i < viewGroup.getChildCount(); i++) {
                dispatchEnd(viewGroup.getChildAt(i), animation, bounds);
            }
        }
    }

    public static InsetsHolder getCallback(View view) {
        // Reads the tag slot R.id.tag_window_insets_animation_callback, which is where a callback
        // object is expected to be stored.
        Object tag = view.getTag(R.id.tag_window_insets_animation_callback);
        // Any other tag, including null, yields null, and the dispatchers then treat the view as
        // having no callback.
        if (tag instanceof WindowInsetsApplier) {
            return ((WindowInsetsApplier) tag).holder;
        }
        return null;
    }
}
