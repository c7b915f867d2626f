/*
 * A ModeBase that takes only the flags from the given mode; it reports Mode.A for variant 0 and
 * Mode.B for any other variant.
 */
package unnamed;

public final class ModeVariant extends ModeBase {
    public final int variant;

    public ModeVariant(Mode mode, int variant) {
        super(0, mode.flags);
        this.variant = variant;
    }

    @Override
    public final Mode getMode() {
        switch (variant) {
            case 0:
                return Mode.A;
            default:
                return Mode.B;
        }
    }
}
