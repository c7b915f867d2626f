/*
 * Converts colours between XYZ and a space picked by `variant`. Variant 0 is CIE Lab relative to
 * `Illuminant.whitePoint`, and every other variant passes XYZ-like values through after clamping
 * to -2..2. Each method clamps its inputs first, so out-of-range values saturate rather than fail.
 * `fromXyz` hands the clamped triple to `ColorConverter.convert` for the target space. For the
 * reverse direction, `toPackedLong` returns the first two XYZ results packed into one long, and
 * `clampThirdComponent` supplies the third.
 */
package unnamed;

/* Variant 0 works in Lab (L 0..100, a/b -128..128); any other variant clamps every component to -2..2. */
public final class LabColorSpace extends ColorSpace {
    /**
     * Only 0 selects Lab; any other value, not just 1, selects the ±2 clamp path.
     */
    public final int variant;

    public LabColorSpace(long id, int model, int variant, String name) {
        super(id, model, name);
        this.variant = variant;
    }

    /**
     * Derives the third XYZ component from L (`v0`) and b (`v2`) without reading `v1`; the default
     * variant clamps and returns `v2` alone.
     */
    @Override // unnamed.ColorSpace
    public final float clampThirdComponent(float v0, float v1, float v2) {
        switch (this.variant) {
            case 0:
                if (v0 < 0.0f) {
                    v0 = 0.0f;
                }
                if (v0 > 100.0f) {
                    v0 = 100.0f;
                }
                if (v2 < -128.0f) {
                    v2 = -128.0f;
                }
                if (v2 > 128.0f) {
                    v2 = 128.0f;
                }
                // Example: L=50, b=0 gives fz=66/116≈0.569, which is above the threshold, so
                // z≈0.569³≈0.184 before scaling by the white point's third entry.
                float fz = ((v0 + 16.0f) / 116.0f) - (v2 * 0.005f);
                // Below the threshold, a linear segment replaces the cube.
                float z = fz > 0.20689656f ? fz * fz * fz : (fz - 0.13793103f) * 0.12841855f;
                return z * Illuminant.whitePoint[2];
            default:
                if (v2 < -2.0f) {
                    v2 = -2.0f;
                }
                if (v2 > 2.0f) {
                    // Values above 2 return 2 immediately; values below -2 were raised to -2 and
                    // are returned on the next line.
                    return 2.0f;
                }
                return v2;
        }
    }

    /**
     * Variant 0 divides by the white point, maps each ratio through a cube root or a linear
     * segment, and then forms L, a and b.
     */
    @Override // unnamed.ColorSpace
    public final long fromXyz(float x, float y, float z, float alpha, ColorSpace colorSpace) {
        switch (this.variant) {
            case 0:
                float[] whitePoint = Illuminant.whitePoint;
                float xr = x / whitePoint[0];
                float yr = y / whitePoint[1];
                float zr = z / whitePoint[2];
                // Example: x equal to the white point's X gives xr=1 and fx=1; with yr=zr=1 as
                // well, L=100 and a=b=0.
                float fx = xr > 0.008856452f ? (float) Math.cbrt(xr) : (xr * 7.787037f) + 0.13793103f;
                float fy = yr > 0.008856452f ? (float) Math.cbrt(yr) : (yr * 7.787037f) + 0.13793103f;
                float fz = zr > 0.008856452f ? (float) Math.cbrt(zr) : (zr * 7.787037f) + 0.13793103f;
                float rawL = (116.0f * fy) - 16.0f;
                float rawA = (fx - fy) * 500.0f;
                float rawB = (fy - fz) * 200.0f;
                // Clamping after the computation keeps the results inside the range `getMinValue`
                // and `getMaxValue` report, even for XYZ inputs beyond the white point.
                float l = rawL < 0.0f ? 0.0f : rawL;
                if (l > 100.0f) {
                    l = 100.0f;
                }
                float a = rawA < -128.0f ? -128.0f : rawA;
                if (a > 128.0f) {
                    a = 128.0f;
                }
                float b = rawB < -128.0f ? -128.0f : rawB;
                if (b > 128.0f) {
                    b = 128.0f;
                }
                return ColorConverter.convert(l, a, b, alpha, colorSpace);
            default:
                if (x < -2.0f) {
                    x = -2.0f;
                }
                if (x > 2.0f) {
                    x = 2.0f;
                }
                if (y < -2.0f) {
                    y = -2.0f;
                }
                if (y > 2.0f) {
                    y = 2.0f;
                }
                if (z < -2.0f) {
                    z = -2.0f;
                }
                if (z > 2.0f) {
                    z = 2.0f;
                }
                return ColorConverter.convert(x, y, z, alpha, colorSpace);
        }
    }

    @Override // unnamed.ColorSpace
    public final float getMaxValue(int component) {
        switch (this.variant) {
            case 0:
                // Index 0 is L with a maximum of 100; every other index, including out-of-range
                // ones, gets 128.
                return component == 0 ? 100.0f : 128.0f;
            default:
                return 2.0f;
        }
    }

    @Override // unnamed.ColorSpace
    public final float getMinValue(int component) {
        switch (this.variant) {
            case 0:
                // Mirrors `getMaxValue`: 0 for L and -128 for any other index.
                return component == 0 ? 0.0f : -128.0f;
            default:
                return -2.0f;
        }
    }

    /**
     * Variant 0 inverts Lab back to X and Y only; `v2` is never read.
     */
    @Override // unnamed.ColorSpace
    public final long toPackedLong(float v0, float v1, float v2) {
        // Packs the first value into the high 32 bits and the second into the low 32 bits
        long packed;
        switch (this.variant) {
            case 0:
                if (v0 < 0.0f) {
                    v0 = 0.0f;
                }
                if (v0 > 100.0f) {
                    v0 = 100.0f;
                }
                if (v1 < -128.0f) {
                    v1 = -128.0f;
                }
                float fy = (v0 + 16.0f) / 116.0f;
                if (v1 > 128.0f) {
                    v1 = 128.0f;
                }
                // Example: L=50, a=0 gives fx=fy≈0.569, so X and Y are each ≈0.184 times the
                // matching white-point entry.
                float fx = (v1 * 0.002f) + fy;
                float xRatio = fx > 0.20689656f ? fx * fx * fx : (fx - 0.13793103f) * 0.12841855f;
                float[] whitePoint = Illuminant.whitePoint;
                float x = xRatio * whitePoint[0];
                float y = (fy > 0.20689656f ? fy * fy * fy : (fy - 0.13793103f) * 0.12841855f) * whitePoint[1];
                // The mask stops a negative low int from sign-extending over the high half;
                // `floatToRawIntBits` keeps NaN bit patterns as they are.
                packed = (Float.floatToRawIntBits(y) & 4294967295L) | ((long) Float.floatToRawIntBits(x) << 32);
                return packed;
            default:
                if (v0 < -2.0f) {
                    v0 = -2.0f;
                }
                if (v0 > 2.0f) {
                    v0 = 2.0f;
                }
                if (v1 < -2.0f) {
                    v1 = -2.0f;
                }
                if (v1 > 2.0f) {
                    v1 = 2.0f;
                }
                // Uses the same packing with the clamped `v0` high and `v1` low; `v2` is unused.
                packed = (Float.floatToRawIntBits(v1) & 4294967295L) | ((long) Float.floatToRawIntBits(v0) << 32);
                return packed;
        }
    }
}
