/*
 * Bundles three deferred actions behind one Supplier2, where invoke() picks a branch by mode and
 * casts seven untyped fields back to the types that branch expects. Mode 0 starts a model-list
 * sync unless one is already loading. Mode 1 writes one session's edited bytes to a single output
 * file and answers with JSON. Mode 2 writes those same bytes to several named outputs, up to a
 * stored variant limit. Every other mode, including the 3 set by its constructor, starts a tunnel
 * through the running MCP server. Modes 1 and 2 read their defaults from the so_reverse_mcp shared
 * preferences, and both pass successful responses through ComposeHelpers.markSuccess.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.Toast;

import java.io.File;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public final class BuildSoToolHandler implements Supplier2 {
    /**
     * Chooses the branch in invoke(). The two typed constructors fix it at 0 and 3, and the
     * generic constructor passes it through for 1 and 2. Any value other than 0, 1 or 2 reaches
     * the default branch.
     */
    public final int mode;
    /**
     * The same slots hold different types in each mode, and invoke() casts them according to mode.
     * Pairing a mode with the wrong constructor therefore fails only when invoke() runs, with a
     * ClassCastException.
     */
    public final Object first;
    public final Object second;
    public final Object third;
    public final Object sixth;
    public final Object fourth;
    public final Object fifth;
    public final Object extra;

    /**
     * Mode 0 setup. The provider goes into extra, host into sixth and models into fifth, which is
     * the exact layout case 0 casts back.
     */
    public BuildSoToolHandler(LocaleStrings strings, ResultProvider scope, MutableValue loading, MutableValue status, ModelProvider provider, Context4 host, MutableValue models) {
        this.mode = 0;
        this.first = strings;
        this.second = scope;
        this.third = loading;
        this.fourth = status;
        this.extra = provider;
        this.sixth = host;
        this.fifth = models;
    }

    /**
     * Mode 3 setup. The Android context goes into extra, state into fourth and status into fifth,
     * which is the layout the default branch reads.
     */
    public BuildSoToolHandler(Context context, LocaleStrings strings, ResultProvider scope, MutableValue selection, Context4 host, MutableValue state, MutableValue status) {
        this.mode = 3;
        this.extra = context;
        this.first = strings;
        this.second = scope;
        this.third = selection;
        this.sixth = host;
        this.fourth = state;
        this.fifth = status;
    }

    /**
     * Used for modes 1 and 2, whose layouts differ. In mode 1, first is the ElfFile and second
     * through fifth are workspace id, session id, strategy and output name. In mode 2, first is
     * the outputs array, second is the ElfFile, and third through fifth are workspace id, session
     * id and strategy.
     */
    public BuildSoToolHandler(Object first, Object second, String third, String fourth, String fifth, Boolean extra, Boolean sixth, int mode) {
        this.mode = mode;
        this.first = first;
        this.second = second;
        this.third = third;
        this.fourth = fourth;
        this.fifth = fifth;
        this.extra = extra;
        this.sixth = sixth;
    }

    @Override // unnamed.Supplier2
    public final Object invoke() {
        // Every throwable, checked ones included, leaves unchanged through rethrow, so invoke()
        // needs no throws clause.
        try {
            int selector = this.mode;
            // Modes 1 and 2 replace this default only when the requested strategy is exactly
            // "overwrite".
            String conflictStrategy = "rename";
            UnitValue unitValue = UnitValue.INSTANCE;
            Object fifth = this.fifth;
            Object fourth = this.fourth;
            Object sixth = this.sixth;
            Object third = this.third;
            Object second = this.second;
            Object first = this.first;
            Object extra = this.extra;
            switch (selector) {
                case 0: {
                    LocaleStrings localeStrings = (LocaleStrings) first;
                    ResultProvider resultProvider = (ResultProvider) second;
                    MutableValue loading = (MutableValue) third;
                    MutableValue status = (MutableValue) fourth;
                    ModelProvider modelProvider = (ModelProvider) extra;
                    Context4 host = (Context4) sixth;
                    MutableValue models = (MutableValue) fifth;
                    // Re-entry guard: while loading is true, a repeat call does nothing. The flag
                    // is set before the launch, and the coroutine receives that same flag together
                    // with status and models.
                    if (!((Boolean) loading.getValue()).booleanValue()) {
                        loading.setValue(Boolean.TRUE);
                        status.setValue(localeStrings.useChinese ? "正在拉取模型列表…" : "Fetching models…");
                        CoroutineLauncher.launch(resultProvider, null, null, new ModelSyncCoroutine(modelProvider, host, loading, localeStrings, models, status, null), 3);
                    }
                    return unitValue;
                }
                case 1: {
                    ElfFile elfFile = (ElfFile) first;
                    String workspaceId = (String) second;
                    String sessionId = (String) third;
                    String requestedStrategy = (String) fourth;
                    String outputName = (String) fifth;
                    Boolean writeReport = (Boolean) extra;
                    Boolean copyToWorkDir = (Boolean) sixth;
                    // The bytes are read once and reused for the file write, the work-dir copy
                    // task and the checksums.
                    byte[] bytes = AnalysisUtils.readEditBytes(elfFile, workspaceId, sessionId);
                    SharedPreferences sharedPreferences = elfFile.context.getSharedPreferences("so_reverse_mcp", 0);
                    // One-time migration: the first call forces apkMcpAutoProbe to false and sets
                    // a marker, so later calls skip this step.
                    if (!sharedPreferences.getBoolean("apkAutoProbeDefaultMigrated", false)) {
                        HashCombiner.putBooleans(sharedPreferences, "apkMcpAutoProbe", false, "apkAutoProbeDefaultMigrated", true);
                    }
                    // A blank strategy falls back to the stored outputConflictStrategy, and to
                    // "rename" if that lookup returns null.
                    if (StringUtils.isBlank(requestedStrategy)) {
                        requestedStrategy = sharedPreferences.getString("outputConflictStrategy", "rename");
                        if (requestedStrategy == null) {
                            requestedStrategy = "rename";
                        }
                    }
                    // The comparison is exact and case-sensitive. For example, "Overwrite" or
                    // "skip" leaves the strategy as "rename".
                    if (requestedStrategy.equals("overwrite")) {
                        conflictStrategy = "overwrite";
                    }
                    // A blank outputName becomes patched.so, and resolveOutputFile picks the final
                    // file under the chosen strategy.
                    File outputFile = AppHelpers.resolveOutputFile(elfFile, StringUtils.isBlank(outputName) ? "patched.so" : outputName, conflictStrategy);
                    FileUtils2.writeBytes(bytes, outputFile);
                    // The edit session is needed only for the patch report. A missing workspace,
                    // sessions map or session gives null, which suppresses the report.
                    Workspace workspace = (Workspace) elfFile.workspaces.get(workspaceId);
                    Map sessions;
                    EditSession edit;
                    if (workspace != null && (sessions = workspace.sessions) != null) {
                        edit = (EditSession) sessions.get(sessionId);
                    } else {
                        edit = null;
                    }
                    // A report is written only when a session exists and writeReport is true. When
                    // writeReport is null, the writePatchReport preference decides instead,
                    // defaulting to true.
                    File reportFile = (edit == null || !(writeReport != null ? writeReport.booleanValue() : sharedPreferences.getBoolean("writePatchReport", true))) ? null : PatchReports.write(elfFile, workspaceId, edit, outputFile);
                    Object logger = Log2.INSTANCE;
                    Log2.log("I", "Built " + outputFile.getAbsolutePath());
                    // An explicit copyToWorkDir wins. Null falls back to the buildCopyToWorkDir
                    // preference, which defaults to false.
                    boolean writeToWorkDir = copyToWorkDir != null ? copyToWorkDir.booleanValue() : sharedPreferences.getBoolean("buildCopyToWorkDir", false);
                    // The returned status object supplies the path, ok and message values read
                    // when the response is assembled below.
                    JSONObject workDirCopy = AppHelpers.copyWorkDirectory(new WorkDirCopyTask(elfFile, outputFile, bytes, 0), writeToWorkDir);
                    JSONObject result = new JSONObject().put("outputPath", outputFile.getAbsolutePath());
                    // A null report path is swapped for JSONObject.NULL, because org.json's put
                    // with a null value removes the key instead of recording it.
                    Object absolutePath = reportFile != null ? reportFile.getAbsolutePath() : null;
                    if (absolutePath == null) {
                        absolutePath = JSONObject.NULL;
                    }
                    JSONObject withReport = result.put("reportPath", absolutePath);
                    // The copy path gets the same NULL substitution, so the key is always present
                    // in the response.
                    Object copyPath = workDirCopy.opt("path");
                    if (copyPath == null) {
                        copyPath = JSONObject.NULL;
                    }
                    // A warning appears only when a copy was requested and its status lacks
                    // ok=true, so a skipped copy never warns. The size is read back from the
                    // written file, while the checksums come from the in-memory bytes.
                    JSONObject response = withReport.put("workDirCopyPath", copyPath).put("workDirCopy", workDirCopy).put("writeToWorkDir", writeToWorkDir).put("warnings", (writeToWorkDir && !workDirCopy.optBoolean("ok")) ? new JSONArray().put("workDirCopy failed: " + workDirCopy.optString("message")) : new JSONArray()).put("conflictStrategy", conflictStrategy).put("size", outputFile.length()).put("checksums", ElfFile.checksums(bytes)).put("openHint", "Pass outputPath to so_open, or call build_so (action=list) to enumerate built files.");
                    ComposeHelpers.markSuccess(response);
                    return response;
                }
                case 2: {
                    JSONArray outputs = (JSONArray) first;
                    ElfFile elfFile = (ElfFile) second;
                    String workspaceId = (String) third;
                    String sessionId = (String) fourth;
                    String requestedStrategy = (String) fifth;
                    Boolean writeToWorkDirDefault = (Boolean) extra;
                    Boolean writeReportDefault = (Boolean) sixth;
                    // An empty array is rejected before any preference, file or byte is touched,
                    // and the error comes back as an object rather than an exception.
                    if (outputs.length() == 0) {
                        JSONObject error = ComposeHelpers.createErrorObject("INVALID_ARGUMENT", "outputs array must not be empty", "outputs", outputs);
                        return error;
                    }
                    SharedPreferences sharedPreferences = elfFile.context.getSharedPreferences("so_reverse_mcp", 0);
                    if (!sharedPreferences.getBoolean("apkAutoProbeDefaultMigrated", false)) {
                        HashCombiner.putBooleans(sharedPreferences, "apkMcpAutoProbe", false, "apkAutoProbeDefaultMigrated", true);
                    }
                    // The limit comes from defaultBuildVariants, default 8. For example, nine
                    // outputs under the default return TOO_MANY_VARIANTS before any bytes are
                    // read.
                    int maxVariants = sharedPreferences.getInt("defaultBuildVariants", 8);
                    if (outputs.length() > maxVariants) {
                        JSONObject error = ComposeHelpers.createErrorObject("TOO_MANY_VARIANTS", TextJoiner.join(outputs.length(), sharedPreferences.getInt("defaultBuildVariants", 8), "outputs length ", " exceeds defaultBuildVariants "), "outputs", Integer.valueOf(outputs.length()));
                        return error;
                    }
                    // The bytes are read only after validation passes. Every variant writes these
                    // identical bytes, so only names and flags differ between outputs.
                    byte[] bytes = AnalysisUtils.readEditBytes(elfFile, workspaceId, sessionId);
                    if (StringUtils.isBlank(requestedStrategy)) {
                        requestedStrategy = sharedPreferences.getString("outputConflictStrategy", "rename");
                        if (requestedStrategy == null) {
                            requestedStrategy = "rename";
                        }
                    }
                    if (requestedStrategy.equals("overwrite")) {
                        conflictStrategy = "overwrite";
                    }
                    Workspace workspace = (Workspace) elfFile.workspaces.get(workspaceId);
                    Map sessions;
                    EditSession edit;
                    if (workspace != null && (sessions = workspace.sessions) != null) {
                        edit = (EditSession) sessions.get(sessionId);
                    } else {
                        edit = null;
                    }
                    JSONArray results = new JSONArray();
                    int length = outputs.length();
                    for (int index = 0; index < length; index++) {
                        // An entry that is not an object yields null but still produces an output,
                        // built entirely from defaults.
                        JSONObject output = outputs.optJSONObject(index);
                        String outputName = output != null ? output.optString("outputName") : null;
                        // optString returns an empty string for a missing key, so the blank check
                        // catches absent names. Such names are built by formatIndexed from the
                        // index, "patched_" and ".so".
                        if (outputName == null || StringUtils.isBlank(outputName)) {
                            outputName = HashCombiner.formatIndexed(index, "patched_", ".so");
                        }
                        boolean writeToWorkDir = output != null ? output.optBoolean("writeToWorkDir", writeToWorkDirDefault) : writeToWorkDirDefault;
                        // The key's presence is checked first because optBoolean would read a
                        // missing key as false. Entries without the key use writeReportDefault
                        // instead.
                        boolean writeReport = (output != null && output.has("writePatchReport")) ? output.optBoolean("writePatchReport") : writeReportDefault.booleanValue();
                        // Each variant resolves its own file under the shared conflict strategy.
                        File outputFile = AppHelpers.resolveOutputFile(elfFile, outputName, conflictStrategy);
                        FileUtils2.writeBytes(bytes, outputFile);
                        File reportFile = (edit == null || !writeReport) ? null : PatchReports.write(elfFile, workspaceId, edit, outputFile);
                        JSONObject workDirCopy = AppHelpers.copyWorkDirectory(new WorkDirCopyTask(elfFile, outputFile, bytes, 1), writeToWorkDir);
                        JSONObject entry = new JSONObject().put("index", index).put("outputName", outputName).put("outputPath", outputFile.getAbsolutePath());
                        Object absolutePath = reportFile != null ? reportFile.getAbsolutePath() : null;
                        if (absolutePath == null) {
                            absolutePath = JSONObject.NULL;
                        }
                        JSONObject withReport = entry.put("reportPath", absolutePath);
                        Object copyPath = workDirCopy.opt("path");
                        // Each entry records its own size, copy status and warnings, using the
                        // same warning rule as mode 1.
                        results.put(withReport.put("workDirCopyPath", copyPath == null ? JSONObject.NULL : copyPath).put("workDirCopy", workDirCopy).put("writeToWorkDir", writeToWorkDir).put("warnings", (writeToWorkDir && !workDirCopy.optBoolean("ok")) ? new JSONArray().put("workDirCopy failed: " + workDirCopy.optString("message")) : new JSONArray()).put("size", outputFile.length()).put("checksums", ElfFile.checksums(bytes)));
                    }
                    // outputCount counts the written entries. The top-level checksums equal each
                    // entry's checksums, since all variants share the same bytes.
                    JSONObject response = new JSONObject().put("outputs", results).put("outputCount", results.length()).put("conflictStrategy", conflictStrategy).put("checksums", ElfFile.checksums(bytes)).put("openHint", "Pass any outputPath to so_open, or call build_so (action=list) to enumerate built files.");
                    ComposeHelpers.markSuccess(response);
                    return response;
                }
                default: {
                    Context context = (Context) extra;
                    boolean useChinese = ((LocaleStrings) first).useChinese;
                    ResultProvider resultProvider = (ResultProvider) second;
                    ReadableValue selection = (MutableValue) third;
                    Context4 host = (Context4) sixth;
                    MutableValue state = (MutableValue) fourth;
                    MutableValue status = (MutableValue) fifth;
                    // Only the exact selection "named" chooses TunnelMode.NAMED. Every other
                    // selection uses TunnelMode.QUICK.
                    TunnelMode type = Objects2.equal((String) selection.getValue(), "named") ? TunnelMode.NAMED : TunnelMode.QUICK;
                    McpServer state2 = Dialogs.getServer(context);
                    TunnelService mode = state2 != null ? state2.getTunnelService() : null;
                    // Without a running server or its tunnel service, the user gets a short toast
                    // and nothing is launched.
                    if (mode == null) {
                        Toast.makeText(context, useChinese ? "请先启动 MCP 服务器总开关" : "Turn on the MCP server master switch first", 0).show();
                    } else {
                        // The confirmation toast is shown right after the launch call; it does not
                        // wait for the tunnel to come up.
                        CoroutineLauncher.launch(resultProvider, null, null, new ModelSyncCoroutine(context, mode, host, type, state, status, null), 3);
                        Toast.makeText(context, useChinese ? "隧道启动中…" : "Starting tunnel…", 0).show();
                    }
                    return unitValue;
                }
            }
        } catch (Throwable th) {
            throw rethrow(th);
        }
    }

    // Rethrows a checked throwable without declaring it.
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The unchecked cast makes the compiler treat the throwable as T, so checked exceptions
        // pass through. The RuntimeException return type lets callers write "throw rethrow(...)".
        throw (T) thrown;
    }
}
