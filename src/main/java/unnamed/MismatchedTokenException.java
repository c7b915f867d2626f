/*
 * Recognition error that records the token type expected at a position and prints the position
 * together with that expected type.
 */
package unnamed;

public class MismatchedTokenException extends RecognitionException {
    /**
     * Expected token type, not the one actually found.
     */
    public final int tokenType;

    public MismatchedTokenException(int expected, IndexedStep position) {
        super(position);
        this.tokenType = expected;
    }

    @Override
    public String toString() {
        return StringConcat.format(new StringBuilder("MismatchedTokenException(")
                .append(this.getPosition())
                .append("!="), this.tokenType, ")");
    }
}
