/*
 * Reads metadata from archive files. readZipEntries maps the name of each non-directory entry to
 * its size, name and CRC, in enumeration order. readBaseList collects the string pool of the
 * archive's base resource into an ordered set, and readVersionInfo formats the version name and
 * code read from that same pool. The zip reader propagates I/O errors, while the other two turn
 * failures into an empty set or a question mark.
 */
package unnamed;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public final class ZipArchiveReader {
    public static final Dispatcher DEFAULT_DISPATCHER = new Dispatcher(3);

    public static final LinkedHashMap readZipEntries(File file) throws IOException {
        // If a name repeats, the map keeps the info of the last entry with that name.
        LinkedHashMap linkedHashMap = new LinkedHashMap();
        ZipFile zipFile = new ZipFile(file);
        try {
            Enumeration<? extends ZipEntry> entries = zipFile.entries();
            while (entries.hasMoreElements()) {
                ZipEntry nextElement = entries.nextElement();
                if (!nextElement.isDirectory()) {
                    String name = nextElement.getName();
                    String name2 = nextElement.getName();
                    name2.getClass();
                    // ZipEntry returns -1 for a size or CRC that the archive does not record.
                    long size = nextElement.getSize();
                    long crc = nextElement.getCrc();
                    linkedHashMap.put(name, new ZipEntryInfo(size, name2, crc));
                }
            }
        } catch (Throwable th) {
            // On failure the zip file is closed through closeFinally together with the original
            // exception, which is then rethrown; on success it is closed below.
            try {
                throw th;
            } finally {
                Navigation.closeFinally(zipFile, th);
            }
        }
        zipFile.close();
        return linkedHashMap;
    }

    public static final Set readBaseList(File file) {
        Object obj;
        try {
            Archive archive = Archive.open(file, "base");
            // A LinkedHashSet keeps the pool's order and drops duplicate strings.
            LinkedHashSet set = new LinkedHashSet();
            obj = set;
            try {
                for (String s : (ArrayList<String>) archive.pool().strings()) {
                    set.add(s);
                }
            } catch (Throwable th) {
                // Entries read so far are kept.
            }
        } catch (Throwable th2) {
            obj = new ExceptionWrapper(th2);
        }
        // An ExceptionWrapper marks a failed open, and that case returns the shared empty set.
        return (Set) (obj instanceof ExceptionWrapper ? EmptyLists.INSTANCE : obj);
    }

    public static final String readVersionInfo(File file) {
        Object obj;
        try {
            Pool2 pool = Archive.open(file, "base").pool();
            Object versionName;
            // Each attribute is read separately, so a missing versionName still lets versionCode
            // be printed, and the reverse.
            try {
                versionName = pool.stringAttribute(android.R.attr.versionName);
            } catch (Throwable th) {
                versionName = new ExceptionWrapper(th);
            }
            if (versionName instanceof ExceptionWrapper) {
                versionName = null;
            }
            Object versionCode;
            try {
                versionCode = pool.intAttribute(android.R.attr.versionCode);
            } catch (Throwable th) {
                versionCode = new ExceptionWrapper(th);
            }
            if (versionCode instanceof ExceptionWrapper) {
                versionCode = null;
            }
            // A missing value prints as null, e.g. "1.2 (null)" when only the name is found.
            obj = versionName + " (" + versionCode + ")";
        } catch (Throwable th) {
            obj = new ExceptionWrapper(th);
        }
        // Only a failure to open the archive or read its pool gives "?".
        return (String) (obj instanceof ExceptionWrapper ? "?" : obj);
    }
}
