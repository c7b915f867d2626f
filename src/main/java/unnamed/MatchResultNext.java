/*
 * Function-reference object that advances a RegexMatch to its next match; INSTANCE describes it as
 * the arity-one next() reference.
 */
package unnamed;

public final class MatchResultNext extends FunctionReferenceBase implements Invokable {
    public static final MatchResultNext INSTANCE = new MatchResultNext(1, RegexMatch.class, "next", "next()Lkotlin/text/MatchResult;", 0);

    @Override
    public final Object invoke(Object o) {
        RegexMatch match = (RegexMatch) o;
        // A null match fails with NullPointerException before next is called.
        match.getClass();
        return match.next();
    }

    public MatchResultNext(int arity, Class owner, String name, String signature, int flags) {
        super(arity, owner, name, signature, flags);
    }
}
