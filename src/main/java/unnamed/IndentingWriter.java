/*
 * Accumulates text in a StringBuilder while tracking an indent level, then turns the result into a
 * TextNode. Text passed to appendIndented or write gets the current indent inserted after every
 * line separator it contains, while the other append and write methods copy text unchanged.
 * newLineAndIndent and the writeLine methods start each new line with the separator followed by
 * the indent string. increaseIndent and decreaseIndent change the level and rebuild the cached
 * indent string, which holds one copy of the indent unit per level. The visit methods are empty
 * here and subclasses may override them; build must be the last call because it drops the buffer.
 */
package unnamed;

public class IndentingWriter {
    public static final AppLogger logger = AppLoggers.forClass(IndentingWriter.class);
    public StringBuilder buffer = new StringBuilder();
    /**
     * Cached result of updateIndentString; it stays empty until the level rises above zero.
     */
    public String indentString = "";
    public int indentLevel = 0;
    public final String indentUnit;
    public final String lineSeparator;

    public IndentingWriter(RenderOptions renderOptions) {
        indentUnit = renderOptions.indentUnit;
        lineSeparator = renderOptions.lineSeparator;
    }

    public IndentingWriter appendChar(char c) {
        buffer.append(c);
        return this;
    }

    public IndentingWriter appendString(String str) {
        buffer.append(str);
        return this;
    }

    public void appendWriter(IndentingWriter writer) {
        buffer.append(writer.buffer.toString());
    }

    public IndentingWriter writeChar(char c) {
        return appendChar(c);
    }

    public IndentingWriter writeString(String str) {
        return appendString(str);
    }

    public void appendNewline() {
        buffer.append(lineSeparator);
    }

    public void appendIndent() {
        buffer.append(indentString);
    }

    public IndentingWriter appendIndented(String s) {
        String lineSeparator = this.lineSeparator;
        boolean contains = s.contains(lineSeparator);
        StringBuilder buffer = this.buffer;
        if (contains) {
            // Example: with separator "\n" and a four-space indent, "a\nb" is appended as "a\n
            // b"; the first line gets no indent from this method.
            buffer.append(s.replace(lineSeparator, lineSeparator + indentString));
            return this;
        }
        buffer.append(s);
        return this;
    }

    public IndentingWriter write(String str) {
        return appendIndented(str);
    }

    public void visitBody(Annotation2 annotation) {}

    public void visitDeclaration(OffsetEntry offsetEntry) {}

    public void visitHeader(Countable2 countable) {}

    public void visitDepth(int depth) {}

    public final void decreaseIndent() {
        // A decrease below zero is logged and clamped, so unmatched decreases never leave a
        // negative level.
        if (--indentLevel < 0) {
            logger.warn("Indent < 0");
            indentLevel = 0;
        }
        updateIndentString();
    }

    public RenderedNode build() {
        String lineSeparator = this.lineSeparator;
        // Stripping applies only when the buffer is longer than the separator, so a buffer holding
        // exactly one separator is kept as is.
        int length = lineSeparator.length();
        // A leading line separator is dropped
        String text = buffer.length() > length && buffer.substring(0, length).equals(lineSeparator) ? buffer.substring(length) : buffer.toString();
        // After this the writer has no buffer, so toString and every append method must not be
        // called once build has run.
        buffer = null;
        return new TextNode(text);
    }

    public final void increaseIndent() {
        indentLevel++;
        updateIndentString();
    }

    public final void newLineAndIndent() {
        appendNewline();
        appendIndent();
    }

    public final void writeLineChar(char c) {
        newLineAndIndent();
        appendChar(c);
    }

    public final void writeLine(String str) {
        newLineAndIndent();
        appendString(str);
    }

    public final void writeLineWithDepth(int depth) {
        if (depth == 0) {
            newLineAndIndent();
            return;
        }
        newLineAndIndent();
        // Depth 0 only starts a new line; any other depth also calls the visitDepth hook, which is
        // empty here.
        visitDepth(depth);
    }

    @Override
    public final String toString() {
        return buffer.toString();
    }

    public final void updateIndentString() {
        int level = this.indentLevel;
        String newline = TextConstants.NEWLINE;
        String indent;
        // Example: level 3 with a four-space unit builds twelve spaces, while level 1 reuses the
        // unit string itself.
        if (level < 1) {
            indent = "";
        } else {
            indent = indentUnit;
            if (level != 1) {
                StringBuilder builder = new StringBuilder(indent.length() * level);
                for (int i = 0; i < level; i++) {
                    builder.append(indent);
                }
                indent = builder.toString();
            }
        }
        indentString = indent;
    }

    /**
     * Without options, uses a four-space unit and the default separator from RenderOptions.
     */
    public IndentingWriter() {
        indentUnit = "    ";
        lineSeparator = RenderOptions.DEFAULT_LINE_SEPARATOR;
    }
}
