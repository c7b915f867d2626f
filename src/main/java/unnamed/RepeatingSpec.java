/*
 * Animation spec that repeats a wrapped duration spec in a given repeat mode; it vectorizes by
 * wrapping the inner spec's vectorized form in VectorizedRepeat.
 */
package unnamed;

public final class RepeatingSpec implements AnimSpec {
    public final DurationSpec animation;
    public final RetryStrategy repeatMode;

    public RepeatingSpec(DurationSpec animation, RetryStrategy repeatMode) {
        super();
        this.animation = animation;
        this.repeatMode = repeatMode;
        // An inner spec that takes no time is rejected after the error is logged: either a
        // TimedSpec with zero duration and zero start delay, or any ImmediateSpec.
        if(animation instanceof TimedSpec && ((TimedSpec)animation).duration == 0 && ((TimedSpec)animation).startDelay == 0 || animation instanceof ImmediateSpec) {
            Logger3.error("Animation to be infinitely repeated cannot have a 0-duration");
            throw null;
        }
    }

    @Override  // unnamed.AnimSpec
    public final VectorizedSpec vectorize(FunctionPair converter) {
        return new VectorizedRepeat(this.animation.vectorize(converter), this.repeatMode);
    }

    @Override
    public final boolean equals(Object other) {
        if(!(other instanceof RepeatingSpec)) {
            return false;
        }

        // Two specs are equal when their inner specs are equal and their repeat modes are the same
        // instance.
        return ((RepeatingSpec)other).animation.equals(this.animation) && ((RepeatingSpec)other).repeatMode == this.repeatMode;
    }

    @Override
    public final int hashCode() {
        int repeatHash = this.repeatMode.hashCode();
        return Long.hashCode(0L) + (this.animation.hashCode() * 0x1F + repeatHash) * 0x1F;
    }
}
