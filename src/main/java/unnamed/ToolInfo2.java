/*
 * Immutable description of a tool: names, icon, file name, description, asset path, plus an
 * optional extraction subdirectory and a binary path within it. Equality, hashing and text output
 * cover all eight fields.
 */
package unnamed;

public final class ToolInfo2 {
    public final String name;
    public final String displayName;
    public final String icon;
    public final String filename;
    public final String description;
    public final String assetPath;
    public final String extractSubdir;
    /**
     * extractSubdir and binaryWithinSubdir are the only fields that equals and hashCode treat as
     * nullable.
     */
    public final String binaryWithinSubdir;

    public ToolInfo2(
            String name,
            String displayName,
            String icon,
            String filename,
            String description,
            String assetPath,
            String extractSubdir,
            String binaryWithinSubdir
    ) {
        this.name = name;
        this.displayName = displayName;
        this.icon = icon;
        this.filename = filename;
        this.description = description;
        this.assetPath = assetPath;
        this.extractSubdir = extractSubdir;
        this.binaryWithinSubdir = binaryWithinSubdir;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof ToolInfo2)) {
            return false;
        }
        ToolInfo2 td = (ToolInfo2) other;
        // The first six fields are dereferenced directly, so a null in any of them makes equals
        // throw NullPointerException; the last two use a null-aware comparison.
        return name.equals(td.name)
            && displayName.equals(td.displayName)
            && icon.equals(td.icon)
            && filename.equals(td.filename)
            && description.equals(td.description)
            && assetPath.equals(td.assetPath)
            && Objects2.areEqual(extractSubdir, td.extractSubdir)
            && Objects2.areEqual(binaryWithinSubdir, td.binaryWithinSubdir);
    }

    @Override
    public final int hashCode() {
        // Chains with multiplier 31: the name's hash times 31, then each following field folded in
        // through HashCombiner with the same multiplier.
        int result = name.hashCode() * 31;
        result = HashCombiner.combine(displayName, result, 31);
        result = HashCombiner.combine(icon, result, 31);
        result = HashCombiner.combine(filename, result, 31);
        result = HashCombiner.combine(description, result, 31);
        result = HashCombiner.combine(assetPath, result, 31);
        // A null optional field contributes 0, and the last field is added without a trailing
        // multiply.
        result = (result + (extractSubdir == null ? 0 : extractSubdir.hashCode())) * 31;
        return result + (binaryWithinSubdir != null ? binaryWithinSubdir.hashCode() : 0);
    }

    @Override
    public final String toString() {
        // Prints under the name ToolInfo, e.g. ToolInfo(name=x, displayName=y, ...,
        // extractSubdir=null, binaryWithinSubdir=null).
        StringBuilder sb = new StringBuilder("ToolInfo(name=").append(name).append(", displayName=").append(displayName).append(", icon=");
        sb.append(icon).append(", filename=").append(filename).append(", description=");
        sb.append(description).append(", assetPath=").append(assetPath).append(", extractSubdir=");
        sb.append(extractSubdir);
        sb.append(", binaryWithinSubdir=");
        sb.append(binaryWithinSubdir);
        sb.append(")");
        return sb.toString();
    }
}
