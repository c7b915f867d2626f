/*
 * A callback with two modes, chosen by the constructor used. Mode 0 draws the content, then draws
 * an owner's image at the rect's top-left by moving the draw handle there and back. Mode 1 runs
 * once per paragraph of a multi-paragraph text. It clips the overall range to the paragraph and
 * writes left, top, right and bottom floats per character into a shared array, shifted down by the
 * accumulated height. It then advances the shared write index and vertical offset, so the next
 * call continues where this one ended.
 */
package unnamed;

import android.text.Layout;

import java.io.Serializable;

public final class DrawOrMeasureAction implements Invokable {
	/**
	 * 0 selects the image-drawing branch and 1 the per-character bounds branch; invoke treats any
	 * value other than 0 as the bounds branch.
	 */
	public final int mode;
	public final long range;
	public final Object payload;
	public final Serializable spec;
	public final Object extra;

	/**
	 * Bounds mode: payload is the output array, spec holds the next write index and extra the
	 * running vertical offset. Each call mutates both holders, so one instance is meant to be
	 * invoked per paragraph in order.
	 */
	public DrawOrMeasureAction(long range, float[] payload, IntBox spec, FloatHolder extra) {
		this.mode = 1;
		this.range = range;
		this.payload = payload;
		this.spec = spec;
		this.extra = extra;
	}

	/**
	 * Drawing mode: payload is the target rect, spec is the owner whose image is drawn, and range
	 * is passed straight to the image draw call.
	 */
	public DrawOrMeasureAction(FloatRect payload, Owner spec, long range, Effect extra) {
		this.mode = 0;
		this.payload = payload;
		this.spec = spec;
		this.range = range;
		this.extra = extra;
	}

	@Override
	public final Object invoke(Object argument) {
		int mode = this.mode;
		Unit2 unit = Unit2.INSTANCE;
		Object extra = this.extra;
		Serializable spec = this.spec;
		Object payload = this.payload;
		switch (mode) {
			case 0: {
				FloatRect rect = (FloatRect) payload;
				Owner owner = (Owner) spec;
				long range = this.range;
				Effect effect = (Effect) extra;
				DelegatingDrawScope scope = (DelegatingDrawScope) argument;
				scope.drawContent2();
				float left = rect.left;
				float top = rect.top;
				oe0 drawScope = scope.drawScope;
				((TaggedWrapper) drawScope.v.handle).moveTo(left, top);

				// Moving back by -left, -top in finally undoes the offset even if drawing throws,
				// so later drawing on the same handle is not shifted.
				try {
					zi1.y(scope, (ImageRef) owner.image, range, 0L, 0.0F, effect, 0, 890);
				} finally {
					((TaggedWrapper) drawScope.v.handle).moveTo(-left, -top);
				}

				return unit;
			}
			default: {
				float[] bounds = (float[]) payload;
				IntBox arrayStart = (IntBox) spec;
				FloatHolder yOffset = (FloatHolder) extra;
				u34 info = (u34) argument;
				int startIndex = info.b;
				TextState paragraph = info.a;
				int endIndex = info.c;
				long range = this.range;
				// The two lines below clip the range to this paragraph's [b, c) as max of the
				// starts and min of the ends. For example, range 5..20 with paragraph 10..30 gives
				// 10..20.
				int rangeStart = startIndex > RangeUtils.startOf(range) ? info.b : RangeUtils.startOf(range);
				int rangeEnd = endIndex >= RangeUtils.endOf(range) ? RangeUtils.endOf(range) : endIndex;
				long localRange = ValueUtils.packRange(info.d(rangeStart), info.d(rangeEnd));
				int index = arrayStart.value;
				SelectionHelper helper = (SelectionHelper) paragraph.helper;
				int startOffset = RangeUtils.startOf(localRange);
				int endOffset = RangeUtils.endOf(localRange);
				Layout layout = helper.layout;
				int textLength = layout.getText().length();
				// Each check calls Preconditions2.checkArgument with its message when the local
				// range is negative, empty, runs past the text, or would not fit in the array.
				if (startOffset < 0) {
					Preconditions2.checkArgument("startOffset must be > 0");
				}

				if (startOffset >= textLength) {
					Preconditions2.checkArgument("startOffset must be less than text length");
				}

				if (endOffset <= startOffset) {
					Preconditions2.checkArgument("endOffset must be greater than startOffset");
				}

				if (endOffset > textLength) {
					Preconditions2.checkArgument("endOffset must be smaller or equal to text length");
				}

				// Four floats per character: offsets 3..8 need 20 slots from index onward.
				int required = (endOffset - startOffset) * 4;
				if (bounds.length - index < required) {
					Preconditions2.checkArgument("array.size - arrayStart must be greater or equal than (endOffset - startOffset) * 4");
				}

				// endOffset is exclusive, so the last line is the one holding endOffset - 1.
				int firstLine = helper.lineForOffset(startOffset);
				int lastLine = helper.lineForOffset(endOffset - 1);
				LineOffsetCache cache = new LineOffsetCache(helper);
				if (firstLine <= lastLine) {
					int line = firstLine;

					while (true) {
						int lineStart = layout.getLineStart(line);
						int lineEnd = helper.lineEnd(line);
						// Only the part of the range that lies on this line is walked.
						int charIndex = Math.max(startOffset, lineStart);
						int charEnd = Math.min(endOffset, lineEnd);
						float lineTop = helper.lineTop(line);
						float lineBottom = helper.lineBottom(line);
						boolean ltrParagraph = layout.getParagraphDirection(line) == 1;

						for (; charIndex < charEnd; charIndex++) {
							boolean rtlChar = layout.isRtlCharAt(charIndex);
							float left;
							float right;
							// The four branches decide which computed offset is the left edge and
							// which the right, from the paragraph direction and the character's
							// own direction. The last argument is true when the two directions
							// agree.
							if (ltrParagraph && !rtlChar) {
								left = cache.computeOffset(charIndex, false, false, true);
								right = cache.computeOffset(charIndex + 1, true, true, true);
							} else if (ltrParagraph && rtlChar) {
								right = cache.computeOffset(charIndex, false, false, false);
								left = cache.computeOffset(charIndex + 1, true, true, false);
							} else if (!ltrParagraph && rtlChar) {
								right = cache.computeOffset(charIndex, false, false, true);
								left = cache.computeOffset(charIndex + 1, true, true, true);
							} else {
								left = cache.computeOffset(charIndex, false, false, false);
								right = cache.computeOffset(charIndex + 1, true, true, false);
							}

							// Each character fills four consecutive slots in the order left, top,
							// right, bottom.
							bounds[index] = left;
							bounds[index + 1] = lineTop;
							bounds[index + 2] = right;
							bounds[index + 3] = lineBottom;
							index += 4;
						}

						if (line == lastLine) {
							break;
						}

						++line;
					}
				}

				// The end of this paragraph's slots is computed from the range length and the
				// starting index, not from the loop's index.
				int filledEnd = RangeUtils.lengthOf(localRange) * 4 + arrayStart.value;

				// shift the written top and bottom values by the paragraph's offset
				for (int i = arrayStart.value; i < filledEnd; i += 4) {
					float shift = yOffset.value;
					bounds[i + 1] += shift;
					bounds[i + 3] += shift;
				}

				// Shared state advances: the next paragraph writes after these slots and is placed
				// below this paragraph's height.
				arrayStart.value = filledEnd;
				yOffset.value = paragraph.height() + yOffset.value;
				return unit;
			}
		}
	}
}
