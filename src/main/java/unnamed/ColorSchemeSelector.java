/*
 * Maps a color role to one color of the scheme provided through LocalColorScheme. resolveColor
 * reads the current AppColorScheme from the composer and switches on the role's ordinal. The case
 * numbers must therefore follow the declaration order of ColorRole, and reordering that enum would
 * return different colors for the same role.
 */
package unnamed;

public abstract class ColorSchemeSelector {
    /**
     * Key under which the scheme is provided, with its default coming from a DefaultSchemeFactory.
     * It is final and set only in the static initializer, when the class is first used.
     */
    public static final SchemeKey LocalColorScheme;

    public static final ColorValue resolveColor(final ColorRole colorRole, final CompositionReader composer) {
        // The value is cast without a check, so whatever is provided under this key must be an
        // AppColorScheme or the cast throws.
        final AppColorScheme colors = (AppColorScheme)composer.consume(ColorSchemeSelector.LocalColorScheme);
        // Ordinals 0 to 29 each return one field of the scheme. For example, ordinal 0 yields
        // colors.primary, ordinal 12 colors.error and ordinal 29 colors.surfaceContainerHigh.
        switch (colorRole.ordinal()) {
            default: {
                // Any ordinal outside 0 to 29 is reported through Log3.unreachable and, if that
                // call returns, yields null.
                Log3.unreachable();
                return null;
            }
            case 29: {
                return colors.surfaceContainerHigh;
            }
            case 28: {
                return colors.surfaceContainer;
            }
            case 27: {
                return colors.surfaceContainerLow;
            }
            case 26: {
                return colors.surfaceContainerLowest;
            }
            case 25: {
                return colors.surfaceBright;
            }
            case 24: {
                return colors.surfaceDim;
            }
            case 23: {
                return colors.shadow;
            }
            case 22: {
                return colors.scrim;
            }
            case 21: {
                return colors.inversePrimary;
            }
            case 20: {
                return colors.inverseOnSurface;
            }
            case 19: {
                return colors.inverseSurface;
            }
            case 18: {
                return colors.outlineVariant;
            }
            case 17: {
                return colors.outline;
            }
            case 16: {
                return colors.onSurfaceVariant;
            }
            case 15: {
                return colors.surfaceVariant;
            }
            case 14: {
                return colors.errorContainer;
            }
            case 13: {
                return colors.onError;
            }
            case 12: {
                return colors.error;
            }
            case 11: {
                return colors.surface;
            }
            case 10: {
                return colors.onBackground;
            }
            case 9: {
                return colors.background;
            }
            case 8: {
                return colors.tertiaryContainer;
            }
            case 7: {
                return colors.onTertiary;
            }
            case 6: {
                return colors.tertiary;
            }
            case 5: {
                return colors.secondaryContainer;
            }
            case 4: {
                return colors.onSecondary;
            }
            case 3: {
                return colors.secondary;
            }
            case 2: {
                return colors.primaryContainer;
            }
            case 1: {
                return colors.onPrimary;
            }
            case 0: {
                return colors.primary;
            }
        }
    }

    static {
        final DefaultSchemeFactory factory = new DefaultSchemeFactory(0);
        LocalColorScheme = new SchemeKey(factory);
    }
}
