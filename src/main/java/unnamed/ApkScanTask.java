/*
 * Handles one discovered file per call and turns it into native library entries appended to the
 * shared results list. A file ending in .so becomes a filesystem entry directly. When APK scanning
 * is enabled, a file ending in .apk is first looked up in the scanner's cache; a non-empty hit is
 * rebuilt into entries, while a miss lists the APK's libraries through the scanner and writes them
 * back to the cache. Cache and scan failures are logged as warnings instead of being thrown, so
 * one bad APK does not stop the caller's walk.
 */
package unnamed;

import android.net.Uri;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class ApkScanTask implements FiveArgFunction {

    /**
     * Output list that every call appends to; the task never clears or reorders it, so entries
     * accumulate across calls in call order.
     */
    public final ArrayList results;
    public final ScanOptions options;
    public final ApkScanner scanContext;

    public ApkScanTask(ArrayList results, ScanOptions options, ApkScanner scanContext) {
        this.results = results;
        this.options = options;
        this.scanContext = scanContext;
    }

    @Override
    public final Object invoke(Object o, Object o2, Object o3, Object o4, Object o5) {
        ApkScanner scanner = this.scanContext;
        Uri contentUri = (Uri) o;
        String name = (String) o2;
        String path = (String) o3;
        long lastModified = (Long) o4;
        long size = (Long) o5;

        // These calls throw NullPointerException on a null name or path, outside every try block,
        // so such a failure reaches the caller.
        name.getClass();
        path.getClass();
        // The suffix match ignores case, so "LIBX.SO" counts; plain libraries carry no APK path,
        // entry or ABI.
        if (StringExtensions.endsWith(name, ".so", true)) {
            this.results.add(new SoSource(path, "filesystem", name, lastModified, size, contentUri, null, null, null));
            return UnitValue.INSTANCE;
        }
        if (this.options.scanApks && StringExtensions.endsWith(name, ".apk", true)) {
            Object scanResult;
            try {
                Object cached;
                try {
                    // The lookup passes the scanner's state string, the path, the last-modified
                    // time and the size, and the same four values are used when saving below.
                    cached = ((ScanCacheStore) scanner.cache).load((String) scanner.state, path, lastModified, size);
                } catch (Throwable e) {
                    cached = new ExceptionWrapper(e);
                }
                Throwable readError = ResultUtils.exceptionOf(cached);
                // A failed read is logged and treated as an empty list, which sends this APK down
                // the fresh-listing path.
                if (readError != null) {
                    Log2.log("W", "Failed to read scan cache for " + path + ": " + readError.getMessage());
                    cached = EmptyList.INSTANCE;
                }
                List list = (List) cached;
                // An empty cached list cannot be told apart from a miss, so an APK whose stored
                // list is empty is listed and saved again on each call.
                if (!list.isEmpty()) {
                    // Cache hit: rebuild the sources from the cached entries
                    ArrayList sources = new ArrayList(IterableSizes.collectionSizeOrDefault(10, list));
                    Iterator it = list.iterator();
                    while (it.hasNext()) {
                        CachedApkSo item = (CachedApkSo) it.next();
                        // The id joins path and entry, e.g. path "/d/a.apk" and entry
                        // "lib/arm64-v8a/libx.so" give "apk:/d/a.apk!lib/arm64-v8a/libx.so".
                        sources.add(new SoSource("apk:" + path + '!' + item.entry, "apk", item.name, item.size, size, contentUri, path, item.entry, item.abi));
                    }
                    CollectionAppend.addAll(this.results, sources);
                } else {
                    // Cache miss: list the libraries inside the APK and store them in the cache
                    ArrayList arrayList = this.results;
                    List list2 = scanner.listNativeLibs(path, contentUri, size);
                    Object saveResult;
                    try {
                        Object cacheStore = scanner.cache;
                        String state = (String) scanner.state;
                        ArrayList entries = new ArrayList(IterableSizes.collectionSizeOrDefault(10, list2));
                        Iterator it2 = list2.iterator();
                        while (it2.hasNext()) {
                            SoSource item2 = (SoSource) it2.next();
                            String apkEntry = item2.apkEntry;
                            // A missing entry or ABI is stored as an empty string, so the cache
                            // never holds nulls for these fields.
                            entries.add(new CachedApkSo(path, apkEntry != null ? apkEntry : "", item2.name, item2.abi != null ? item2.abi : "", item2.size));
                        }
                        ((ScanCacheStore) cacheStore).save(state, path, lastModified, size, entries);
                        saveResult = UnitValue.INSTANCE;
                    } catch (Throwable e) {
                        saveResult = new ExceptionWrapper(e);
                    }
                    Throwable saveError = ResultUtils.exceptionOf(saveResult);
                    // A failed save is only logged; the freshly listed libraries are still
                    // appended below.
                    if (saveError != null) {
                        Log2.log("W", "Failed to update scan cache for " + path + ": " + saveError.getMessage());
                    }
                    CollectionAppend.addAll(arrayList, list2);
                }
                scanResult = UnitValue.INSTANCE;
            } catch (Throwable e) {
                scanResult = new ExceptionWrapper(e);
            }
            // Any other failure, including one thrown by listNativeLibs, is logged here; nothing
            // from the APK branch propagates out of invoke.
            Throwable scanError = ResultUtils.exceptionOf(scanResult);
            if (scanError != null) {
                Log2.log("W", "Failed to scan APK " + path + ": " + scanError.getMessage());
            }
        }
        // Every path that returns yields the same unit value.
        return UnitValue.INSTANCE;
    }

}
