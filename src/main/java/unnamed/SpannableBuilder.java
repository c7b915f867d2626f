/*
 * Builds styled text by appending plain or styled sequences to a string buffer. Along the way it
 * collects span ranges shifted to their positions in the combined text. build then turns the
 * buffer and the collected spans into a new StyledText.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

public final class SpannableBuilder implements Appendable {
    public final StringBuilder buffer;
    public final ArrayList spans;

    public SpannableBuilder(StyledText initial) {
        super();
        this.buffer = new StringBuilder(16);
        new ArrayList();
        this.spans = new ArrayList();
        new ArrayList();
        // The initial text, spans included, becomes the buffer's starting content.
        this.appendSpanned(initial);
    }

    public final void appendSpanned(StyledText text) {
        // Span offsets are shifted by the buffer length taken before appending; for example, with
        // "ab" already present, a span 0..1 of an appended "cd" becomes 2..3.
        int start = this.buffer.length();
        this.buffer.append(text.text);
        List ranges = text.ranges;
        if(ranges != null) {
            int count = ranges.size();
            int i;
            for(i = 0; i < count; ++i) {
                SpanRange range = (SpanRange)ranges.get(i);
                this.spans.add(new PendingSpan(range.start + start, range.end + start, range.item, range.tag));
            }
        }
    }

    @Override  // java.lang.Appendable
    public final Appendable append(char c) {
        this.buffer.append(c);
        return this;
    }

    @Override  // java.lang.Appendable
    public final Appendable append(CharSequence sequence) {
        // Styled sequences keep their spans; any other CharSequence adds only its characters.
        if(((sequence)) instanceof StyledText) {
            this.appendSpanned(((StyledText)sequence));
        }
        else {
            this.buffer.append(sequence);
        }

        return this;
    }

    @Override  // java.lang.Appendable
    public final Appendable append(CharSequence sequence, int start, int end) {
        if(sequence instanceof StyledText) {
            int offset = this.buffer.length();
            this.buffer.append(((StyledText)sequence).text, start, end);
            // The spans that TextSpans.slice returns for start..end are shifted by the buffer
            // length taken before this append.
            List ranges = TextSpans.slice(((StyledText)sequence), start, end, null);
            if(ranges != null) {
                int count = ranges.size();
                int i = 0;
                while(i < count) {
                    SpanRange range = (SpanRange)ranges.get(i);
                    this.spans.add(new PendingSpan(range.start + offset, range.end + offset, range.item, range.tag));
                    ++i;
                }
            }
        }
        else {
            this.buffer.append(sequence, start, end);
        }

        return this;
    }

    public final StyledText build() {
        String text = this.buffer.toString();
        ArrayList ranges = new ArrayList(this.spans.size());
        int count = this.spans.size();
        int i;
        for(i = 0; i < count; ++i) {
            PendingSpan span = (PendingSpan)this.spans.get(i);
            int length = this.buffer.length();
            int end = span.end;
            // An end of Integer.MIN_VALUE marks a span left open; it is closed at the end of the
            // built text.
            if(end == -2147483648) {
                end = length;
            }

            if(end == -2147483648) {
                Preconditions2.fail("Item.end should be set first");
            }

            ranges.add(new SpanRange(span.start, end, span.item, span.tag));
        }

        return new StyledText(text, ranges);
    }
}
