/*
 * Immutable record of an APK path, entry, name, ABI string and size. Equality and hashing cover
 * all five fields, so two instances describing the same entry match as map keys or set members.
 * toString renders every field for logging.
 */
package unnamed;

public final class CachedApkSo {
    public final String apkPath;
    public final String entry;
    public final String name;
    public final String abi;
    public final long size;

    public CachedApkSo(String apkPath, String entry, String name, String abi, long size) {
        // Calling getClass on name throws NullPointerException when it is null, so a missing name
        // fails at construction rather than later.
        name.getClass();
        this.apkPath = apkPath;
        this.entry = entry;
        this.name = name;
        this.abi = abi;
        this.size = size;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof CachedApkSo)) {
            return false;
        }
        CachedApkSo cachedApkSo = (CachedApkSo) obj;
        // apkPath and name are compared through Objects2.areEqual, entry and abi call equals
        // directly, and size is compared by value.
        return Objects2.areEqual(this.apkPath, cachedApkSo.apkPath) && this.entry.equals(cachedApkSo.entry) && Objects2.areEqual(this.name, cachedApkSo.name) && this.abi.equals(cachedApkSo.abi) && this.size == cachedApkSo.size;
    }

    @Override
    public final int hashCode() {
        int hashCode = this.apkPath.hashCode();
        // Folds apkPath, entry, name and abi in that order with a multiplier of 31 at each step,
        // then adds the size hash; apkPath is dereferenced here and must not be null.
        return Long.hashCode(this.size) + HashCombiner.hashStep(this.abi, HashCombiner.hashStep(this.name, HashCombiner.hashStep(this.entry, hashCode * 31, 31), 31), 31);
    }

    @Override
    public final String toString() {
        StringBuilder builder = new StringBuilder("CachedApkSo(apkPath=").append(this.apkPath).append(", entry=").append(this.entry).append(", name=");
        builder.append(this.name).append(", abi=").append(this.abi).append(", size=");
        return HashCombiner.finish(this.size, ")", builder);
    }
}
