/*
 * Text span that applies either font feature settings or a typeface to a TextPaint, choosing by
 * kind. It makes the same change for drawing and for measuring, so measured widths match the
 * rendered text.
 */
package unnamed;

import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;

public final class FontSpan extends MetricAffectingSpan {
    /**
     * Kind 0 means value must be a feature-settings String; any other kind means value must be a
     * Typeface, otherwise the cast throws ClassCastException.
     */
    public final int kind;
    public final Object value;

    public FontSpan(int kind, Object value) {
        this.kind = kind;
        this.value = value;
    }

    @Override
    public void updateDrawState(TextPaint tp) {
        switch (kind) {
            case 0:
                tp.setFontFeatureSettings((String) value);
                break;
            default:
                tp.setTypeface((Typeface) value);
                break;
        }
    }

    @Override
    public void updateMeasureState(TextPaint tp) {
        switch (kind) {
            case 0:
                tp.setFontFeatureSettings((String) value);
                break;
            default:
                tp.setTypeface((Typeface) value);
                break;
        }
    }
}
