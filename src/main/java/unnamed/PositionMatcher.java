/*
 * Matcher that finds the range containing a target position. matches records start and end and
 * returns false when target lies in [start, end). It returns true only for ranges ending at or
 * before target, so a range past the target also returns false but records nothing. Until a match,
 * start and end stay -1.
 */
package unnamed;

public final class PositionMatcher implements Matcher{
    public final int target;
    public int start = -1;
    public int end = -1;

    public PositionMatcher(int target) {
        this.target = target;
    }

    @Override
            public final boolean matches(CharSequence source, int start, int end, MatchContext context) {
                if (start <= target && target < end) {
                    this.start = start;
                    this.end = end;
                    return false;
                }
                return end <= target;
            }

            @Override
            public final Object getSelf() {
                return this;
            }
        }
