/*
 * Implementers supply the packed origin, packed size and scale; defaults give border width 2,
 * padding 16, an unbounded max width and a 48 by 48 packed default size.
 */
package unnamed;

public interface ElementLayout {

    default float getBorderWidth() {
        return 2.0f;
    }

    public abstract long getPackedOrigin();

    public abstract long getPackedSize();

    public abstract float getScale();

    default float getPadding() {
        return 16.0f;
    }

    default float getMaxWidth() {
        return Float.MAX_VALUE;
    }

    default long getDefaultSize() {
        return Illuminant.a(48.0f, 48.0f);
    }
}
