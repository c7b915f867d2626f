/*
 * Immutable bundle of display flags, a mode, a label and a priority, all fixed by the no-argument
 * constructor. Equality checks the four booleans, the mode and the priority one at a time and
 * returns false at the first difference.
 */
package unnamed;

public final class FlagSettings {
    public final boolean enabled;
    public final boolean visible;
    public final FlagPolicy mode;
    public final boolean clipped;
    public final boolean wrapped;
    public final String label;
    public final int priority;

    /**
     * Defaults: all four booleans are true, the mode is Inherit and the priority is 2.
     */
    public FlagSettings() {
        super();
        this.enabled = true;
        this.visible = true;
        this.mode = FlagPolicy.Inherit;
        this.clipped = true;
        this.wrapped = true;
        this.label = "";
        this.priority = 2;
    }

    @Override
    public final boolean equals(Object other) {
        if(this == other) {
            return true;
        }

        if(!(other instanceof FlagSettings)) {
            return false;
        }

        if(this.enabled != ((FlagSettings)other).enabled) {
            return false;
        }

        if(this.visible != ((FlagSettings)other).visible) {
            return false;
        }

        if(this.mode != ((FlagSettings)other).mode) {
            return false;
        }

        if(this.clipped != ((FlagSettings)other).clipped) {
            return false;
        }

        if(this.wrapped != ((FlagSettings)other).wrapped) {
            return false;
        }

        if(this.priority != ((FlagSettings)other).priority) {
            return false;
        }

        return true;
    }

    @Override
    public final int hashCode() {
        // The hash folds in enabled, visible, mode, clipped, wrapped and priority in that order,
        // multiplying by 31 between steps, so objects that are equal under equals get equal hashes
        // because both methods read the same fields.
        int combined = HashUtil.combine(Boolean.hashCode(this.enabled) * 31, 31, this.visible);
        return (HashUtil.combine(HashUtil.combine((this.mode.hashCode() + combined) * 31, 31, this.clipped), 31, this.wrapped) + this.priority) * 31;
    }
}
