/*
 * Static wrappers for two Android platform calls: one reads a picture-in-picture state's
 * transition flag and discards it, and the other turns off bounds-for-width on a StaticLayout
 * builder.
 */
package unnamed;

import android.app.PictureInPictureUiState;
import android.text.StaticLayout;

public abstract class PipCompat {
    public static void touchPipTransitionState(PictureInPictureUiState info) {
        info.isTransitioningToPip();
    }

    public static void disableBoundsForWidth(StaticLayout.Builder builder) {
        builder.setUseBoundsForWidth(false);
    }
}
