/*
 * Maps a shape token to a corner shape, reading the current shape set from a composition local.
 * Some tokens return a field of that set directly. Others derive a variant by copying a base shape
 * with some corner arguments set to the default curve. Two tokens return fixed shared shapes.
 */
package unnamed;

public abstract class ContentColors {
    /**
     * Composition key under which fromToken looks up the current ShapeSet.
     */
    public static final CompositionKey localShapes = new CompositionKey(new DefaultValueFactory(22));

    public static final OutlineShape fromToken(ShapeToken token, Composer2 composer) {
        ShapeSet shapes = (ShapeSet) composer.readLocal(localShapes);
        // Dispatch is by the token's ordinal, so reordering ShapeToken constants changes the shape
        // each token gets. Tokens 3, 5, 8, 10 and 11 copy another token's shape instead of reading
        // a field of their own.
        switch (token.ordinal()) {
            case 0:
                return shapes.token0Shape;
            case 1:
                return shapes.token1Shape;
            case 2:
                return shapes.token2Shape;
            case 3:
                return squareTrailingCorners(shapes.token1Shape);
            case 4:
                return shapes.token4Shape;
            case 5:
                return squareTrailingCorners(shapes.token4Shape);
            case 6:
                return ShapeFactory.straightShape;
            case 7:
                return shapes.token7Shape;
            case 8:
                return CornerShape.copyDefault(shapes.token7Shape, PercentConstants.defaultCurve, null, null, PercentConstants.defaultCurve, 6);
            case 9:
                return shapes.token9Shape;
            case 10:
                return CornerShape.copyDefault(shapes.token7Shape, null, PercentConstants.defaultCurve, PercentConstants.defaultCurve, null, 9);
            case 11:
                return squareTrailingCorners(shapes.token7Shape);
            case 12:
                return shapes.token12Shape;
            case 13:
                return SharedShapes.defaultShape;
            case 14:
                return shapes.token14Shape;
            default:
                // An ordinal outside 0 to 14 is reported as unreachable and null is returned.
                Logger3.unreachable();
                return null;
        }
    }

    /**
     * Copies shape, passing null for the first two corner arguments and the default curve for the
     * last two, as tokens 3, 5 and 11 need.
     */
    public static CornerShape squareTrailingCorners(CornerShape shape) {
        return CornerShape.copyDefault(shape, null, null, PercentConstants.defaultCurve, PercentConstants.defaultCurve, 3);
    }
}
