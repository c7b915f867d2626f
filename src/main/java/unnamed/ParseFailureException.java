/*
 * An IOException whose kind decides how the payload is read. For kind 1 the payload is the cause;
 * for kind 0 it is a reader whose description is appended to the message; for kind 2 it is a parse
 * node whose source or rule is appended. The static helpers expect and expectDirective check the
 * reader's next input and on a mismatch throw a kind-0 instance with this class's frames stripped,
 * without declaring the checked exception.
 */
package unnamed;

import java.io.IOException;

public final class ParseFailureException extends IOException {
    public final int kind;
    public Object payload;

    /**
     * Kind 1 with a null payload, so getCause returns null.
     */
    public ParseFailureException(String message) {
        super(message);
        this.kind = 1;
    }

    public ParseFailureException(int i, Object obj, String str) {
        super(str);
        this.kind = i;
        this.payload = obj;
    }

    @Override
    public final Throwable getCause() {
        switch (this.kind) {
            case 1:
                // For kind 1 the payload must be a RuntimeException or null, or this cast throws.
                return (RuntimeException) this.payload;
            default:
                return super.getCause();
        }
    }

    @Override
    public final String getMessage() {
        String message;
        switch (this.kind) {
            case 0:
                message = super.getMessage();
                InstructionReader reader = (InstructionReader) this.payload;
                if (reader != null) {
                    // The reader's description is appended straight after the message text, with
                    // no separator added here.
                    message = HashCombiner.withMessage(message).append(reader.describe()).toString();
                }
                return message;
            case 2:
                message = super.getMessage();
                ParseNode node = (ParseNodeImpl) this.payload;
                if (node != null) {
                    Holder2 source = node.source;
                    // The source text on a new line is preferred; only when the source is null
                    // does it fall back to the nearest ParseRule child, prefixed by a new line and
                    // "at".
                    if (source != null) {
                        message = message + "\n" + source;
                    } else {
                        ParseNode child = node.findChild(ParseRule.class);
                        if (child != null) {
                            message = JsonResponses.withPrefix(message, "\n at ").append(child.describe()).toString();
                        }
                    }
                }
                return message;
            default:
                return super.getMessage();
        }
    }

    public static void expect(InstructionReader smaliReader, char c) {
        if (smaliReader.peek() == c) {
            smaliReader.skip(1);
            return;
        }
        // This runs only on a mismatch. peek did not consume the character, so the reader still
        // points at it when it becomes the payload whose describe() text getMessage appends.
        String str = "expecting '" + c + "'";
        ParseFailureException parseFailureException = new ParseFailureException(0, smaliReader, str);
        stripOwnFrames(parseFailureException);
        // sneakyThrow always throws, so this outer throw is never reached; it only ends the branch
        // without a return value.
        throw sneakyThrow(parseFailureException);
    }

    /**
     * With end false, parse must return this very rule object; with end true, rule.matches must
     * also pass first. On failure the position is restored so the reader's description points at
     * where the directive began. For a rule named "method" the message is "expecting '.end
     * method'" when end is true, otherwise "expecting '.method'".
     */
    public static void expectDirective(InstructionReader smaliReader, SmaliModel rule, boolean end) {
        int position = smaliReader.position;
        if ((end && !rule.matches(smaliReader)) || SmaliModel.parse(smaliReader, true) != rule) {
            smaliReader.position = position;
            StringBuilder builder = new StringBuilder("expecting '");
            String str = StringConcat.appendAndBuild(builder, end ? StringConcat.concat(".end ", rule.name) : StringConcat.concat(".", rule.name), "'");
            ParseFailureException parseFailureException = new ParseFailureException(0, smaliReader, str);
            stripOwnFrames(parseFailureException);
            throw sneakyThrow(parseFailureException);
        }
    }

    /** Removes this class's own frames (and empty entries) from the exception's stack trace. */
    public static void stripOwnFrames(ParseFailureException parseFailureException) {
        // Two passes over the array: the first nulls out this class's frames and null entries and
        // counts the rest, the second packs the rest in their original order. For example,
        // [expect, Parser.next, null, Main.main] gives a count of 2 and the result [Parser.next,
        // Main.main].
        StackTraceElement[] stackTrace = parseFailureException.getStackTrace();
        int count = 0;
        for (int i = 0; i < stackTrace.length; i++) {
            StackTraceElement element = stackTrace[i];
            if (element == null || element.getClassName().equals(ParseFailureException.class.getName())) {
                stackTrace[i] = null;
            } else {
                count++;
            }
        }
        StackTraceElement[] stackTraceElementArr = new StackTraceElement[count];
        int index = 0;
        for (StackTraceElement element : stackTrace) {
            if (element != null) {
                stackTraceElementArr[index] = element;
                index++;
            }
        }
        parseFailureException.setStackTrace(stackTraceElementArr);
    }

    /** Throws a checked exception without declaring it. */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
