/*
 * Immutable pair of distance and velocity coefficients with value-based equality, hashing and a
 * readable text form.
 */
package unnamed;

public final class FlingResult {
    public final float distanceCoefficient;
    public final float velocityCoefficient;

    public FlingResult(float distanceCoefficient, float velocityCoefficient) {
        this.distanceCoefficient = distanceCoefficient;
        this.velocityCoefficient = velocityCoefficient;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof FlingResult)) return false;

        FlingResult flingResult = (FlingResult) other;
        // Float.compare rather than == treats NaN as equal to NaN and tells 0.0f apart from -0.0f,
        // matching Float.hashCode so that equal objects always hash alike.
        if (Float.compare(this.distanceCoefficient, flingResult.distanceCoefficient) != 0) return false;
        return Float.compare(this.velocityCoefficient, flingResult.velocityCoefficient) == 0;
    }

    @Override
    public int hashCode() {
        int result = Float.hashCode(this.distanceCoefficient);
        // Combines the two hashes as distance hash times 31 plus velocity hash, so swapping the
        // two coefficients usually changes the result.
        return Float.hashCode(this.velocityCoefficient) + (result * 31);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("FlingResult(distanceCoefficient=");
        sb.append(this.distanceCoefficient);
        sb.append(", velocityCoefficient=");
        return pu1.m(sb, this.velocityCoefficient, ')');
    }
}
