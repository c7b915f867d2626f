/*
 * Runs one LIEF-backed edit of an ELF image that is held in an edit session, and reports the
 * outcome as JSON. Kind 0 adds an exported function, named by the payload, at vaddr; any other
 * kind writes the payload bytes at vaddr. Both paths read the current bytes for the session key
 * and tag, call the native engine, and treat identical output as failure. On success they store
 * the new bytes under a fresh random id in the editor's session for that key. Expected failures
 * come back as JSON error objects, while thrown exceptions, checked ones included, propagate
 * unchecked.
 */
package unnamed;

import com.welverex.mcp.engine.LiefEngine;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

import org.json.JSONObject;

public final class LiefEditTask implements Supplier2 {
    /**
     * Selects the operation in compute: 0 adds an export, and any other value patches an address.
     */
    public final int kind;
    public final ElfEditor editor;
    public final String sessionKey;
    public final String sessionTag;
    public final long vaddr;
    /**
     * A String function name for kind 0 and a byte array patch otherwise; a payload of the wrong
     * type fails with ClassCastException in compute.
     */
    public final Serializable payload;

    public LiefEditTask(ElfEditor editor, String sessionKey, String sessionTag, long vaddr, Serializable payload, int kind) {
        this.kind = kind;
        this.editor = editor;
        this.sessionKey = sessionKey;
        this.sessionTag = sessionTag;
        this.vaddr = vaddr;
        this.payload = payload;
    }

    @Override
    public final Object compute() {
        try {
            int kind = this.kind;
            Serializable payload = this.payload;
            long vaddr = this.vaddr;
            String sessionTag = this.sessionTag;
            String sessionKey = this.sessionKey;
            ElfEditor editor = this.editor;
            switch (kind) {
                case 0: {
                    String name = (String) payload;
                    LiefEngine engine = editor.engine;
                    JSONObject object;
                    // Checked first, so no session bytes are read when the native backend is not
                    // loaded.
                    if (!engine.available()) {
                        object = JsonResults.error("LIEF_UNAVAILABLE", "LIEF native backend not loaded for this ABI", null,
                                null);
                    } else {
                        byte[] before = EditSessions.readBytes(editor, sessionKey, sessionTag);
                        byte[] after = engine.addExportedFunction(before, vaddr, name);
                        // Output that is byte-for-byte equal to the input is taken to mean the
                        // engine refused the change.
                        if (Arrays.equals(after, before)) {
                            object = JsonResults.error("LIEF_MUTATION_FAILED",
                                    "LIEF add_exported_function returned unchanged bytes", "name", name);
                        } else {
                            // The rebuilt bytes are parsed again to confirm that a symbol exists
                            // with both the requested name and the requested address.
                            List symbols = engine.parse(after).symbols;
                            search: {
                                // A null or empty symbol list, or no symbol that matches, leads to
                                // the postcondition error below, and nothing is stored in the
                                // session.
                                if (symbols != null && !symbols.isEmpty()) {
                                    Iterator iterator = symbols.iterator();
                                    ElfSymbol symbol;
                                    do {
                                        if (!iterator.hasNext()) {
                                            break search;
                                        }
                                        symbol = (ElfSymbol) iterator.next();
                                    } while (!symbol.name.equals(name) || symbol.address != vaddr);
                                    // The sym- prefix plus a random UUID gives each stored edit
                                    // its own id within the session map.
                                    String sessionId = "sym-" + UUID.randomUUID();
                                    EditSessions.session(editor, sessionKey).edits.put(sessionId, new EditBuffer(sessionId, after));
                                    // The reply carries the new session id, the address formatted
                                    // by ElfEditor.hex, the name, and the sizes before and after.
                                    object = new JSONObject().put("editSessionId", sessionId).put("addr", ElfEditor.hex(vaddr))
                                            .put("name", name).put("sizeBefore", before.length)
                                            .put("sizeAfter", after.length);
                                    object.getClass();
                                    JsonResults.finish(object);
                                    return object;
                                }
                            }
                            object = JsonResults.error("LIEF_POSTCONDITION_FAILED",
                                    "Exported function was not present after LIEF rebuild", "name", name);
                        }
                    }
                    return object;
                }
                default: {
                    byte[] patch = (byte[]) payload;
                    JSONObject object;
                    if (!editor.engine.available()) {
                        object = JsonResults.error("LIEF_UNAVAILABLE", "LIEF native backend not loaded for this ABI", null,
                                null);
                    } else {
                        byte[] before = EditSessions.readBytes(editor, sessionKey, sessionTag);
                        byte[] after = editor.engine.patchAddress(before, vaddr, patch);
                        // The message names one possible cause, but any unchanged result lands
                        // here.
                        if (Arrays.equals(after, before)) {
                            object = JsonResults.error("PATCH_FAILED",
                                    "LIEF patch_address returned unchanged bytes (VA may not map to a loadable segment)",
                                    null, null);
                        } else {
                            String sessionId = "patch-" + UUID.randomUUID();
                            // The bytes are stored only after the change is confirmed, so a failed
                            // patch leaves the session untouched.
                            EditSessions.session(editor, sessionKey).edits.put(sessionId, new EditBuffer(sessionId, after));
                            object = new JSONObject().put("editSessionId", sessionId).put("va", ElfEditor.hex(vaddr))
                                    .put("patchSize", patch.length).put("sizeBefore", before.length)
                                    .put("sizeAfter", after.length);
                            object.getClass();
                            JsonResults.finish(object);
                        }
                    }
                    return object;
                }
            }
        } catch (Throwable thrown) {
            // rethrow lets checked exceptions escape compute without being wrapped.
            throw rethrow(thrown);
        }
    }

    // Rethrows checked exceptions (such as JSONException) without declaring them.
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
