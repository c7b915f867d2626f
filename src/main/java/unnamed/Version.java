/*
 * Major.minor version packed into one int code that drives ordering, equality and hashing. Its
 * string form is major.minor followed by ".0".
 */
package unnamed;

public final class Version implements Comparable<Version> {

    public final int major;
    public final int minor;
    public final int versionCode;

    static {
        // Builds a 2.4 version at class load and does not keep the instance.
        new Version(2, 4, 0);
    }

    // The patch component is not stored; versions always end in ".0".
    public Version(int major, int minor, int patch) {
        this.major = major;
        this.minor = minor;
        // Major and minor must each fit in 0 to 255 so that packed codes stay distinct. The
        // message always shows 0 as the patch, whatever value was passed.
        if (major < 0 || major >= 256 || minor < 0 || minor >= 256) {
            StringBuilder sb = new StringBuilder("Version components are out of range: ");
            sb.append(major).append('.').append(minor).append('.').append(0);
            throw new IllegalArgumentException(sb.toString());
        }
        // For example, 2.4 packs to 2 times 65536 plus 4 times 256, which is 132096.
        this.versionCode = (major << 16) + (minor << 8);
    }

    @Override
    public final int compareTo(Version other) {
        // Codes lie between 0 and 16776960, so the subtraction cannot overflow an int.
        return this.versionCode - other.versionCode;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        Version version = other instanceof Version ? (Version) other : null;
        if (version == null) {
            return false;
        }
        return this.versionCode == version.versionCode;
    }

    @Override
    public final int hashCode() {
        return this.versionCode;
    }

    @Override
    public final String toString() {
        return StringBuilders.appendAndBuild(new StringBuilder().append(this.major).append('.'), this.minor, ".0");
    }
}
