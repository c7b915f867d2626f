/*
 * Fling constants computed once at class load; friction comes from ViewConfiguration's scroll
 * friction.
 */
package unnamed;

import android.view.ViewConfiguration;

public abstract class FlingConstants {
    public static final float FLING_FRICTION = ViewConfiguration.getScrollFriction();
    public static final double LOG_DECAY = Math.log(0.78d) / Math.log(0.9d);
    public static final double DECAY_FACTOR = FlingConstants.LOG_DECAY - 1.0d;
}
