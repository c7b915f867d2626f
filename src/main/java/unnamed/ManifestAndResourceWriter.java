/*
 * Writes an APK archive's manifest and resource table into an output directory in one of two
 * forms, chosen by mode. With mode 0 it decodes the binary manifest and the resource table into
 * JSON files, and also decodes each file resource into its own JSON file under res-json. Any other
 * mode copies the raw manifest and resources.arsc entries out unchanged. Each written output is
 * reported through onWritten with its archive name, and a missing input is either logged or
 * skipped.
 */
package unnamed;

import com.reandroid.archive.ZipEntryMap;
import com.reandroid.arsc.chunk.PackageBlock;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;
import java.util.Properties;

public final class ManifestAndResourceWriter extends ApkProcessor {
    /**
     * Selects the output form: 0 decodes to JSON, and every other value copies raw entries.
     */
    public final int mode;
    public ManifestAndResourceWriter(final Archive apk, final int mode) {
        super(apk);
        this.mode = mode;
    }

    @Override
    public final void writeManifest(final File outDir) throws IOException {
        switch(mode) {
            case 0:
                if (this.archive.hasManifest()) {
                    final Pool manifest = this.archive.getManifest();
                    final File xmlDir = new File(outDir,"AndroidManifest.xml.json");
                    final JsonWriter jsonWriter = new JsonWriter();
                    // The decoded XML tree is stored under the single key element, the same layout
                    // used for each res file below.
                    jsonWriter.put("element", manifest.getRoot().toJson());
                    jsonWriter.write(xmlDir);
                    // Reports the archive name rather than the .json file name, so listeners see
                    // input paths.
                    this.onWritten("AndroidManifest.xml");
                }
                return;
            default:
                archive.zipEntries.a(archive.findManifest());
                // The manifest is looked up again after the call above; a null result means the
                // archive has none, which is logged instead of written.
                ArchiveEntry manifestEntry = archive.findManifest();
                if (manifestEntry == null) {
                    this.logMessage("File NOT found: AndroidManifest.xml");
                } else {
                    // Raw output is named AndroidManifest.xml.bin, distinct from the
                    // AndroidManifest.xml.json that mode 0 writes.
                    manifestEntry.writeTo(new File(outDir, "AndroidManifest.xml.bin"));
                    this.onWritten("AndroidManifest.xml");
                }
        }
    }

    @Override
    public final void writeResources(final File outDir) throws IOException {
        switch(mode) {
            case 0:
                // Without a resource table the arsc JSON is skipped, but the res file decoding
                // below still runs.
                if (this.archive.hasResourceTable()) {
                    final ResourceTableFile resTable = this.archive.getResourceTable();
                    final File resourcesDir = new File(outDir, "resources");
                    final File valuesDir = new File(resourcesDir, "resources.arsc.json");
                    final JsonWriter jsonWriter = new JsonWriter();
                    // The properties are loaded only on first use; later calls reuse the
                    // Properties object held in ValueUtils.
                    if (ValueUtils.properties == null) {
                        // Lazily load the library properties from the classpath; load failures leave them empty
                        final InputStream stream = ValueUtils.class.getResourceAsStream("/arsclib.properties");
                        final Properties properties = new Properties();
                        try (InputStream in = stream) {
                            properties.load(in);
                        } catch (Exception ignored) {
                        }
                        ValueUtils.properties = properties;
                    }
                    // A missing properties file or key yields an empty version string instead of
                    // failing.
                    jsonWriter.put("arsc_lib_version", ValueUtils.properties.getProperty("lib.version",""));
                    final JsonArray packagesJson = new JsonArray();
                    // Packages take consecutive indices in iteration order, so two packages fill
                    // array slots 0 and 1.
                    int index = 0;
                    final Iterator packageIterator = resTable.packages.iterator(false);
                    while (packageIterator.hasNext()) {
                        packagesJson.put(index, ((PackageBlock) packageIterator.next()).M1(true));
                        index++;
                    }
                    jsonWriter.put("packages", packagesJson);
                    jsonWriter.write(valuesDir);
                    this.onWritten("resources.arsc");
                }
                this.logMessage("Decoding res files ...");
                // Walks every archive entry; only those whose resource reports isFile are decoded,
                // and the rest are skipped.
                final Iterator iterator = EntryHelper.iterate(this.archive.getEntries());
                while (iterator.hasNext()) {
                    ResourceItem resource = (ResourceItem) iterator.next();
                    String path;
                    final ArchiveEntry entry;
                    if (resource.isFile()) {
                        entry = resource.entry;
                        path = entry.getName();
                        final ProgressListener listener = (ProgressListener)this.listener;
                        if (listener != null) {
                            listener.report(path);
                        }
                        final File jsonDir = new File(outDir, "res-json");
                        // Archive paths use '/', so each one is replaced by the platform separator
                        // before the path is placed under res-json.
                        final String jsonPath = JsonResponses.concat(path, ".json").replace('/', File.separatorChar);
                        // Entry names come from the archive, so resolveInside rejects a name such
                        // as ../x that would escape res-json, which ends the whole pass with
                        // IOException.
                        final File output = resolveInside(jsonDir, jsonPath);
                        // A fresh Pool per entry keeps each file's decoded tree separate from the
                        // others.
                        Pool block = new Pool();
                        block.load(entry.getBytes());
                        JsonWriter jsonWriter = new JsonWriter();
                        jsonWriter.put("element", block.getRoot().toJson());
                        jsonWriter.write(output);
                        this.onWritten(path);
                    }
                }
                return;
            default:
                final ZipEntryMap zipEntries = archive.zipEntries;
                // archive.resourcesEntry caches the resources.arsc lookup; it is filled on first
                // use and reused by later calls.
                ArchiveEntry cachedEntry = archive.resourcesEntry;
                if (cachedEntry == null) {
                    cachedEntry = zipEntries.c("resources.arsc");
                    archive.resourcesEntry = cachedEntry;
                }
                zipEntries.a(cachedEntry);
                // The cache is read again after the call above, and if it is still empty a second
                // lookup runs before the entry is treated as missing.
                ArchiveEntry resourcesArscEntry = archive.resourcesEntry;
                if (resourcesArscEntry == null) {
                    resourcesArscEntry = zipEntries.c("resources.arsc");
                    archive.resourcesEntry = resourcesArscEntry;
                }
                if (resourcesArscEntry == null) {
                    this.logMessage("File NOT found: resources.arsc");
                } else {
                    // Copied unchanged under its archive name, unlike mode 0, which writes
                    // resources/resources.arsc.json.
                    resourcesArscEntry.writeTo(new File(outDir, "resources.arsc"));
                    this.onWritten("resources.arsc");
                }
                return;
        }
    }

    /**
     * Returns baseDir joined with child only if its canonical form lies strictly inside baseDir's
     * canonical path, and otherwise throws IOException.
     */
    private static File resolveInside(final File baseDir, final String child) throws IOException {
        final File target = new File(baseDir, child);
        // Canonical paths resolve .. segments and symbolic links, so a child such as ../../other
        // cannot pass the prefix test.
        final String basePath = baseDir.getCanonicalPath();
        final String targetPath = target.getCanonicalPath();
        // The added separator stops a sibling such as /out/res-json2 from matching the base
        // /out/res-json by plain prefix; a root base that already ends in a separator is used as
        // is.
        final String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
        // A child that resolves to baseDir itself, such as ".", also fails, since its path lacks
        // the trailing separator.
        if (!targetPath.startsWith(prefix)) {
            throw new IOException("Entry path outside output directory: " + child);
        }
        return target;
    }
}
