/*
 * Mutable scale settings that start at unit scale, depth 8 and the center transform origin.
 */
package unnamed;

public final class ScaleSettings {
    public float offset;
    public float scaleX = 1.0f;
    public float scaleY = 1.0f;
    public float depth = 8.0f;
    public long origin;

    public ScaleSettings() {
        int mode = TransformOrigins.mode;
        this.origin = TransformOrigins.center;
    }
}
