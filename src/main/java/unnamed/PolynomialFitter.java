/*
 * Static helpers. addMovement feeds an event's historical positions and then its current position
 * into a t41 state, and it clears that state's x and y y86 buffers under two conditions.
 * fitPolynomial performs a least-squares fit of degree at most 2 and builds every inner product
 * with dotProduct. toDirection maps g86 ordinals to a16 values.
 */
package unnamed;

import java.util.List;

public abstract class PolynomialFitter {
    public static final void addMovement(e15 movement, Cancellable event, long time) {
        // A reset clears each buffer's d array through ArrayUtils.O0 and zeroes its e, and it
        // zeroes state.u, the timestamp kept from the previous call.
        t41 state = (t41) movement.v;
        y86 yState = (y86) state.w;
        y86 xState = (y86) state.v;
        // When RouteBuilder.A holds for the event, both buffers and the stored timestamp are reset
        // before any sample is added.
        if (RouteBuilder.A(event)) {
            ArrayUtils.O0(xState.d);
            xState.e = 0;
            ArrayUtils.O0(yState.d);
            yState.e = 0;
            state.u = 0L;
        }
        long timestamp = event.b;
        // Samples are added only when RouteBuilder.C is false: first each historical entry in list
        // order with its own time a, then the current position with the event's own timestamp.
        if (!RouteBuilder.C(event)) {
            List history = event.m;
            if (history == null) {
                // A null history is replaced by xl1.u, so the loop below runs without a null
                // check.
                history = xl1.u;
            }
            int i = 0;
            int size = history.size();
            while (i < size) {
                v72 historical = (v72) history.get(i);
                long historicalTime = historical.a;
                long historicalPosition = LongValue.e(historical.e, time);
                state.a(historicalTime, historicalPosition);
                i++;
            }
            long currentPosition = LongValue.e(event.n, time);
            state.a(timestamp, currentPosition);
        }
        // When C holds and more than 40 units have passed since state.u, the buffers are cleared.
        // For example, with u = 100 a timestamp of 150 gives 50 > 40 and resets, while 140 gives
        // 40 and does not.
        if (RouteBuilder.C(event) && timestamp - state.u > 40) {
            ArrayUtils.O0(xState.d);
            xState.e = 0;
            ArrayUtils.O0(yState.d);
            yState.e = 0;
            state.u = 0;
        }
        // This is stored on every path, including after a reset, so the 40-unit gap test on the
        // next call measures from this event.
        state.u = timestamp;
    }

    public static final a16 toDirection(g86 type) {
        switch (type.ordinal()) {
            case 0:
                return a16.INV;
            case 1:
                return a16.IN;
            case 2:
                return a16.OUT;
            // Ordinals beyond 2 go through Logger3.d and yield null, so a caller receives null for
            // any other type.
            default:
                Logger3.d();
                return null;
        }
    }

    /**
     * Iterates over a's length only, so b must be at least as long as a or an
     * ArrayIndexOutOfBoundsException is thrown.
     */
    public static final float dotProduct(float[] a, float[] b) {
        int size = a.length;
        float sum = 0.0f;
        for (int k = 0; k < size; k++) {
            sum += a[k] * b[k];
        }
        return sum;
    }

    // Least-squares polynomial fit (degree at most 2) via Gram-Schmidt QR decomposition.
    public static final void fitPolynomial(float[] x, float[] y, int n, float[] out) {
        // n must be positive; with n = 0 the degree computed next would be -1.
        if (n == 0) {
            ThrowHelpers.throwIllegalArgument("At least one point must be provided");
        }
        // The point count caps the degree: 1 point fits a constant, 2 points a line, and 3 or more
        // a quadratic. out must hold degree + 1 coefficients, lowest power first.
        int degree = Math.min(2, n - 1);
        float[][] powers = new float[degree + 1][];
        for (int row = 0; row < degree + 1; row++) {
            powers[row] = new float[n];
        }
        // Row j holds x to the power j, so x[i] = 3 gives 1, 3 and 9 down column i.
        for (int i = 0; i < n; i++) {
            powers[0][i] = 1.0f;
            for (int j = 1; j < degree + 1; j++) {
                powers[j][i] = powers[j - 1][i] * x[i];
            }
        }
        float[][] basis = new float[degree + 1][];
        for (int row = 0; row < degree + 1; row++) {
            basis[row] = new float[n];
        }
        float[][] r = new float[degree + 1][];
        for (int row = 0; row < degree + 1; row++) {
            r[row] = new float[degree + 1];
        }
        int row = 0;
        while (row < degree + 1) {
            float[] vec = basis[row];
            float[] source = powers[row];
            System.arraycopy(source, 0, vec, 0, n);
            // Removes the projection on each earlier orthonormal row from vec, taking each dot
            // product from the partly reduced vec, so basis[row] ends up orthogonal to all earlier
            // rows.
            int prevRow = 0;
            while (prevRow < row) {
                float dot = dotProduct(vec, basis[prevRow]);
                float[] prev = basis[prevRow];
                int m = 0;
                while (m < n) {
                    vec[m] = vec[m] - (prev[m] * dot);
                    m++;
                }
                prevRow++;
            }
            float norm = (float) Math.sqrt(dotProduct(vec, vec));
            // The floor prevents division by zero when a power column depends on earlier ones, for
            // example when every x is equal.
            if (norm < 1.0E-6f) {
                norm = 1.0E-6f;
            }
            float invNorm = 1.0f / norm;
            for (int m = 0; m < n; m++) {
                vec[m] = vec[m] * invNorm;
            }
            float[] rVec = r[row];
            int col = 0;
            while (col < degree + 1) {
                // R is upper triangular: entries left of the diagonal are zero, and the rest
                // project each power column onto this basis row.
                rVec[col] = col < row ? 0.0f : dotProduct(vec, powers[col]);
                col++;
            }
            row++;
        }
        for (int k = degree; -1 < k; k += -1) {
            float d = dotProduct(basis[k], y);
            float[] rVec = r[k];
            int next = k + 1;
            if (next <= degree) {
                int col = degree;
                while (true) {
                    d -= rVec[col] * out[col];
                    if (col == next) {
                        break;
                    } else {
                        col--;
                    }
                }
            }
            out[k] = d / rVec[k];
        }
    }
}
