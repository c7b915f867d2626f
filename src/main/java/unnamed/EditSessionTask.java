/*
 * Runs one operation on an edit session of a loaded binary, chosen by the kind passed at
 * construction, and returns a JSON result. Kinds 1 and 2 pass the target's bytes and architecture
 * to the Rizin native backend; 3 restores the session bytes from the workspace's original bytes; 4
 * checks recorded patches against the current bytes and diffs them with the original; 5 summarizes
 * patches, undone patches and snapshots; kind 0 resolves the target, and any kind outside 0 to 5
 * writes the summary to an audit file. All state comes from the shared ElfFile: its workspaces
 * map, parser, Android context, lock and cache.
 */
package unnamed;

import android.content.SharedPreferences;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public final class EditSessionTask implements Supplier2 {
    /**
     * Shared holder of the workspaces, the ELF parser, the Android context for preferences, the
     * session lock and the cache that the branches read and reset.
     */
    public final ElfFile context;
    /**
     * Selects the branch in compute: 0 to 5 each have their own case, and every other value falls
     * to the audit-persist default.
     */
    public final int kind;
    public final String workspaceId;
    public final String editSessionId;

    public EditSessionTask(int i, ElfFile elfFile, String str, String str2) {
        this.kind = i;
        this.context = elfFile;
        this.workspaceId = str;
        this.editSessionId = str2;
    }

    @Override
    public final Object compute() {
        // Lookup failures come back as error objects from ComposeHelpers.error; anything thrown
        // instead leaves through rethrow unchanged.
        try {
            String str = this.editSessionId;
            String str2 = this.workspaceId;
            ElfFile elfFile = this.context;
            switch (this.kind) {
                case 0:
                    // Kind 0 returns whatever target ClassRef.getBinaryOrWorkspace resolves for
                    // the workspace and session ids.
                    return ClassRef.getBinaryOrWorkspace(elfFile, str2, str);
                case 1:
                    byte[] targetBytes = ClassRef.getTargetBytes(elfFile, str2, str);
                    BinaryTarget target = ClassRef.getBinaryOrWorkspace(elfFile, str2, str);
                    // Reading RizinLoader.INSTANCE makes sure that class is initialised before the
                    // backend is queried.
                    RizinLoader.INSTANCE.getClass();
                    // With no backend for this ABI a RIZIN_UNAVAILABLE error is returned instead
                    // of calling native code.
                    if (!RizinBridge.backend.available()) {
                        return ComposeHelpers.error("RIZIN_UNAVAILABLE", "Rizin native backend not loaded for this ABI", null, null);
                    }
                    // The backend returns JSON text; it is parsed, tagged with the workspace id
                    // and architecture, and marked successful.
                    String cryptoJson = RizinBridge.backend.scanCrypto(targetBytes, target.architecture);
                    JSONObject cryptoResult = new JSONObject(cryptoJson).put("workspaceId", str2).put("architecture", target.architecture);
                    ComposeHelpers.markSuccess(cryptoResult);
                    return cryptoResult;
                case 2:
                    byte[] targetBytes2 = ClassRef.getTargetBytes(elfFile, str2, str);
                    BinaryTarget target2 = ClassRef.getBinaryOrWorkspace(elfFile, str2, str);
                    RizinLoader.INSTANCE.getClass();
                    if (!RizinBridge.backend.available()) {
                        return ComposeHelpers.error("RIZIN_UNAVAILABLE", "Rizin native backend not loaded for this ABI", null, null);
                    }
                    // Same flow as the crypto scan, but through the backend's analyze call.
                    String analysisJson = RizinBridge.backend.analyze(targetBytes2, target2.architecture);
                    JSONObject analyzeResult = new JSONObject(analysisJson).put("workspaceId", str2).put("architecture", target2.architecture);
                    ComposeHelpers.markSuccess(analyzeResult);
                    return analyzeResult;
                case 3:
                    // The workspace is looked up first, then the session inside it, and each
                    // missing one gets its own error code.
                    Workspace workspace = (Workspace) elfFile.workspaces.get(str2);
                    if (workspace == null) {
                        return ComposeHelpers.error("WORKSPACE_NOT_FOUND", "Workspace not found", null, null);
                    }
                    EditSession editSession = (EditSession) workspace.editSessions.get(str);
                    if (editSession == null) {
                        return ComposeHelpers.error("EDIT_SESSION_NOT_FOUND", "Edit session not found", null, null);
                    }
                    byte[] bArr = editSession.bytes;
                    List list = editSession.snapshots;
                    List list2 = editSession.undone;
                    List list3 = editSession.patches;
                    // Sizes are read before the lists are cleared so the reply can report how many
                    // entries were discarded.
                    int size = list3.size();
                    int size2 = list2.size();
                    int size3 = list.size();
                    // Overwrites the session buffer in place; bArr.length bytes are copied, so
                    // originalBytes must be at least that long or arraycopy throws.
                    System.arraycopy(workspace.originalBytes, 0, bArr, 0, bArr.length);
                    list3.clear();
                    list2.clear();
                    list.clear();
                    // Revision returns to 0, and the ElfFile-wide lock state and cache are reset
                    // only after the bytes are restored.
                    editSession.revision = 0;
                    elfFile.sessionLock.reset();
                    elfFile.cache.clear();
                    JSONObject resetResult = new JSONObject().put("reset", true).put("clearedPatches", size).put("clearedUndone", size2).put("clearedSnapshots", size3).put("newTargetVersion", ElfFile.sha256Hex(bArr));
                    ComposeHelpers.markSuccess(resetResult);
                    return resetResult;
                case 4:
                    Workspace workspace2 = (Workspace) elfFile.workspaces.get(str2);
                    if (workspace2 == null) {
                        return ComposeHelpers.error("WORKSPACE_NOT_FOUND", "Workspace not found", null, null);
                    }
                    // The unpatched original is the baseline for the byte-range diff below.
                    byte[] bArr2 = workspace2.originalBytes;
                    EditSession editSession2 = (EditSession) workspace2.editSessions.get(str);
                    if (editSession2 == null) {
                        return ComposeHelpers.error("EDIT_SESSION_NOT_FOUND", "Edit session not found", null, null);
                    }
                    List list4 = editSession2.patches;
                    byte[] bArr3 = editSession2.bytes;
                    JSONArray jSONArray = new JSONArray();
                    JSONArray jSONArray2 = new JSONArray();
                    Object elfResult;
                    // A parse failure is wrapped rather than thrown, so a corrupt ELF yields an
                    // ELF_CORRUPTED report instead of an exception.
                    try {
                        elfResult = elfFile.parser.parse(bArr3);
                    } catch (Throwable th) {
                        elfResult = new ExceptionWrapper(th);
                    }
                    Throwable errorOf = ResultUtils.errorOf(elfResult);
                    if (errorOf == null) {
                        int size4 = list4.size();
                        // On first use the preference migration turns apkMcpAutoProbe off and sets
                        // apkAutoProbeDefaultMigrated so it runs only once.
                        SharedPreferences sharedPreferences = elfFile.context.getSharedPreferences("so_reverse_mcp", 0);
                        if (!sharedPreferences.getBoolean("apkAutoProbeDefaultMigrated", false)) {
                            HashCombiner.setBooleans(sharedPreferences, "apkMcpAutoProbe", false, "apkAutoProbeDefaultMigrated", true);
                        }
                        int i = 0;
                        int i2 = 0;
                        // editCheckDeep defaults to true; when it is off no per-patch entries are
                        // produced and the stale and empty counts stay 0.
                        if (sharedPreferences.getBoolean("editCheckDeep", true)) {
                            int i3 = 0;
                            int i4 = 0;
                            for (Object obj2 : list4) {
                                int i5 = i3 + 1;
                                // Guards the running index against int wrap-around after
                                // Integer.MAX_VALUE patches.
                                if (i3 < 0) {
                                    ArraysKt2.throwIndexOverflow();
                                    throw null;
                                }
                                Patch patch = (Patch) obj2;
                                String str3 = patch.newHex;
                                String patchKind = patch.kind;
                                int i6 = patch.fileOffset;
                                // A blank newHex is a hard failure, which alone makes the final
                                // status failed, and it is also counted for the summary warning.
                                if (StringUtils.isBlank(str3)) {
                                    i4++;
                                    jSONArray.put(JsonResponses.keyValue("code", "EMPTY_PATCH").put("message", "Patch #" + i3 + " (" + patchKind + ") at " + i6 + " has empty newHex — claimed but never written").put("index", i3).put("kind", patchKind).put("fileOffset", i6));
                                } else {
                                    Object actual;
                                    try {
                                        // The token count after dropping blanks decides how many
                                        // bytes to read back from the session buffer.
                                        Iterable bitmapCopy = StringUtils.split(patch.newHex, new char[]{' '});
                                        ArrayList arrayList = new ArrayList();
                                        Iterator it = bitmapCopy.iterator();
                                        while (it.hasNext()) {
                                            Object next = it.next();
                                            String str4 = (String) next;
                                            if (!StringUtils.isBlank(str4)) {
                                                arrayList.add(next);
                                            }
                                        }
                                        int size5 = arrayList.size();
                                        // Reads only when the whole span fits: with newHex "90 90"
                                        // at offset 16 and 100 session bytes, 2 tokens give 16 <=
                                        // 98, so bytes 16 and 17 are joined with spaces; a
                                        // negative or overrunning offset yields an empty string.
                                        actual = (i6 < 0 || i6 > bArr3.length - size5) ? "" : ArrayUtils.joinToString(ArrayUtils.copyOfRange(bArr3, i6, size5 + i6), " ", new ResourceDispatcher(25));
                                    } catch (Throwable th) {
                                        actual = new ExceptionWrapper(th);
                                    }
                                    // A failed read also becomes an empty string, which never
                                    // produces a warning.
                                    if (actual instanceof ExceptionWrapper) {
                                        actual = "";
                                    }
                                    String str5 = (String) actual;
                                    // The read-back text is compared with the raw newHex string
                                    // exactly, so only an identically spaced and formatted value
                                    // counts as unchanged; a mismatch is a STALE_PATCH warning,
                                    // not a failure.
                                    if (!StringUtils.isBlank(str5) && !str5.equals(str3)) {
                                        i++;
                                        jSONArray2.put(JsonResponses.keyValue("code", "STALE_PATCH").put("message", "Patch #" + i3 + " at " + ElfFile.formatOffset(i6) + " was overwritten by a later edit").put("index", i3).put("expected", str3).put("actual", str5));
                                    }
                                }
                                i3 = i5;
                            }
                            i2 = i4;
                        }
                        JSONArray jSONArray3 = new JSONArray();
                        // Bytes are compared only up to the shorter of the two lengths, so bytes
                        // past that point never form a range.
                        int length = bArr2.length;
                        int length2 = bArr3.length;
                        int i7 = 0;
                        int i8 = 0;
                        // Collect contiguous differing byte ranges, capped at 500 entries.
                        while (i7 < length && i7 < length2 && i8 < 500) {
                            // Example: original 00 11 22 33 against session 00 AA BB 33 gives one
                            // range at offset 1 with length 2, and scanning resumes at index 3.
                            if (bArr2[i7] != bArr3[i7]) {
                                int i9 = i7;
                                while (i9 < length && i9 < length2 && bArr2[i9] != bArr3[i9]) {
                                    i9++;
                                }
                                jSONArray3.put(new JSONObject().put("fileOffset", ElfFile.formatOffset(i7)).put("length", i9 - i7));
                                i8++;
                                i7 = i9;
                            } else {
                                i7++;
                            }
                        }
                        int length3 = jSONArray3.length();
                        // Claimed patches with no differing range give a NO_EFFECTIVE_CHANGES
                        // warning, checked only in deep mode.
                        if (sharedPreferences.getBoolean("editCheckDeep", true) && size4 > 0 && length3 == 0) {
                            jSONArray2.put(JsonResponses.keyValue("code", "NO_EFFECTIVE_CHANGES").put("message", "Session claims " + size4 + " patch(es) but zero effective byte ranges differ from the original SO"));
                        }
                        if (sharedPreferences.getBoolean("editCheckDeep", true) && i2 > 0) {
                            jSONArray2.put(JsonResponses.keyValue("code", "EMPTY_PATCHES_SUMMARY").put("message", i2 + " of " + size4 + " patch(es) have empty newHex (no-op writes)").put("emptyPatchCount", i2));
                        }
                        // Failures take precedence over warnings for the status; effectivePatches
                        // and diffRangeCount both hold the range count, so they stop at 500.
                        JSONObject checkResult = new JSONObject().put("status", jSONArray.length() > 0 ? "failed" : jSONArray2.length() > 0 ? "warning" : "ok").put("failures", jSONArray).put("warnings", jSONArray2).put("claimedPatches", size4).put("effectivePatches", length3).put("emptyPatches", i2).put("stalePatches", i).put("diffRangeCount", length3).put("targetVersion", ElfFile.sha256Hex(bArr3));
                        ComposeHelpers.markSuccess(checkResult);
                        return checkResult;
                    }
                    // The parse-failure report is still marked successful, carrying a single
                    // ELF_CORRUPTED failure and the claimed patch count with zero effective
                    // patches.
                    JSONObject failedStatus = JsonResponses.keyValue("status", "failed");
                    JSONArray jSONArray4 = new JSONArray();
                    String message = errorOf.getMessage();
                    JSONObject put = JsonResponses.keyValue("code", "ELF_CORRUPTED").put("message", message == null ? "ELF parse failed" : message);
                    jSONArray4.put(put);
                    JSONObject corruptedResult = failedStatus.put("failures", jSONArray4).put("warnings", new JSONArray()).put("claimedPatches", list4.size()).put("effectivePatches", 0);
                    ComposeHelpers.markSuccess(corruptedResult);
                    return corruptedResult;
                case 5:
                    Workspace workspace3 = (Workspace) elfFile.workspaces.get(str2);
                    if (workspace3 == null) {
                        return ComposeHelpers.error("WORKSPACE_NOT_FOUND", "Workspace not found", null, null);
                    }
                    EditSession editSession3 = (EditSession) workspace3.editSessions.get(str);
                    if (editSession3 == null) {
                        return ComposeHelpers.error("EDIT_SESSION_NOT_FOUND", "Edit session not found", null, null);
                    }
                    List list5 = editSession3.snapshots;
                    List list6 = editSession3.undone;
                    List list7 = editSession3.patches;
                    JSONArray jSONArray5 = new JSONArray();
                    int i10 = 0;
                    // Active patches are listed with their position and active true; the undone
                    // list below uses the same shape with active false.
                    for (Object obj3 : list7) {
                        int i11 = i10 + 1;
                        if (i10 < 0) {
                            ArraysKt2.throwIndexOverflow();
                            throw null;
                        }
                        jSONArray5.put(MiscUtils.toJson((Patch) obj3).put("index", i10).put("active", true));
                        i10 = i11;
                    }
                    JSONArray jSONArray6 = new JSONArray();
                    int i12 = 0;
                    for (Object obj4 : list6) {
                        int i13 = i12 + 1;
                        if (i12 < 0) {
                            ArraysKt2.throwIndexOverflow();
                            throw null;
                        }
                        jSONArray6.put(MiscUtils.toJson((Patch) obj4).put("index", i12).put("active", false));
                        i12 = i13;
                    }
                    JSONArray jSONArray7 = new JSONArray();
                    int i14 = 0;
                    for (Object obj5 : list5) {
                        int i15 = i14 + 1;
                        if (i14 < 0) {
                            ArraysKt2.throwIndexOverflow();
                            throw null;
                        }
                        Snapshot snapshot = (Snapshot) obj5;
                        // Snapshots are reported by their revision, hash, patch count and time,
                        // not as full patch lists.
                        jSONArray7.put(new JSONObject().put("index", i14).put("revision", snapshot.revision).put("sha256", snapshot.sha256).put("patchCount", snapshot.patchCount).put("timeMillis", snapshot.timeMillis));
                        i14 = i15;
                    }
                    JSONObject jSONObject = new JSONObject();
                    // LinkedHashMap keeps kinds in first-seen order, so patches of kinds x, y, x
                    // give {"x":2,"y":1}.
                    LinkedHashMap linkedHashMap = new LinkedHashMap();
                    for (Object obj6 : list7) {
                        String str6 = ((Patch) obj6).kind;
                        Object obj7 = linkedHashMap.get(str6);
                        if (obj7 == null) {
                            ArrayList arrayList2 = new ArrayList();
                            linkedHashMap.put(str6, arrayList2);
                            obj7 = arrayList2;
                        }
                        ((List) obj7).add(obj6);
                    }
                    Iterator it2 = linkedHashMap.entrySet().iterator();
                    while (it2.hasNext()) {
                        Map.Entry entry = (Map.Entry) it2.next();
                        jSONObject.put((String) entry.getKey(), ((List) entry.getValue()).size());
                    }
                    // currentTargetVersion is the SHA-256 hex of the session's current bytes.
                    JSONObject summary = HashCombiner.jsonOf("workspaceId", str2, "editSessionId", str).put("revision", editSession3.revision).put("activePatchCount", list7.size()).put("undonePatchCount", list6.size()).put("snapshotCount", list5.size()).put("patchesByKind", jSONObject).put("patches", jSONArray5).put("undonePatches", jSONArray6).put("snapshots", jSONArray7).put("currentTargetVersion", ElfFile.sha256Hex(editSession3.bytes));
                    ComposeHelpers.markSuccess(summary);
                    return summary;
                default:
                    // The default branch runs the same preference migration before reading
                    // auditPersist.
                    SharedPreferences sharedPreferences4 = elfFile.context.getSharedPreferences("so_reverse_mcp", 0);
                    if (!sharedPreferences4.getBoolean("apkAutoProbeDefaultMigrated", false)) {
                        HashCombiner.setBooleans(sharedPreferences4, "apkMcpAutoProbe", false, "apkAutoProbeDefaultMigrated", true);
                    }
                    // auditPersist defaults to true; when it is off nothing is looked up or
                    // written and persisted is false.
                    if (!sharedPreferences4.getBoolean("auditPersist", true)) {
                        JSONObject disabledResult = new JSONObject().put("persisted", false).put("reason", "auditPersist disabled");
                        ComposeHelpers.markSuccess(disabledResult);
                        return disabledResult;
                    }
                    Workspace workspace4 = (Workspace) elfFile.workspaces.get(str2);
                    if (workspace4 == null) {
                        return ComposeHelpers.error("WORKSPACE_NOT_FOUND", "Workspace not found", null, null);
                    }
                    EditSession editSession4 = (EditSession) workspace4.editSessions.get(str);
                    if (editSession4 == null) {
                        return ComposeHelpers.error("EDIT_SESSION_NOT_FOUND", "Edit session not found", null, null);
                    }
                    List list8 = editSession4.snapshots;
                    List list9 = editSession4.undone;
                    List list10 = editSession4.patches;
                    File auditDirectory = AuditStorage.getAuditDirectory(elfFile);
                    // Only audit files matched by AuditFileFilter for this session id are counted;
                    // a null listing is treated as no files.
                    File[] auditFilesForSession = auditDirectory.listFiles(new AuditFileFilter(0, str));
                    List auditFiles;
                    if (auditFilesForSession != null) {
                        auditFiles = ArrayUtils.toList(auditFilesForSession);
                    } else {
                        auditFiles = SharedEmptyList.INSTANCE;
                    }
                    // Drop the oldest audits so the new one stays within maxAudits.
                    if (auditFiles.size() >= sharedPreferences4.getInt("maxAudits", 100)) {
                        List sortedListOf = CollectionUtils.sortedWith(auditFiles, new KindComparator(5));
                        // Deletes size minus max plus one entries from the sorted list: with 103
                        // files and maxAudits 100, four go, leaving room for the new file to make
                        // 100.
                        Iterator it3 = CollectionUtils.take(auditFiles.size() - sharedPreferences4.getInt("maxAudits", 100) + 1, sortedListOf).iterator();
                        while (it3.hasNext()) {
                            ((File) it3.next()).delete();
                        }
                    }
                    long currentTimeMillis = System.currentTimeMillis();
                    // The file name joins the edit session id and the current epoch millis, the
                    // same value stored as persistedAt.
                    File file = new File(auditDirectory, str + "-" + currentTimeMillis + ".json");
                    // The audit record holds the source path, the hash of the original bytes, the
                    // revision, the counts and the current bytes' hash, then the three lists
                    // below.
                    JSONObject put2 = HashCombiner.jsonOf("workspaceId", str2, "editSessionId", str).put("sourcePath", workspace4.source.path).put("sourceSha256", ElfFile.sha256Hex(workspace4.originalBytes)).put("persistedAt", currentTimeMillis).put("revision", editSession4.revision).put("activePatchCount", list10.size()).put("undonePatchCount", list9.size()).put("snapshotCount", list8.size()).put("currentTargetVersion", ElfFile.sha256Hex(editSession4.bytes));
                    ArrayList arrayList3 = new ArrayList(CollectionUtils2.collectionSizeOrDefault(10, list10));
                    int i16 = 0;
                    for (Object obj9 : list10) {
                        int i17 = i16 + 1;
                        if (i16 < 0) {
                            ArraysKt2.throwIndexOverflow();
                            throw null;
                        }
                        arrayList3.add(MiscUtils.toJson((Patch) obj9).put("index", i16).put("active", true));
                        i16 = i17;
                    }
                    JSONObject put3 = put2.put("patches", ComposeHelpers.toJsonArray(arrayList3));
                    ArrayList arrayList4 = new ArrayList(CollectionUtils2.collectionSizeOrDefault(10, list9));
                    int i18 = 0;
                    for (Object obj10 : list9) {
                        int i19 = i18 + 1;
                        if (i18 < 0) {
                            ArraysKt2.throwIndexOverflow();
                            throw null;
                        }
                        arrayList4.add(MiscUtils.toJson((Patch) obj10).put("index", i18).put("active", false));
                        i18 = i19;
                    }
                    JSONObject put4 = put3.put("undonePatches", ComposeHelpers.toJsonArray(arrayList4));
                    ArrayList arrayList5 = new ArrayList(CollectionUtils2.collectionSizeOrDefault(10, list8));
                    int i20 = 0;
                    for (Object obj11 : list8) {
                        int i21 = i20 + 1;
                        if (i20 < 0) {
                            ArraysKt2.throwIndexOverflow();
                            throw null;
                        }
                        Snapshot snapshot2 = (Snapshot) obj11;
                        arrayList5.add(new JSONObject().put("index", i20).put("revision", snapshot2.revision).put("sha256", snapshot2.sha256).put("patchCount", snapshot2.patchCount).put("timeMillis", snapshot2.timeMillis));
                        i20 = i21;
                    }
                    // The whole record is serialized with two-space indentation before being
                    // written.
                    String jSONObject3 = put4.put("snapshots", ComposeHelpers.toJsonArray(arrayList5)).toString(2);
                    FileUtils2.writeText(file, jSONObject3);
                    // size is read from the file after writing, so it reflects the bytes on disk.
                    JSONObject persistResult = new JSONObject().put("persisted", true).put("path", file.getAbsolutePath()).put("size", file.length()).put("persistedAt", currentTimeMillis);
                    ComposeHelpers.markSuccess(persistResult);
                    return persistResult;
            }
        } catch (Throwable undeclared) {
            // Any Throwable, checked or not, propagates as-is rather than wrapped.
            throw rethrow(undeclared);
        }
    }

    // Rethrows checked exceptions without declaring them.
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
