/*
 * Immutable pairing of the final animation state with the reason the animation ended; toString
 * prints the reason before the state.
 */
package unnamed;

public final class AnimationResult {

    public final AnimationState endState;
    public final AnimationEndReason endReason;

    public AnimationResult(AnimationState endState, AnimationEndReason endReason) {
        this.endState = endState;
        this.endReason = endReason;
    }

    @Override
    public String toString() {
        return "AnimationResult(endReason=" + this.endReason + ", endState=" + this.endState + ')';
    }

}
