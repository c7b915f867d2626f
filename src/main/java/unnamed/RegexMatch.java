/*
 * Wraps a java.util.regex Matcher result over its input. It exposes the matched text and its
 * start-to-end range, builds a group list on first request, and finds the following match from
 * where this one ended.
 */
package unnamed;

import java.util.List;
import java.util.regex.Matcher;

public final class RegexMatch {
    public final Matcher matcher;
    public final CharSequence input;
    public final GroupCollection groups;
    public MatcherGroupList matchList;

    public RegexMatch(Matcher matcher, CharSequence input) {
        this.matcher = matcher;
        this.input = input;
        this.groups = new GroupCollection(0, this);
    }

    public final List getGroups() {
        if (this.matchList == null) {
            // The group list is created on first use and then reused on each later call.
            this.matchList = new MatcherGroupList(this);
        }
        return this.matchList;
    }

    public final IntRangeImpl getRange() {
        Matcher matcher = this.matcher;
        return UtilsKt.intRangeOf(matcher.start(), matcher.end());
    }

    public final String getValue() {
        return this.matcher.group();
    }

    public final RegexMatch next() {
        Matcher matcher = this.matcher;
        // An empty match advances one character so the search cannot repeat at the same spot. For
        // example, an empty match at 4 resumes at 5, while a match from 2 to 5 also resumes at 5.
        int end = matcher.end() + (matcher.end() == matcher.start() ? 1 : 0);
        CharSequence text = this.input;
        // A resume point equal to the input length is still searched; only positions past the end
        // give null.
        if (end <= text.length()) {
            Matcher nextMatcher = matcher.pattern().matcher(text);
            return CoroutineLauncher.matchAt(nextMatcher, end, text);
        }
        return null;
    }
}
