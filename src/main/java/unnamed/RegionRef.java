package unnamed;

/**
 * Removal keyed by a region builder.
 */
public final class RegionRef implements Removal {

    /**
     * The referenced region builder.
     */
    public final BlockBuilder region;

    /**
     * Creates a region reference.
     *
     * @param region the region builder
     */
    public RegionRef(BlockBuilder region) {
        this.region = region;
    }

    /**
     * Returns the kind of this reference.
     *
     * @return the transform
     */
    @Override
    public final Transform getTransform() {
        // Always the same transform, whatever the region holds.
        return KeyType.REGION_REF;
    }

    /**
     * Returns a description of the removal.
     *
     * @return the description string
     */
    @Override
    public final String toString() {
        // A null region prints as "RegionRef:null".
        return "RegionRef:" + this.region;
    }
}
