/*
 * Holds four shared composable lambdas, each built once when the class loads, with its own fixed
 * key, a false flag and one LayoutSpec variant.
 */
package unnamed;

public abstract class DefaultKeys {
    public static final ComposableLambdaImpl LAYOUT_PRIMARY;
    public static final ComposableLambdaImpl LAYOUT_SECONDARY;
    public static final ComposableLambdaImpl LAYOUT_TERTIARY;
    public static final ComposableLambdaImpl LAYOUT_QUATERNARY;

    static {
        LAYOUT_PRIMARY = new ComposableLambdaImpl(-39202156, false, LayoutSpec.PRIMARY);
        LAYOUT_SECONDARY = new ComposableLambdaImpl(1582488484, false, LayoutSpec.SECONDARY);
        LAYOUT_TERTIARY = new ComposableLambdaImpl(414328099, false, LayoutSpec.TERTIARY);
        LAYOUT_QUATERNARY = new ComposableLambdaImpl(-1514016380, false, LayoutSpec.QUATERNARY);
    }
}
