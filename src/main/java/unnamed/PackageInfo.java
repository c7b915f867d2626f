/*
 * Reads the app name and version code from "KEY: value" text in up to ten manifest entries, and
 * caches each result in fields. getAppName falls back to the package block's name, and
 * getVersionCode parses only after hasVersionCode has found a nonzero value. toString uses both
 * when the parent chunk's type is 3.
 */
package unnamed;

import com.reandroid.arsc.chunk.PackageBlock;

public final class PackageInfo extends ResourceEntry {

    public String name;
    public int versionCode;
    public int revision;

    public boolean versionCodeNonZero;
    public boolean versionCodeChecked;

    public final String getAppName() {

        // A name, once found, is kept; if both lookups fail it stays null and is searched again on
        // the next call.
        if (name == null) {
            name = findManifestValue("NAME");
        }
        if (name == null) {
            PackageBlock p = getPackageBlock();
            if (p != null) {
                String s = p.getName();
                // A blank or whitespace-only package name is ignored, so the result stays null.
                if (s != null && !s.trim().isEmpty()) {
                    this.name = s;
                }
            }
        }
        return name;
    }

    public final int getVersionCode() {

        // Zero means not yet parsed, and hasVersionCode blocks parsing a "0" value; for
        // "VERSION_CODE: 42" this stores and returns 42.
        if (versionCode == 0 && this.hasVersionCode()) {
            String s = findManifestValue("VERSION_CODE");
            if (s != null) {
                try {
                    versionCode = Integer
                            .parseInt(s);
                } catch (NumberFormatException _ex) {
                }
            }
        }
        return versionCode;
    }

    public final boolean hasVersionCode() {
        // The lookup runs only once, and a missing or unparseable value leaves the flag false for
        // good.
        if (!versionCodeChecked) {
            versionCodeChecked = true;
            String s = findManifestValue("VERSION_CODE");
            if (s != null) {
                try {
                    versionCodeNonZero = Integer
                            .parseInt(s) != 0;
                } catch (NumberFormatException _ex) {
                }
            }
        }
        return versionCodeNonZero;
    }

    // Looks through the first ten entries for a line starting with "key:" and returns the value after it.
    public final String findManifestValue(String key) {
        // Both key forms end in a colon, so key.length() also skips the colon; "  NAME: Foo "
        // gives "Foo".
        if (!key.endsWith(":")) {
            key += ":";
        }
        String key2 = key;
        if (!key2.endsWith(":")) {
            key2 += ":";
        }
        // The scan stops at the first null entry, so an entry after a gap is never read.
        for (int i = 0; i < 10; i++) {
            ManifestEntry manifestEntry = (ManifestEntry) entries.getItem(i);
            if (manifestEntry == null) {
                break;
            }
            String entryName = manifestEntry.text;
            if (entryName != null) {
                if (entryName.trim().startsWith(key2)) {
                    String entry = manifestEntry.text;
                    return entry.trim().substring(key.length()).trim();
                }
            }
        }
        return null;
    }

    @Override
    public final String toString() {

        // The parent must be a ChunkType; for type 3 with no nonzero version code, the text gets
        // an "Unoptimized: " prefix.
        if (((ChunkType) parent).getType() == 3) {
            if (!hasVersionCode()) {
                return "Unoptimized: " + super.toString();
            }
            return getAppName() + "-" + getVersionCode();
        }
        return super.toString();
    }
}
