/*
 * Condition on a key whose resolved value, turned into a string, must fully match a regex, or must
 * fail to match when negated.
 */
package unnamed;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Regex condition on a value's string form, optionally negated.
 */
public final class RegexMatchCondition extends KeyCondition {

    public final Pattern pattern;
    public final boolean negate;

    /**
     * The regex is compiled once here, so an invalid pattern throws PatternSyntaxException at
     * construction.
     */
    public RegexMatchCondition(String key, String regex, boolean isExclusive, boolean negate) {
        super(key, isExclusive);
        pattern = Pattern.compile(regex);
        this.negate = negate;
    }

    /**
     * matches() requires the whole string to match, not just a substring. prevStack is not
     * consulted.
     */
    @Override
    public final boolean matches2(EvalContext ctx, Object prevAction, Object prevStack, Object prevStepStack) {
        final Object value = resolveValue(ctx, prevAction, prevStepStack);
        // A null resolved value gives false even when negate is set.
        if (value == null) return false;
        final String str = value.toString();
        final Matcher matcher = pattern.matcher(str);
        final boolean matches = matcher.matches();
        if (negate) return !matches;
        return matches;
    }
}
