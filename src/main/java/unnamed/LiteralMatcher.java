/*
 * Token matcher that succeeds when the token at a given index equals a fixed text, with equality
 * and hashing based on that text.
 */
package unnamed;

import java.util.List;

public final class LiteralMatcher extends MatcherBase implements TokenMatcher {
    public final String text;

    public LiteralMatcher(String text) {
        // getClass() acts as a null check: a null text throws NullPointerException here.
        text.getClass();
        this.text = text;
    }

    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj instanceof LiteralMatcher) {
            return Objects2.areEqual(this.text, ((LiteralMatcher) obj).text);
        }
        return false;
    }

    public int hashCode() {
        return this.text.hashCode();
    }

    public MatchResult matchAt(TokenInput input, int i) {
        List tokens = input.tokens;
        // An index at or past the end yields NO_MATCH rather than throwing; with 3 tokens, i = 3
        // fails.
        return (i >= tokens.size() || !Objects2.areEqual(tokens.get(i), this.text)) ? MatchResult.NO_MATCH : MatchResult.MATCHED;
    }

    public String toString() {
        return this.text;
    }
}
