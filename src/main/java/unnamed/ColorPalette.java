/*
 * Color constants set once in a static initializer by passing long literals to ColorKt.Color and
 * keeping the results. TRANSPARENT is a plain int zero and is never passed through ColorKt.Color.
 */
package unnamed;

import androidx.compose.ui.graphics.ColorKt;

public abstract class ColorPalette {

    public static final int TRANSPARENT;
    public static final long ACCENT;
    public static final long BORDER;
    public static final long ERROR;
    public static final long DISABLED;

    static {
        TRANSPARENT = 0;
        ColorKt.Color(4278879487L);
        ColorKt.Color(4284797695L);
        // Each field holds the result of ColorKt.Color, not the literal passed in.
        ACCENT = ColorKt.Color(4284374246L);
        ColorKt.Color(4290730738L);
        BORDER = ColorKt.Color(4281389400L);
        ERROR = ColorKt.Color(4294942474L);
        DISABLED = ColorKt.Color(4294919482L);
        ColorKt.Color(4287532691L);
    }
}
