/*
 * Singleton parser that turns a string into a ParsedElement. It builds a token reader over the
 * text, decodes one element in object mode, and then requires the next token to be the end of
 * input. If anything follows, TokenReader.fail reports the character just before the reader's
 * position.
 */
package unnamed;

public final class TextParser {

    public static final TextParser INSTANCE = new TextParser();

    public final ParserConfig lexer = new ParserConfig();

    public final ModuleRegistry tokenizerConfig = Modules.EMPTY;

    public final PageRegistry cache = new PageRegistry(1);

    public final ParsedElement parse(String astText) {
        ElementSerializer options = ElementSerializer.INSTANCE;
        TokenReader reader = ValueUtils.createLexer(this, astText);
        Object data = new StreamingDecoder(this, ReadMode.OBJ, reader, ElementSerializer.DESCRIPTOR).decode(options);
        // 10 is the end-of-input token.
        if (reader.consumeNextToken() == 10) {
            return (ParsedElement) data;
        }
        TokenReader.fail(reader, "Expected EOF after parsing, but had " + ((String) reader.source).charAt(reader.position - 1) + " instead", 0, 6);
        throw null;
    }
}
