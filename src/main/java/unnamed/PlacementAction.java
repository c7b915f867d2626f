/*
 * Places a measured item on the drawing surface passed to invoke, choosing the placement by kind.
 * Kinds 4, 6, 7 and 9 use placeEnd, and kind 3 computes its own offset. All other kinds, including
 * unknown values, use placeStart with zero offsets. Every path returns UnitValue.INSTANCE.
 */
package unnamed;

public final class PlacementAction implements Invokable {

    public final int kind;

    public final Size state;

    public PlacementAction(Size state, int kind) {
        this.kind = kind;
        this.state = state;
    }

    @Override
    public final Object invoke(Object model) {
        switch (kind) {
            case 0:
                DrawingSurface.placeStart((DrawingSurface) model, state, 0, 0);
                break;
            case 1:
                DrawingSurface.placeStart((DrawingSurface) model, state, 0, 0);
                break;
            case 2:
                DrawingSurface.placeStart((DrawingSurface) model, state, 0, 0);
                break;
            case 3: {
                final DrawingSurface scope = (DrawingSurface) model;
                Size placeable = state;
                long offset;
                // Left-to-right layout or a zero-width surface gives offset 0; otherwise the
                // leftover width goes into the high 32 bits, e.g. surface width 100 and placeable
                // width 40 give 60L << 32.
                if (scope.getLayoutDirection() == Environment2.Ltr || scope.getWidth() == 0) {
                    offset = 0;
                } else {
                    offset = (long) (scope.getWidth() - placeable.width) << 32;
                }
                // The item is placed at the origin first, then placed again at the offset combined
                // with its height.
                DrawingSurface.placeAtOrigin(scope, placeable);
                placeable.placeAt(FloatAccumulator.plus(offset, placeable.height), 0.0f, null);
                break;
            }
            case 4:
                DrawingSurface.placeEnd((DrawingSurface) model, state, 0, 0);
                break;
            case 5:
                DrawingSurface.placeStart((DrawingSurface) model, state, 0, 0);
                break;
            case 6:
                DrawingSurface.placeEnd((DrawingSurface) model, state, 0, 0);
                break;
            case 7:
                DrawingSurface.placeEnd((DrawingSurface) model, state, 0, 0);
                break;
            case 8:
                DrawingSurface.placeStart((DrawingSurface) model, state, 0, 0);
                break;
            case 9:
                DrawingSurface.placeEnd((DrawingSurface) model, state, 0, 0);
                break;
            default:
                DrawingSurface.placeStart((DrawingSurface) model, state, 0, 0);
                break;
        }
        return UnitValue.INSTANCE;
    }
}
