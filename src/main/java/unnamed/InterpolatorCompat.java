/*
 * Picks an animation implementation by platform level: from API 30 it wraps a factory-created
 * object, below that a helper that receives the same three arguments.
 */
package unnamed;

import android.os.Build;
import android.view.animation.Interpolator;

public final class InterpolatorCompat {
    public AnimationImpl impl;

    public InterpolatorCompat(int i, Interpolator interpolator, long j) {
        if (Build.VERSION.SDK_INT >= 30) {
            this.impl = new InsetsAnimationCompat(InsetsAnimationFactory.create(i, interpolator, j));
        } else {
            this.impl = new InsetsAnimationHelper(i, interpolator, j);
        }
    }
}
