/*
 * Appends text to the inherited buffer while tracking the current line, starting at 1, and the
 * column. It records two maps: inlineMap from buffer positions to records, and offsetMap from line
 * numbers to offsets, kept in line order. Both maps start as the shared empty map and are replaced
 * by real maps on the first insert. appendWriter merges another builder by shifting its positions
 * and lines. build filters inlineMap, drops the buffer and returns a SourceMapResult.
 */
package unnamed;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

public final class SourceMapBuilder extends IndentingWriter {
    public Map inlineMap;
    public Map offsetMap;
    public int column;
    public int line;


    public SourceMapBuilder(WriterSettings supplier) {
        super(supplier);
        this.column = 0;
        this.line = 1;
        // Starting from the immutable empty map avoids allocating until the first mapping.
        // putMapping and visitDepth swap in a real map before any put.
        this.offsetMap = inlineMap = Collections.EMPTY_MAP;
    }

    public final void appendWithIndent(String text) {
        String newline = this.lineSeparator;
        if (text.contains(newline)) {
            // An indent is inserted after every separator. Example with separator "\n": the text
            // "a\nb\nc" raises line by 2 and sets column to 0.
            String indentedLine = text.replace(newline, newline + this.indentString);
            this.buffer.append(indentedLine);
            int count = 0;
            if (!text.isEmpty() && newline != null && !newline.isEmpty()) {
                int from = 0;
                while (true) {
                    int index = text.indexOf(newline, from);
                    if (index == -1) {
                        break;
                    }
                    count++;
                    from = index + newline.length();
                }
            }
            this.line = this.line + count;
            this.column = 0;
        } else {
            this.buffer.append(text);
        }
    }

    public final void putMapping(Countable2 record, int pos) {
        // The empty check also replaces a real map that has become empty, which loses nothing
        // because it holds no entries.
        if (this.inlineMap.isEmpty()) {
            this.inlineMap = new HashMap();
        }

        // A later record for the same position overwrites the earlier one.
        this.inlineMap.put(pos, record);
    }

    @Override
    public void visitHeader(Countable2 record) {
        if (record != null) {
            this.putMapping(record, this.buffer.length());
        }
    }

    @Override
    public void visitBody(Annotation2 descriptor) {
        if (descriptor != null) {
            this.visitHeader(new NodeDeclareRef(descriptor));
        }
    }

    @Override
    public void visitDeclaration(OffsetEntry debugData) {
        // The position is the start of the current line, found as the buffer length minus the
        // column.
        this.putMapping(debugData, this.buffer.length() - this.column);
    }

    @Override
    public void visitDepth(int lineOffset) {
        // A zero offset records nothing, and a second call on the same line replaces the earlier
        // offset.
        if (lineOffset != 0) {
            int currentLine = this.line;
            if (this.offsetMap.isEmpty()) {
                this.offsetMap = new TreeMap();
            }

            this.offsetMap.put(currentLine, lineOffset);
        }
    }

    @Override
    public void appendNewline() {
        this.buffer.append(this.lineSeparator);
        ++this.line;
        this.column = 0;
    }

    @Override
    public void appendIndent() {
        this.buffer.append(this.indentString);
        this.column += this.indentString.length();
    }

    @Override
    public IndentingWriter writeString(String s) {
        this.buffer.append(s);
        this.column += s.length();
        return this;
    }

    @Override
    public IndentingWriter write(String text) {
        this.appendWithIndent(text);
        return this;
    }

    @Override
    public IndentingWriter writeChar(char c) {
        this.buffer.append(c);
        ++this.column;
        return this;
    }

    @Override
    public IndentingWriter appendString(String s) {
        this.buffer.append(s);
        this.column += s.length();
        return this;
    }

    @Override
    public IndentingWriter appendIndented(String text) {
        this.appendWithIndent(text);
        return this;
    }

    @Override
    public IndentingWriter appendChar(char c) {
        this.buffer.append(c);
        ++this.column;
        return this;
    }

    @Override
    public void appendWriter(IndentingWriter builder) {
        if (!(builder instanceof SourceMapBuilder)) {
            // A writer that is not a SourceMapBuilder contributes only its text; it brings no
            // mappings.
            this.buffer.append(builder.buffer.toString());
            return;
        }

        SourceMapBuilder other = (SourceMapBuilder) builder;
        --this.line;
        int offset = this.buffer.length();

        for (Map.Entry entry : (Set<Map.Entry>) other.inlineMap.entrySet()) {
            int key = (Integer) entry.getKey();
            // Inline positions are shifted by this buffer's length taken before the other text is
            // appended.
            int adjustedPos = key + offset;
            Countable2 descriptor = (Countable2) entry.getValue();
            this.putMapping(descriptor, adjustedPos);
        }

        for (Map.Entry mapEntry : (Set<Map.Entry>) other.offsetMap.entrySet()) {
            int mapKey = (Integer) mapEntry.getKey();
            int adjustedLine = mapKey + this.line;
            int depth = (Integer) mapEntry.getValue();
            if (this.offsetMap.isEmpty()) {
                this.offsetMap = new TreeMap();
            }

            this.offsetMap.put(adjustedLine, depth);
        }

        this.line += other.line;
        // The column becomes the other builder's column, since the merged text ends with its last
        // line.
        this.column = other.column;
        this.buffer.append(other.buffer);
    }

    @Override
    public ClassNode build() {
        if (!this.inlineMap.isEmpty()) {
            // Records matching MappingFilter(2) are removed from inlineMap before it is handed to
            // the result.
            this.inlineMap.values().removeIf(new MappingFilter(2));
        }

        String text = this.buffer.toString();
        // After build the buffer is null, so any further write or a second build would hit the
        // null buffer.
        this.buffer = null;
        return new SourceMapResult(text, this.offsetMap, this.inlineMap);
    }
}
