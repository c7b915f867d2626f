/*
 * Text span that applies one fixed letter spacing when drawing and when measuring, dividing it by
 * the effective text size because TextPaint.setLetterSpacing takes a value in ems.
 */
package unnamed;

import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;

public final class LetterSpacingSpan2 extends MetricAffectingSpan {
    public final float letterSpacing;

    public LetterSpacingSpan2(float letterSpacing) {
        this.letterSpacing = letterSpacing;
    }

    @Override
    public void updateDrawState(TextPaint tp) {
        float textSize = tp.getTextSize();
        float unmodifiedTextScaleX = textSize * tp.getTextScaleX();
        // A zero text size or scale would divide by zero, so the paint is left unchanged. Example:
        // spacing 2 with size 16 and scaleX 1 sets 2 / 16 = 0.125 em.
        if (unmodifiedTextScaleX == 0.0f) return;
        tp.setLetterSpacing(this.letterSpacing / unmodifiedTextScaleX);
    }

    @Override
    public void updateMeasureState(TextPaint tp) {
        float textSize = tp.getTextSize();
        float unmodifiedTextScaleX = textSize * tp.getTextScaleX();
        if (unmodifiedTextScaleX == 0.0f) return;
        // Measuring uses the same conversion as drawing, so the measured widths match the drawn
        // text.
        tp.setLetterSpacing(this.letterSpacing / unmodifiedTextScaleX);
    }
}
