/*
 * Runs one of three jobs against the shared ElfFile state, picked by mode, and returns a JSON
 * object: either a success result or an error object from ComposeHelpers. Mode 0 rebuilds section
 * headers of the edited bytes unless sections, program headers and dynamic entries already parse
 * without force, and stores the rebuilt image as a new edit session. Mode 1 gathers parse data,
 * tool results and recommendations into one report, also writing it to disk when force is set. Any
 * other mode downloads an ELF over http or https into the work directory, refreshes the source
 * list and hands the file to SoImportTask. Checked exceptions leave execute unchanged through
 * sneakyThrow.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import com.welverex.mcp.engine.LiefEngine;
import com.welverex.mcp.engine.XAnSoEngine;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

public final class SoEngineTask implements Supplier2 {
    /**
     * 0 rebuilds sections, 1 builds the report, and any other value downloads.
     */
    public final int mode;
    public final ElfFile context;
    /**
     * Workspace id in modes 0 and 1. In download mode it holds the URL text, which is also echoed
     * in error and download details.
     */
    public final String workspaceId;
    /**
     * The file or edit session read in modes 0 and 1, which mode 1 reports as editSessionId. In
     * download mode it is the wanted file name, and a blank value means derive one from the URL.
     */
    public final String fileName;
    /**
     * Mode 0: rebuild even when the tables already parse; mode 1: write the report file; download
     * mode: passed on to SoImportTask.
     */
    public final boolean force;

    @Override
    public final Object execute() {
        try {
            Object result;
            // Validation failures are returned as error objects rather than thrown.
            switch (this.mode) {
                case 0: {
                    ElfFile elf = this.context;
                    byte[] currentBytes
                            = AnalysisUtils.readEditBytes(elf, this.workspaceId, this.fileName);
                    XAnSoEngine xansoEngine = elf.xansoEngine;
                    LiefEngine engine = elf.liefEngine;
                    // At least five bytes are needed because byte 4 is the ELF identification
                    // class read next: 1 for 32-bit, 2 for 64-bit.
                    if (currentBytes.length < 5) {
                        return ComposeHelpers.createErrorObject(
                                "ELF_CORRUPTED",
                                "Input is too small to contain an ELF identification header",
                                null,
                                null
                        );
                    }

                    // & 0xFF reads the byte as unsigned, so 0x80 becomes 128 rather than -128.
                    int elfClass = currentBytes[4] & 0xFF;
                    // The parse runs before the class is validated; its result is used only once
                    // the checks below pass.
                    ParsedElf parsed = engine.parse(currentBytes);
                    String operation
                            = elfClass == 1
                            ? "xAnSo32 upstream section_fix"
                            : elfClass == 2
                            ? "xAnSo64 LIEF-assisted reconstruction"
                            : "";
                    // Any class byte other than 1 or 2 is rejected, such as a corrupt header with
                    // 0 there.
                    if (elfClass != 1 && elfClass != 2) {
                        return ComposeHelpers.createErrorObject(
                                "XANSO_UNSUPPORTED_ELF_CLASS",
                                "Unsupported ELF class",
                                "elfClass",
                                elfClass
                        );
                    }

                    // 32-bit files need xansoEngine loaded and 64-bit files need the LIEF engine
                    // available; each check applies only to its own class.
                    if (elfClass == 1 && !xansoEngine.isLoaded()) {
                        return ComposeHelpers.createErrorObject(
                                "XANSO_UNAVAILABLE",
                                "Real xAnSo native backend is not loaded for this ABI",
                                null,
                                null
                        );
                    }

                    if (elfClass == 2 && !engine.available()) {
                        return ComposeHelpers.createErrorObject(
                                "LIEF_UNAVAILABLE",
                                "LIEF is required by the xAnSo64 reconstruction extension",
                                null,
                                null
                        );
                    }

                    List sections = parsed.sections;
                    List programHeaders = parsed.programHeaders;
                    List dynamicEntries = parsed.dynamicEntries;
                    // Without force, a file whose sections, program headers and dynamic entries
                    // all parse is left alone, and the reply gives the same hash as before and
                    // after to show nothing changed.
                    if (!sections.isEmpty()
                            && !programHeaders.isEmpty()
                            && !dynamicEntries.isEmpty()
                            && !this.force) {
                        result = HashCombiner.jsonOf(
                                "backend",
                                operation,
                                "operation",
                                "build-section")
                                .put("elfClass", elfClass == 1 ? "ELF32" : "ELF64")
                                .put("changed", false)
                                .put(
                                        "message",
                                        "Section table is already present and parseable; set force=true to rebuild it")
                                .put("sections", sections.size())
                                .put("programHeaders", programHeaders.size())
                                .put("dynamicEntries", dynamicEntries.size())
                                .put("sha256Before", ElfFile.sha256Of(currentBytes))
                                .put("sha256After", ElfFile.sha256Of(currentBytes));
                        ComposeHelpers.markSuccess((JSONObject) result);
                    } else {
                        // For 64-bit files with no sections at all, recoverSections64 runs first;
                        // its output, when non-null, becomes the LIEF input instead of the raw
                        // bytes.
                        byte[] orphanRecovered = null;
                        if (elfClass == 2 && sections.isEmpty()) {
                            orphanRecovered = xansoEngine.recoverSections64(currentBytes);
                        }

                        byte[] recovered;
                        if (elfClass == 1) {
                            recovered = xansoEngine.fixSections32(currentBytes);
                        } else {
                            byte[] liefInput = orphanRecovered != null ? orphanRecovered : currentBytes;
                            Object liefResult;
                            // A throwable from the LIEF call becomes a failure marker and then a
                            // null result, so it is reported as XANSO_BUILD_FAILED instead of
                            // escaping.
                            try {
                                liefResult = engine.fixSections(liefInput);
                            } catch (Throwable t) {
                                liefResult = new ResultFailure(t);
                            }
                            recovered = (byte[]) (liefResult instanceof ResultFailure ? null : liefResult);
                        }

                        if (recovered == null) {
                            // The message is prefixed with the operation label chosen above, so it
                            // names the backend that failed.
                            result = ComposeHelpers.createErrorObject(
                                    "XANSO_BUILD_FAILED",
                                    operation + " failed to reconstruct section headers",
                                    null,
                                    null);
                        } else {
                            // The rebuilt image is re-parsed, and a result without sections counts
                            // as a failure even though the backend returned bytes.
                            ParsedElf recoveredParsed = engine.parse(recovered);
                            if (recoveredParsed.sections.isEmpty()) {
                                result = ComposeHelpers.createErrorObject(
                                        "XANSO_BUILD_FAILED",
                                        operation + " produced an ELF without a usable section table",
                                        null,
                                        null);
                            } else {
                                // The rebuilt bytes go into a new edit session under a random
                                // xanso- id in the workspace instead of replacing the bytes read
                                // above; callers continue with editSessionId.
                                String sessionId = "xanso-" + UUID.randomUUID();
                                AnalysisUtils.getWorkspace(elf, this.workspaceId).editSessions.put(
                                        sessionId,
                                        new EditSession(sessionId, recovered)
                                );
                                // recoveryMode is upstream-section-fix for 32-bit. For 64-bit it
                                // is orphan-section-table-scan when the scan output has the
                                // input's length, program-header-section-synthesis when its length
                                // differs, and dynamic-metadata when there was no scan output. For
                                // example, a 64-bit file whose recoverSections64 output grew
                                // reports program-header-section-synthesis+LIEF.
                                result = new JSONObject()
                                        .put("backend", operation)
                                        .put("operation", "build-section")
                                        .put("elfClass", elfClass == 1 ? "ELF32" : "ELF64")
                                        .put("changed", !Arrays.equals(recovered, currentBytes))
                                        .put(
                                                "recoveryMode",
                                                elfClass == 1
                                                        ? "upstream-section-fix"
                                                        : orphanRecovered != null && orphanRecovered.length == currentBytes.length
                                                        ? "orphan-section-table-scan+LIEF"
                                                        : orphanRecovered != null
                                                        ? "program-header-section-synthesis+LIEF"
                                                        : "dynamic-metadata+LIEF")
                                        .put("editSessionId", sessionId)
                                        .put("sizeBefore", currentBytes.length)
                                        .put("sizeAfter", recovered.length)
                                        .put("sectionsBefore", sections.size())
                                        .put("sectionsAfter", recoveredParsed.sections.size())
                                        .put("programHeadersBefore", programHeaders.size())
                                        .put("programHeadersAfter", recoveredParsed.programHeaders.size())
                                        .put("dynamicEntriesBefore", dynamicEntries.size())
                                        .put("dynamicEntriesAfter", recoveredParsed.dynamicEntries.size())
                                        .put("sha256Before", ElfFile.sha256Of(currentBytes))
                                        .put("sha256After", ElfFile.sha256Of(recovered))
                                        .put("diffRanges", MiscUtils.diffByteRanges(currentBytes, recovered));
                                ComposeHelpers.markSuccess((JSONObject) result);
                            }
                        }
                    }
                    return result;
                }
                case 1: {
                    ElfFile elf2 = this.context;
                    // The workspace is looked up by the resolved id, but the not-found error
                    // echoes the id as given.
                    String resolvedId
                            = AnalysisUtils.resolveWorkspaceId(elf2, this.workspaceId, "");
                    Context appContext = elf2.appContext;
                    Workspace workspace = (Workspace) elf2.workspaces.get(resolvedId);
                    if (workspace == null) {
                        return ComposeHelpers.createErrorObject(
                                "WORKSPACE_NOT_FOUND",
                                "Workspace not found",
                                "workspaceId",
                                this.workspaceId
                        );
                    }

                    SoSource source = workspace.soSource;
                    // The parsed view and the raw bytes are read for the same file; the bytes feed
                    // the checksums.
                    ParsedElf parsed = AnalysisUtils.getBinaryOrWorkspace(elf2, resolvedId, this.fileName);
                    byte[] bytes = AnalysisUtils.readEditBytes(elf2, resolvedId, this.fileName);

                    JSONObject stats
                            = ElfFile.runTool(
                            new ElfToolTask(elf2, resolvedId, "", this.fileName, 8));

                    // Each list below falls back to an empty array when its items key is missing,
                    // so every array key in the report is present even when a tool returns
                    // nothing.
                    JSONArray sections
                            = AnalysisUtils.buildJsonResult(
                            elf2,
                            resolvedId,
                            this.fileName,
                            "sections",
                            "",
                            5000,
                            "",
                            ""
                    ).optJSONArray("items");
                    if (sections == null) {
                        sections = new JSONArray();
                    }

                    JSONArray dynsyms
                            = AnalysisUtils.buildJsonResult(
                            elf2,
                            resolvedId,
                            this.fileName,
                            "dynsyms",
                            "",
                            5000,
                            "",
                            ""
                    ).optJSONArray("items");
                    if (dynsyms == null) {
                        dynsyms = new JSONArray();
                    }

                    JSONArray strings
                            = AnalysisUtils.buildNumericJson(
                            0.0,
                            500,
                            elf2,
                            resolvedId,
                            this.fileName,
                            "",
                            "",
                            "",
                            false,
                            true
                    ).optJSONArray("items");
                    if (strings == null) {
                        strings = new JSONArray();
                    }

                    SharedPreferences prefs
                            = appContext.getSharedPreferences("so_reverse_mcp", 0);
                    // The migration runs only while apkAutoProbeDefaultMigrated reads false, and
                    // an absent key reads false too.
                    if (!prefs.getBoolean("apkAutoProbeDefaultMigrated", false)) {
                        HashCombiner.migratePreference(
                                prefs,
                                "apkMcpAutoProbe",
                                false,
                                "apkAutoProbeDefaultMigrated",
                                true
                        );
                    }

                    // The function query limit comes from defaultLimit, which is 80 when unset.
                    int functionLimit = prefs.getInt("defaultLimit", 80);
                    JSONObject functionResult
                            = ElfFile.runTool(
                            new RizinFunctionQuery(elf2, resolvedId, this.fileName, functionLimit, ""));
                    JSONArray functions = functionResult.optJSONArray("functions");
                    if (functions == null) {
                        functions = new JSONArray();
                    }

                    // EditSessionTask in mode 1 supplies the crypto findings: its whole result is
                    // embedded under crypto, while only its items drive the recommendation.
                    JSONObject crypto
                            = ElfFile.runTool(
                            new EditSessionTask(1, elf2, resolvedId, this.fileName));
                    // Recommendations are plain strings appended in a fixed order: missing
                    // sections, no functions, crypto findings, then JNI exports.
                    JSONArray recommendations = new JSONArray();
                    if (parsed.sections.isEmpty()) {
                        recommendations.put(
                                "No section headers detected: run edit_fix_sections before section-based patching");
                    }

                    if (functions.length() == 0) {
                        recommendations.put(
                                "No Rizin functions detected: use read_disasm(addr=<.text.virtualAddr>) and analyze_elf dynsyms/sections");
                    }

                    JSONArray cryptoItems = crypto.optJSONArray("items");
                    // A crypto result without an items array counts as zero findings.
                    int cryptoCount = cryptoItems != null ? cryptoItems.length() : 0;
                    if (cryptoCount > 0) {
                        recommendations.put(
                                "Crypto-like constants or high-entropy regions detected: inspect analyze_crypto findings");
                    }

                    List symList = parsed.symbols;
                    int jniCount;
                    // Counts symbols named JNI_OnLoad or starting with Java_; an empty list
                    // short-circuits to zero.
                    if (symList instanceof java.util.Collection && symList.isEmpty()) {
                        jniCount = 0;
                    } else {
                        Iterator iterator = symList.iterator();
                        jniCount = 0;
                        while (iterator.hasNext()) {
                            ElfSymbol item = (ElfSymbol) iterator.next();
                            String symName = item.name;
                            if (symName.equals("JNI_OnLoad") || StartsWithKt.startsWith(symName, "Java_", false)) {
                                // An increment that wraps negative past Integer.MAX_VALUE goes to
                                // throwIndexOverflow instead of yielding a negative count.
                                if (++jniCount < 0) {
                                    ArraysKt2.throwIndexOverflow();
                                    throw null;
                                }
                            }
                        }
                    }

                    if (jniCount > 0) {
                        recommendations.put(
                                "JNI exports detected: use emulate_call for JNI_OnLoad or Java_* validation");
                    }

                    // org.json's put returns the same object, so report and plan below are one
                    // JSONObject that keeps growing.
                    JSONObject report
                            = HashCombiner.jsonOf("workspaceId", resolvedId, "editSessionId", this.fileName)
                            .put("generatedAt", System.currentTimeMillis())
                            .put(
                                    "source",
                                    new JSONObject()
                                            .put("path", source.path)
                                            .put("name", source.name)
                                            .put("source", source.source)
                                            .put("apkPath", source.apkPath)
                                            .put("apkEntry", source.apkEntry)
                                            .put("abi", source.abi))
                            .put("architecture", parsed.architecture)
                            .put("checksums", ElfFile.checksums(bytes))
                            .put("stats", stats)
                            .put("sections", sections);
                    Iterable programHeaderIterable = parsed.programHeaders;
                    ArrayList programHeaderList
                            = new ArrayList<>(CollectionSizes.sizeOrDefault(10, programHeaderIterable));
                    for (ProgramHeader header : (Iterable<ProgramHeader>) programHeaderIterable) {
                        programHeaderList.add(ElfJson.programHeaderToJson(header));
                    }
                    JSONArray programHeaderArr = new JSONArray(programHeaderList);
                    Iterable dynamicEntryIterable = parsed.dynamicEntries;
                    ArrayList dynamicEntryList
                            = new ArrayList<>(CollectionSizes.sizeOrDefault(10, dynamicEntryIterable));
                    // Dynamic values are written as lowercase hex with a 0x prefix, so 4096
                    // becomes 0x1000.
                    for (DynamicEntryInfo el : (Iterable<DynamicEntryInfo>) dynamicEntryIterable) {
                        dynamicEntryList.add(
                                new JSONObject()
                                        .put("tag", el.tag)
                                        .put(
                                                "value",
                                                "0x" + Long.toString(el.value, 16)));
                    }
                    JSONObject plan
                            = report.put("programHeaders", programHeaderArr)
                            .put("dynamicEntries", new JSONArray(dynamicEntryList))
                            .put("dynsyms", dynsyms);
                    JSONArray imports
                            = AnalysisUtils.buildJsonResult(
                            elf2,
                            resolvedId,
                            this.fileName,
                            "imports",
                            "",
                            5000,
                            "",
                            ""
                    ).optJSONArray("items");
                    if (imports == null) {
                        imports = new JSONArray();
                    }

                    JSONArray relocations
                            = AnalysisUtils.buildJsonResult(
                            elf2,
                            resolvedId,
                            this.fileName,
                            "relocations",
                            "",
                            5000,
                            "",
                            ""
                    ).optJSONArray("items");
                    if (relocations == null) {
                        relocations = new JSONArray();
                    }

                    JSONObject securityResult
                            = ElfFile.runTool(
                            new ElfToolTask(elf2, resolvedId, "", this.fileName, 7));
                    // A security result lacking a security object contributes an empty one.
                    JSONObject security = securityResult.optJSONObject("security");
                    if (security == null) {
                        security = new JSONObject();
                    }

                    plan = plan
                            .put("imports", imports)
                            .put("relocations", relocations)
                            .put("strings", strings)
                            .put("functions", functions)
                            .put("crypto", crypto)
                            .put("security", security)
                            .put("recommendations", recommendations);
                    File reportFile = null;
                    // force writes a copy indented by 2 under reports in the external files
                    // directory, falling back to internal files when the external directory is
                    // null.
                    if (this.force) {
                        File externalFilesDir = appContext.getExternalFilesDir(null);
                        File reportsDir
                                = new File(
                                externalFilesDir != null
                                        ? externalFilesDir
                                        : appContext.getFilesDir(),
                                "reports"
                        );
                        if (!reportsDir.exists()) {
                            reportsDir.mkdirs();
                        }

                        // Every character outside letters, digits, dot, underscore and hyphen
                        // becomes an underscore, so lib foo(1).so becomes lib_foo_1_.so, and a
                        // millisecond timestamp is added before the suffix.
                        Pattern pattern = Pattern.compile("[^A-Za-z0-9._-]");
                        // getClass() here and below is only a null check: it throws
                        // NullPointerException on a null receiver.
                        pattern.getClass();
                        String safeName
                                = pattern.matcher(source.name).replaceAll("_");
                        safeName.getClass();
                        File outPath = new File(reportsDir, safeName + "." + System.currentTimeMillis() + ".analysis-report.json");
                        String reportJson = plan.toString(2);
                        reportJson.getClass();
                        FileUtils2.writeText(outPath, reportJson);
                        reportFile = outPath;
                    }

                    JSONObject response
                            = new JSONObject().put("report", plan).put("written", reportFile != null);
                    // JSONObject.put drops the key for a null value, so JSONObject.NULL keeps
                    // reportPath present as JSON null when nothing was written.
                    Object reportPath = reportFile != null ? reportFile.getAbsolutePath() : null;
                    if (reportPath == null) {
                        reportPath = JSONObject.NULL;
                    }

                    response = response.put("reportPath", reportPath);
                    // The response carries the full report inline whether or not it was also
                    // written to disk.
                    ComposeHelpers.markSuccess(response);
                    return response;
                }
                default: {
                    ElfFile elf3 = this.context;
                    ApkScanner workDir = elf3.workDir;
                    // Downloads need a selected work directory because the file is written there.
                    if (workDir == null) {
                        return ComposeHelpers.createErrorObject(
                                "WORK_DIRECTORY_NOT_SELECTED",
                                "A work directory must be selected before downloading a SO URL",
                                null,
                                null
                        );
                    }

                    URL url;
                    Object urlObj;
                    try {
                        // The URL comes from the trimmed workspaceId; a malformed URL is caught
                        // and becomes INVALID_ARGUMENT instead of an exception.
                        urlObj = new URL(StringUtils.trim(this.workspaceId).toString());
                    } catch (Throwable t) {
                        urlObj = new ResultFailure(t);
                    }

                    url = (URL) (!(urlObj instanceof ResultFailure) ? urlObj : null);
                    if (url == null) {
                        return ComposeHelpers.createErrorObject(
                                "INVALID_ARGUMENT",
                                "url must be a valid http(s) URL",
                                "url",
                                this.workspaceId
                        );
                    }

                    // Only http and https pass, which also makes the HttpURLConnection cast below
                    // valid.
                    if (!ArrayUtils.asList(new String[] {"http", "https"}).contains(url.getProtocol())) {
                        return ComposeHelpers.createErrorObject(
                                "UNSUPPORTED_URL_SCHEME",
                                "Only http and https URLs are supported",
                                "url",
                                this.workspaceId
                        );
                    }

                    SharedPreferences prefs2
                            = elf3.appContext.getSharedPreferences("so_reverse_mcp", 0);
                    if (!prefs2.getBoolean("apkAutoProbeDefaultMigrated", false)) {
                        HashCombiner.migratePreference(
                                prefs2,
                                "apkMcpAutoProbe",
                                false,
                                "apkAutoProbeDefaultMigrated",
                                true
                        );
                    }

                    // The connect timeout is capped at 30000 ms while the read timeout uses the
                    // preference as is, so 60000 gives 30000 to connect and 60000 to read.
                    int timeout = prefs2.getInt("requestTimeoutMs", 30000);
                    URLConnection connection = url.openConnection();
                    connection.getClass();
                    HttpURLConnection httpConnection = (HttpURLConnection) connection;
                    int effectiveTimeout = timeout;
                    if (timeout > 30000) {
                        effectiveTimeout = 30000;
                    }

                    httpConnection.setConnectTimeout(effectiveTimeout);
                    httpConnection.setReadTimeout(timeout);
                    httpConnection.setInstanceFollowRedirects(true);
                    httpConnection.setRequestMethod("GET");
                    // status is that of the response after any followed redirect; anything outside
                    // 200 to 299 disconnects and fails.
                    int status = httpConnection.getResponseCode();
                    if (status < 200 || status >= 300) {
                        httpConnection.disconnect();
                        return ComposeHelpers.createErrorObject(
                                "DOWNLOAD_FAILED",
                                "HTTP download failed with status " + status,
                                "url",
                                this.workspaceId
                        );
                    }

                    // 268435456 is 256 MiB, and a declared length above it fails before reading.
                    // An unknown length (-1) passes here and is caught by the read loop.
                    if (httpConnection.getContentLengthLong() > 268435456L) {
                        long declaredLength = httpConnection.getContentLengthLong();
                        httpConnection.disconnect();
                        return ComposeHelpers.createErrorObject(
                                "DOWNLOAD_TOO_LARGE",
                                "SO download exceeds 256 MiB limit",
                                "contentLength",
                                declaredLength
                        );
                    }

                    // From here the stream is closed on each path: the normal and too-large paths
                    // at the close call below, the error path in closeFinally.
                    InputStream stream = httpConnection.getInputStream();

                    Throwable err = null;
                    JSONObject tooLarge = null;
                    ByteArrayOutputStream captured;
                    try {
                        captured = new ByteArrayOutputStream();
                        // Reads in 64 KiB chunks and checks the running total before each chunk is
                        // stored, so the buffer never holds more than 256 MiB. An overflow stops
                        // reading, and its error is returned after the stream is closed.
                        byte[] buffer = new byte[65536];
                        long totalRead = 0L;
                        while (true) {
                            int bytesRead = stream.read(buffer);
                            if (bytesRead < 0) {
                                break;
                            }

                            totalRead += bytesRead;
                            if (totalRead > 268435456L) {
                                tooLarge = ComposeHelpers.createErrorObject(
                                        "DOWNLOAD_TOO_LARGE",
                                        "SO download exceeds 256 MiB limit",
                                        "url",
                                        this.workspaceId
                                );
                                break;
                            }

                            captured.write(buffer, 0, bytesRead);
                        }
                    } catch (Throwable ex) {
                        err = ex;
                        try {
                            throw ex;
                        } finally {
                            Navigation.closeFinally(stream, err);
                        }
                    }

                    stream.close();
                    if (tooLarge != null) {
                        return tooLarge;
                    }

                    byte[] downloaded = captured.toByteArray();
                    // The first four bytes must be the ELF magic 0x7F, E, L, F.
                    if (downloaded.length < 4
                            || downloaded[0] != 127
                            || downloaded[1] != 69
                            || downloaded[2] != 76
                            || downloaded[3] != 70) {
                        return ComposeHelpers.createErrorObject(
                                "NOT_ELF_SO",
                                "Downloaded file is not an ELF/SO file",
                                "url",
                                this.workspaceId
                        );
                    }

                    String nameSource = this.fileName;
                    String base = nameSource;
                    // A blank fileName falls back to the last segment of the URL path with
                    // anything from ? cut off, so /libs/arm64/libfoo.so gives libfoo.so; when that
                    // is blank too, it falls back to downloaded.so.
                    if (StringUtils.isNullOrBlank(nameSource)) {
                        String path = url.getPath();
                        path.getClass();
                        base = StringUtils.substringBefore(
                                StringUtils.substringAfterLast('/', path, path),
                                '?'
                        );
                        if (StringUtils.isNullOrBlank(base)) {
                            base = "downloaded.so";
                        }
                    }

                    // Directory parts are stripped for both separators, so ../x\lib.so is reduced
                    // to lib.so.
                    base = StringUtils.substringAfterLast('/', base, base);
                    base = StringUtils.substringAfterLast('\\', base, base);
                    String filenameWithExt = base;
                    // A .so suffix is appended when missing, so libfoo becomes libfoo.so.
                    if (!StartsWithKt.endsWith(base, ".so", true)) {
                        filenameWithExt = base + ".so";
                    }

                    // createFile stores the downloaded bytes in the work directory and returns the
                    // new source, whose path is used for list matching and for the import.
                    SoSource created = ApkScanner.createFile(workDir, filenameWithExt, downloaded);
                    String path2 = created.path;
                    Iterable iterable = elf3.sources;
                    java.util.Collection dest = new ArrayList();

                    // Any existing source with the same path is dropped before the new one is
                    // added and the list re-sorted, so a re-download replaces the entry instead of
                    // duplicating it.
                    for (Iterator iter = iterable.iterator(); iter.hasNext(); ) {
                        Object elem = iter.next();
                        if (!Objects2.areEqual(((SoSource) elem).path, path2)) {
                            dest.add(elem);
                        }
                    }

                    elf3.sources
                            = CollectionsKt.sortedWith(
                            CollectionsKt.plus(dest, created),
                            new SortKey(7)
                    );
                    // Selection and pending items are cleared once the list is rebuilt.
                    elf3.selection = EmptyItems.INSTANCE;
                    elf3.pending.clear();
                    path2.getClass();
                    // The import runs after the source list is updated, with force passed through
                    // unchanged.
                    JSONObject plan2
                            = ElfFile.runTool(
                            new SoImportTask(1, path2, elf3, this.force));
                    // The import result gains a download block with the URL, the saved path, the
                    // byte size and the first 16 characters of sha256Of.
                    plan2 = plan2.put(
                            "download",
                            HashCombiner.jsonOf("url", this.workspaceId, "savedAs", path2)
                                    .put("size", downloaded.length)
                                    .put("sha256_16", StringUtils.take(16, ElfFile.sha256Of(downloaded)))
                    );
                    return plan2;
                }
            }
        } catch (Throwable t) {
            // Every throwable from the modes, checked or not, is rethrown as is.
            throw sneakyThrow(t);
        }
    }

    // Rethrows checked exceptions without declaring them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The unchecked cast is erased, so the original throwable propagates; the RuntimeException
        // return type only lets callers write throw.
        throw (T) thrown;
    }

    /**
     * Argument order differs from field order: mode is last, and str, str2 and z become
     * workspaceId, fileName and force.
     */
    public SoEngineTask(ElfFile elfFile, String str, String str2, boolean z, int i) {
        this.mode = i;
        this.context = elfFile;
        this.workspaceId = str;
        this.fileName = str2;
        this.force = z;
    }
}
