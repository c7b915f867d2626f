/*
 * Static helpers around EdgeEffect. Each one calls the stretch-aware platform API. When that call
 * throws, for example on a platform version that lacks the method, it falls back to the older
 * behaviour instead of failing.
 */
package unnamed;

import android.content.Context;
import android.graphics.Path;
import android.view.DisplayCutout;
import android.widget.EdgeEffect;

public abstract class EdgeEffectCompat {
    public static float getDistance(EdgeEffect edgeEffect) {
        try {
            return edgeEffect.getDistance();
        } catch (Throwable e) {
            // Without the stretch API there is no stretch distance, so zero is reported.
            return 0.0f;
        }
    }

    public static float onPullDistance(EdgeEffect edgeEffect, float deltaDistance, float displacement) {
        try {
            return edgeEffect.onPullDistance(deltaDistance, displacement);
        } catch (Throwable e) {
            // The fallback still shows the pull effect but reports that no distance was consumed.
            edgeEffect.onPull(deltaDistance, displacement);
            return 0.0f;
        }
    }

    public static EdgeEffect createEdgeEffect(Context context) {
        try {
            return new EdgeEffect(context, null);
        } catch (Throwable e) {
            return new EdgeEffect(context);
        }
    }

    public static Path getCutoutPath(DisplayCutout displayCutout) {
        // Unlike the other helpers this has no fallback, so it needs a platform that provides
        // getCutoutPath.
        return displayCutout.getCutoutPath();
    }
}
