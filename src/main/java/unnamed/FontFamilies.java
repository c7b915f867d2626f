package unnamed;

/**
 * Standard font families.
 */
public abstract class FontFamilies {
    /** Default font. */
    public static final DefaultFont REGISTRY = new DefaultFont();

    /** Sans-serif font family. */
    public static final NamedFontFamily SANS_SERIF =
            new NamedFontFamily("sans-serif", "FontFamily.SansSerif");

    /** Monospace font family. */
    public static final NamedFontFamily MONOSPACE =
            new NamedFontFamily("monospace", "FontFamily.Monospace");
}
