/*
 * Static helper that turns stylus handwriting on or off for an EditorInfo by calling the platform
 * setter directly.
 */
package unnamed;

import android.view.inputmethod.EditorInfo;

public abstract class StylusHandwritingCompat {
    public static void setStylusHandwriting(EditorInfo editorInfo, boolean writing) {
        editorInfo.setStylusHandwritingEnabled(writing);
    }
}
