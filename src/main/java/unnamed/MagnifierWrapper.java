/*
 * Shows the wrapped platform Magnifier at a source point whose two floats are packed into one
 * long, with x in the high 32 bits and y in the low. It passes the magnifier size, packed the same
 * way, only when that size is specified.
 */
package unnamed;

import android.widget.Magnifier;

public final class MagnifierWrapper extends MagnifierBase {
    public MagnifierWrapper(Magnifier magnifier) {
        super(magnifier);
    }

    @Override
    public final void showAt(long sourceCenter, long magnifierSize) {
        final Magnifier magnifier = this.magnifier;
        if (!Float.isNaN(Float.NaN)) {
            magnifier.setZoom(Float.NaN);
        }

        // Clears the sign bit of each 32-bit half, so a NaN half matches whichever sign it
        // carries.
        var mask = 0x7fffffff7fffffffL;
        // 0x7fc000007fc00000: both packed halves hold NaN.
        if ((magnifierSize & mask) != 9205357640488583168L)
            magnifier.show(
                    Float.intBitsToFloat((int) (sourceCenter >> 32)),
                    Float.intBitsToFloat((int) (sourceCenter & 0xffffffffL)),
                    Float.intBitsToFloat((int) (magnifierSize >> 32)),
                    Float.intBitsToFloat((int) (magnifierSize & 0xffffffffL)));
        else
            magnifier.show(
                    Float.intBitsToFloat((int) (sourceCenter >> 32)),
                    Float.intBitsToFloat((int) (sourceCenter & 0xffffffffL)));

    }
}
