/*
 * Immutable value holding one particle's position, size, alpha and drift on each axis, with value
 * equality, hashing and a readable toString.
 */
package unnamed;

public final class StarParticle {
    public final float positionX;
    public final float positionY;
    public final float size;
    public final float alpha;
    public final float driftX;
    public final float driftY;

    public StarParticle(float positionX, float positionY, float size, float alpha, float driftX, float driftY) {
        super();
        this.positionX = positionX;
        this.positionY = positionY;
        this.size = size;
        this.alpha = alpha;
        this.driftX = driftX;
        this.driftY = driftY;
    }

    @Override
    public final boolean equals(Object other) {
        if(this == other) {
            return true;
        }

        if(!(other instanceof StarParticle)) {
            return false;
        }

        // Float.compare is used instead of ==, so NaN equals NaN and 0.0f differs from -0.0f,
        // which keeps equals consistent with Float.hashCode.
        if(Float.compare(this.positionX, ((StarParticle)other).positionX) != 0) {
            return false;
        }

        if(Float.compare(this.positionY, ((StarParticle)other).positionY) != 0) {
            return false;
        }

        if(Float.compare(this.size, ((StarParticle)other).size) != 0) {
            return false;
        }

        if(Float.compare(this.alpha, ((StarParticle)other).alpha) != 0) {
            return false;
        }

        if(Float.compare(this.driftX, ((StarParticle)other).driftX) != 0) {
            return false;
        }

        return Float.compare(this.driftY, ((StarParticle)other).driftY) == 0;
    }

    @Override
    public final int hashCode() {
        // The hash starts from positionX's hash times 31, folds in positionY, size, alpha and
        // driftX in field order with factor 31, then adds driftY's hash, so fields that compare
        // equal hash equally.
        return Float.hashCode(this.driftY) + HashCombiner.mixFloat(this.driftX, HashCombiner.mixFloat(this.alpha, HashCombiner.mixFloat(this.size, HashCombiner.mixFloat(this.positionY, Float.hashCode(this.positionX) * 0x1F, 0x1F), 0x1F), 0x1F), 0x1F);
    }

    @Override
    public final String toString() {
        // The text lists the fields in declaration order, for example StarParticle(x=1.0, y=2.0,
        // size=3.0, alpha=0.5, driftX=0.0, driftY=-1.0).
        float x = this.positionX;
        float y = this.positionY;
        float particleSize = this.size;
        float particleAlpha = this.alpha;
        float dx = this.driftX;
        float dy = this.driftY;
        StringBuilder builder = new StringBuilder("StarParticle(x=");
        builder.append(x);
        builder.append(", y=");
        builder.append(y);
        builder.append(", size=");
        builder.append(particleSize);
        builder.append(", alpha=");
        builder.append(particleAlpha);
        builder.append(", driftX=");
        builder.append(dx);
        builder.append(", driftY=");
        builder.append(dy);
        builder.append(")");
        return builder.toString();
    }
}
