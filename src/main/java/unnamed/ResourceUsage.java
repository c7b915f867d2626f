/*
 * Orders and describes one usage of a ResourceItem, together with its users. getResource hides an
 * item marked removed. compareTo and toString both go through getResource, so a removed resource
 * is treated like no resource.
 */
package unnamed;

public final class ResourceUsage
        extends ByteBackedInt
        implements Comparable {

    public ResourceItem resource;
    public ReferenceList users;

    public ResourceUsage(int sUsageTypes) {
        super(sUsageTypes);
    }

    @Override
    public final void onIndexChanged(int newIndex) {
    }

    /**
     * A null argument sorts after this. Usages are first split by whether they have a live
     * resource, in the order cc.n gives. Usages with resources then compare their sortKey through
     * cc.l. Two usages without resources compare equal.
     */
    @Override
    public final int compareTo(Object o) {
        ResourceUsage that = (ResourceUsage) o;
        final int LESS = -1, EQUAL = 0;
        if (that == null) return LESS;
        if (that == this) return EQUAL;
        Emitter2 thisR = getResource();
        Emitter2 thatR = that.getResource();
        // Usages with and without a resource are ordered apart first
        int byPresence = cc.n(thisR == null, thatR == null);
        if (byPresence != 0) return byPresence;
        if (thisR == null || thatR == null) return EQUAL;
        return cc.l(thisR.sortKey, thatR.sortKey);
    }

    public final ResourceItem getResource() {
        ResourceItem resource = this.resource;
        return resource != null && !resource.removed
                ? resource : null;
    }

    /**
     * Output shape is USED-BY=count{name:formatted}. The user count is 0 when users is null, the
     * name falls back to label, and value is formatted by MiscUtils2.formatPadded with 8.
     */
    @Override
    public final String toString() {
        final StringBuilder sb = new StringBuilder();
        sb.append("USED-BY=")
                .append(users != null ? users.size() : 0)
                .append('{');
        NameHolder resource = getResource();
        String destruct = (resource == null ? null : resource.getName());
        if (destruct != null) {
            sb.append(destruct);
        } else {
            sb.append(label);
        }
        sb.append(':').append(MiscUtils2.formatPadded(value, 8)).append('}');
        return sb.toString();
    }

}
