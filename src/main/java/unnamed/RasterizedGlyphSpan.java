/*
 * A replacement span that draws one glyph from the rasterizer's atlas in place of its text.
 * getSize derives a scale from the paint's font height divided by a height stored in the glyph
 * metadata. It keeps the scaled glyph width and copies the paint's metrics into fm. draw uses that
 * width for the background rectangle, so it relies on getSize having run first. Drawing applies
 * the other non-metric styles to a reusable TextPaint, fills the background when bgColor is set,
 * and draws two chars from the atlas with the atlas typeface, restoring the paint's typeface
 * afterwards.
 */
package unnamed;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.CharacterStyle;
import android.text.style.MetricAffectingSpan;
import android.text.style.ReplacementSpan;

import java.nio.ByteBuffer;

public final class RasterizedGlyphSpan extends ReplacementSpan {

    /**
     * Reused by every getSize call instead of allocating new metrics.
     */
    public final Paint.FontMetricsInt fontMetrics = new Paint.FontMetricsInt();

    /**
     * -1 until getSize runs; after that it holds the scaled glyph width, which is also the
     * background width in draw.
     */
    public short glyphWidth = -1;
    public float scale = 1f;

    /**
     * Created on first need and reused, so styling from other spans is applied to a copy rather
     * than to the caller's paint.
     */
    public TextPaint cachedPaint;

    public final GlyphRasterizer rasterizer;

    public RasterizedGlyphSpan(GlyphRasterizer rasterizer) {
        tj3.v("rasterizer cannot be null", rasterizer);
        this.rasterizer = rasterizer;
    }

    @Override
    public void draw(
        Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
        TextPaint textPaint = null;

        final boolean isSpanned = text instanceof Spanned;
        if (isSpanned) {
            CharacterStyle[] spans = ((Spanned) text).getSpans(start, end, CharacterStyle.class);
            // When no other span covers the range, the given paint is used directly, if it is a
            // TextPaint.
            if (spans.length == 0 || (spans.length == 1 && spans[0] == this)) {
                // nothing but this span to apply
                if (paint instanceof TextPaint) {
                    textPaint = (TextPaint) paint;
                }
            } else {
                textPaint = cachedPaint;
                if (textPaint == null) {
                    textPaint = new TextPaint();
                    cachedPaint = textPaint;
                }
                textPaint.set(paint);
                for (int i = 0; i < spans.length; i++) {
                    CharacterStyle span = spans[i];
                    // Metric-affecting spans are skipped because the size is already fixed by
                    // getSize; only draw-state changes apply here.
                    if (!(span instanceof MetricAffectingSpan)) {
                        span.updateDrawState(textPaint);
                    }
                }
            }
        } else {
            if (paint instanceof TextPaint) {
                textPaint = (TextPaint) paint;
            }
        }

        // The fill temporarily switches to bgColor and FILL, then restores both, because textPaint
        // may be the caller's own paint.
        if (textPaint != null && textPaint.bgColor != 0) {
            final float right = x + glyphWidth;
            final int originColor = textPaint.getColor();
            final Paint.Style originStyle = textPaint.getStyle();
            textPaint.setColor(textPaint.bgColor);
            textPaint.setStyle(Paint.Style.FILL);
            canvas.drawRect(x, top, right, bottom, textPaint);
            textPaint.setStyle(originStyle);
            textPaint.setColor(originColor);
        }

        DebugFlags.get();

        {
            Paint drawPaint = textPaint != null ? textPaint : paint;
            ApkScanner atlas = rasterizer.atlas;
            Typeface atlasFontTypeface = (Typeface) atlas.state;
            Typeface originalTypeface = drawPaint.getTypeface();
            drawPaint.setTypeface(atlasFontTypeface);
            // Two chars starting at glyphIndex * 2 are drawn, so each glyph takes two consecutive
            // slots of the atlas char array.
            canvas.drawText((char[]) atlas.resolver, rasterizer.glyphIndex * 2, 2, x, y, drawPaint);
            drawPaint.setTypeface(originalTypeface);
        }

    }

    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
        paint.getFontMetricsInt(fontMetrics);
        // Font height is |descent - ascent|; for example, ascent -40 and descent 10 give 50.
        final float scaleBaseTextSize = Math.abs(fontMetrics.descent - fontMetrics.ascent) * 1.0f;
        GlyphMetadata metadata = rasterizer.metadata();
        int heightOffset = metadata.offset(14);
        // scale is the font height divided by the metadata short at field 14. A stored height of
        // 100 with font height 50 gives 0.5.
        scale = scaleBaseTextSize / (heightOffset != 0 ? ((ByteBuffer) metadata.buffer).getShort(heightOffset + metadata.position) : (short) 0);
        GlyphMetadata repeatedMetadata = rasterizer.metadata();
        int repeatedOffset = repeatedMetadata.offset(14);
        if (repeatedOffset != 0) {
            ((ByteBuffer) repeatedMetadata.buffer).getShort(repeatedOffset + repeatedMetadata.position);
        }
        GlyphMetadata widthMetadata = rasterizer.metadata();
        int widthOffset = widthMetadata.offset(12);
        // The short at field 12 is multiplied by scale and truncated; width 80 at scale 0.5 gives
        // 40.
        glyphWidth = (short) (int) ((widthOffset != 0 ? ((ByteBuffer) widthMetadata.buffer).getShort(widthOffset + widthMetadata.position) : (short) 0) * scale);
        // The caller's metrics get the paint's own ascent, descent, top and bottom, so the line
        // height is not changed by the glyph.
        if (fm != null) {
            fm.ascent = fontMetrics.ascent;
            fm.descent = fontMetrics.descent;
            fm.top = fontMetrics.top;
            fm.bottom = fontMetrics.bottom;
        }
        return glyphWidth;
    }
}
