package unnamed;

public abstract class ColorPalette {

    /**
     * TRANSPARENT is a plain int 0, unlike the long colors below.
     */
    public static final int TRANSPARENT;
    public static final long ACCENT;
    public static final long BORDER;
    public static final long ERROR;
    public static final long DISABLED;

    static {
        TRANSPARENT = 0;
        ColorConverter.toColor(4278879487L);
        ColorConverter.toColor(4284797695L);
        // Each field holds the result of ColorConverter.toColor, not the literal passed in.
        ACCENT = ColorConverter.toColor(4284374246L);
        ColorConverter.toColor(4290730738L);
        BORDER = ColorConverter.toColor(4281389400L);
        ERROR = ColorConverter.toColor(4294942474L);
        DISABLED = ColorConverter.toColor(4294919482L);
        ColorConverter.toColor(4287532691L);
    }
}
