/*
 * Value holding optional fade, size-change and scale specs, a hold flag and a map of effects. It
 * has field-wise equality, a matching hash and a fixed text form. The second constructor builds it
 * from a mask that blanks chosen fields.
 */
package unnamed;

import java.util.LinkedHashMap;
import java.util.Map;

public final class TransitionData
{
    public final FadeSpec fade;
    public final SizeChangeSpec changeSize;
    public final ScaleSpec scale;
    public final boolean hold;

    public final Map effectsMap;

    public TransitionData(final FadeSpec fadeSpec, final SizeChangeSpec sizeChangeSpec, final ScaleSpec scaleSpec, final boolean b, final Map effects) {
        this.fade = fadeSpec;
        this.changeSize = sizeChangeSpec;
        this.scale = scaleSpec;
        this.hold = b;
        this.effectsMap = effects;
    }

    /**
     * Mask bits 0x1, 0x4 and 0x8 null out fade, changeSize and scale; 0x20 sets hold to false;
     * 0x40 swaps the map for EmptyMapHolder.EMPTY. With n = 0x21, fade is null and hold is false.
     * Bits 0x2 and 0x10 have no effect here.
     */
    public TransitionData(final FadeSpec fadeSpec, final SizeChangeSpec sizeChangeSpec, final ScaleSpec scaleSpec, final LinkedHashMap linkedHashMap, final int n) {
        this(((n & 0x1) != 0x0) ? null : fadeSpec, ((n & 0x4) != 0x0) ? null : sizeChangeSpec, ((n & 0x8) != 0x0) ? null : scaleSpec, (n & 0x20) == 0, ((n & 0x40) != 0x0) ? EmptyMapHolder.EMPTY : linkedHashMap);
    }

    @Override
    public final boolean equals(final Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof TransitionData)) {
            return false;
        }
        final TransitionData transitionData = (TransitionData)o;
        return Objects2.areEqual(this.fade, transitionData.fade) && Objects2.areEqual(this.changeSize, transitionData.changeSize) && Objects2.areEqual(this.scale, transitionData.scale) && this.hold == transitionData.hold && Objects2.areEqual(this.effectsMap, transitionData.effectsMap);
    }

    @Override
    public final int hashCode() {
        final FadeSpec fade = this.fade;
        int hashCode;
        if (fade == null) {
            hashCode = 0;
        }
        else {
            hashCode = fade.hashCode();
        }
        // The zero term here, and the extra factor of 31 in 961 (31 * 31), line up with the slide
        // and veil entries that toString always prints as null.
        final int n3 = (hashCode * 31 + 0) * 31;
        final SizeChangeSpec changeSize = this.changeSize;
        int hashCode2;
        if (changeSize == null) {
            hashCode2 = 0;
        }
        else {
            hashCode2 = changeSize.hashCode();
        }
        final int n5 = (n3 + hashCode2) * 31;
        final ScaleSpec scale = this.scale;
        int hashCode3;
        if (scale == null) {
            hashCode3 = 0;
        }
        else {
            hashCode3 = scale.hashCode();
        }
        // The map's hash is added last, after HashHelper.addBoolean folds in hold.
        return this.effectsMap.hashCode() + HashHelper.addBoolean((n5 + hashCode3) * 961, 31, this.hold);
    }

    @Override
    public final String toString() {
        return "TransitionData(fade=" + this.fade + ", slide=null, changeSize=" + this.changeSize + ", scale=" + this.scale + ", veil=null, hold=" + this.hold + ", effectsMap=" + this.effectsMap + ")";
    }
}
