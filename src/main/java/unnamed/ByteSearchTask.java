/*
 * Runs a byte-pattern search over a workspace binary, first through the Rizin native backend, then
 * by scanning the bytes in Java when the native call reports an error with no hits. The task
 * stores its inputs, and get does all the work: it loads the byte buffer and parsed ELF and calls
 * the native search. It then enriches each native hit with a hex address, file offset and section.
 * The fallback parses the pattern into bytes with wildcards, scans the chosen range and maps each
 * match back to a virtual address. Results come back as success-marked JSON objects or as error
 * objects.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public final class ByteSearchTask implements Supplier2 {
    public final ElfFile workspace;
    public final String workspaceId;
    public final String fileName;
    public final String pattern;
    /**
     * The native search receives these offsets as given; the fallback treats values of 0 or less
     * as the buffer's start and end.
     */
    public final long startOffset;
    public final long endOffset;

    /**
     * The constructor only stores inputs; each get call repeats the full read and search.
     */
    public ByteSearchTask(ElfFile elfFile, String workspaceId, String fileName, String pattern, long startOffset, long endOffset) {
        this.workspace = elfFile;
        this.workspaceId = workspaceId;
        this.fileName = fileName;
        this.pattern = pattern;
        this.startOffset = startOffset;
        this.endOffset = endOffset;
    }

    @Override
    public final Object get() {
        try {
            ElfFile elfFile = this.workspace;
            String workspaceId = this.workspaceId;
            String fileName = this.fileName;
            String pattern = this.pattern;
            long startOffset = this.startOffset;
            long endOffset = this.endOffset;
            // This buffer is what both the native search and the Java fallback scan; parsedElf
            // supplies the architecture, sections and segments.
            byte[] editBytes = AnalysisUtils.readEditBytes(elfFile, workspaceId, fileName);
            ParsedElf parsedElf = AnalysisUtils.getBinaryOrWorkspace(elfFile, workspaceId, fileName);
            // Touch the holder so the backend is initialized before use
            RizinBackendHolder.INSTANCE.getClass();
            // When the backend is missing, an error object is returned directly and no fallback
            // scan runs.
            if (!RizinNativeBridge.nativeBackend.available()) {
                return ComposeHelpers.createErrorObject("RIZIN_UNAVAILABLE", "Rizin native backend not loaded for this ABI", null, null);
            }
            // The native result is a JSON string; its fields are kept, and workspaceId, pattern
            // and architecture are added on top.
            String nativeResult = RizinNativeBridge.nativeBackend.searchBytes(editBytes, parsedElf.architecture, pattern, startOffset, endOffset);
            JSONObject jSONObject = new JSONObject(nativeResult).put("workspaceId", workspaceId).put("pattern", pattern)
                    .put("architecture", parsedElf.architecture);
            JSONArray hits = jSONObject.optJSONArray("hits");
            if (hits == null) {
                hits = new JSONArray();
            }
            int length = hits.length();
            for (int i = 0; i < length; i++) {
                JSONObject hit = hits.optJSONObject(i);
                if (hit != null) {
                    // A hit without a non-negative addr is left as the backend returned it.
                    long addr = hit.optLong("addr", -1L);
                    if (addr >= 0L) {
                        hit.put("hexAddr", ElfFile.formatHex(addr));
                        // addr is treated as a virtual address; fileOffset and the section fields
                        // are added only when it maps to a file offset, and sectionOffset is that
                        // offset minus the section's file offset.
                        Long resolveVirtualAddress = AnalysisUtils.resolveVirtualAddress(elfFile, parsedElf, addr);
                        if (resolveVirtualAddress != null) {
                            hit.put("fileOffset", ElfFile.formatHex(resolveVirtualAddress.longValue()));
                            SectionHeader findSectionByRange = AnalysisUtils.findSectionByRange(elfFile, parsedElf, resolveVirtualAddress);
                            if (findSectionByRange != null) {
                                hit.put("section", findSectionByRange.name);
                                hit.put("sectionOffset", ElfFile.formatHex(resolveVirtualAddress.longValue() - findSectionByRange.fileOffset));
                            }
                        }
                    }
                }
            }
            // Any native hits, or an empty result without an error, count as a rizin success; only
            // an error with no hits reaches the fallback.
            if (hits.length() > 0) {
                jSONObject.put("backend", "rizin");
                ComposeHelpers.markSuccess(jSONObject);
                return jSONObject;
            } else if (!jSONObject.has("error")) {
                jSONObject.put("backend", "rizin");
                ComposeHelpers.markSuccess(jSONObject);
                return jSONObject;
            } else {
                // Native search failed: parse the pattern and scan the file bytes directly
                String trimmed = StringUtils.trimToBuilder(pattern).toString();
                // Splits on whitespace and commas and drops blanks, so "de ad ?? ef" gives four
                // tokens and "deadbeef" gives one.
                Iterable split = new Regex("[\\s,]+").split(trimmed, 0);
                ArrayList tokens = new ArrayList();
                for (Object next : split) {
                    if (!StringUtils.isBlank((String) next)) {
                        tokens.add(next);
                    }
                }
                List bytePattern = null;
                if (!tokens.isEmpty()) {
                    // Several tokens, or a single token containing '?', are read as one hex byte
                    // each; a lone token without '?' is read as packed hex pairs.
                    if (tokens.size() != 1 || StringUtils.containsChar((CharSequence) tokens.get(0), '?')) {
                        ArrayList parsedBytes = new ArrayList(CollectionUtils2.collectionSizeOrDefault(10, tokens));
                        Iterator it = tokens.iterator();
                        while (true) {
                            if (!it.hasNext()) {
                                bytePattern = parsedBytes;
                                break;
                            }
                            String token = (String) it.next();
                            Byte b;
                            // '?' and '??' become null entries, which the scan treats as matching
                            // any byte.
                            if (Objects2.areEqual(token, "??") || Objects2.areEqual(token, "?")) {
                                b = null;
                            } else {
                                Integer num = StartsWithKt.parseIntOrNull(16, token);
                                if (num == null) {
                                    // A non-hex token, or a value outside 0..255 such as "1ff"
                                    // (511), stops parsing and leaves bytePattern null, so the
                                    // fallback finds nothing.
                                    break;
                                }
                                int value = num.intValue();
                                if (value < 0 || value >= 256) {
                                    num = null;
                                }
                                if (num == null) {
                                    break;
                                }
                                // Values from 128 to 255 wrap to negative bytes, which matches how
                                // the signed entries of editBytes compare.
                                b = Byte.valueOf((byte) num.intValue());
                            }
                            parsedBytes.add(b);
                        }
                    } else {
                        String token = (String) tokens.get(0);
                        // An odd-length token, or one with a non-hex character, leaves bytePattern
                        // null.
                        if (token.length() % 2 == 0) {
                            boolean allHex = true;
                            for (int i = 0; i < token.length(); i++) {
                                char charAt = token.charAt(i);
                                if (!(Character.isDigit(charAt) || 'a' <= charAt && charAt < 'g' || 'A' <= charAt && charAt < 'G')) {
                                    allHex = false;
                                    break;
                                }
                            }
                            if (allHex) {
                                // Splits into two-character pairs: "deadbeef" gives de, ad, be,
                                // ef.
                                ArrayList chunkPairs = StringUtils.chunkPairs(token);
                                ArrayList pairBytes = new ArrayList(CollectionUtils2.collectionSizeOrDefault(10, chunkPairs));
                                Iterator it2 = chunkPairs.iterator();
                                while (it2.hasNext()) {
                                    String pair = (String) it2.next();
                                    Arrays2.checkRadix(16);
                                    pairBytes.add(Byte.valueOf((byte) Integer.parseInt(pair, 16)));
                                }
                                bytePattern = pairBytes;
                            }
                        }
                    }
                }
                JSONArray collection;
                // An unparsable pattern yields an empty hit list, which then goes through the
                // error check below.
                if (bytePattern == null) {
                    collection = new JSONArray();
                } else {
                    int start;
                    // A positive start is first tried as a virtual address; if it does not
                    // resolve, it is used as a file offset clamped to the buffer.
                    if (startOffset > 0L) {
                        Long resolvedStart = AnalysisUtils.resolveVirtualAddress(elfFile, parsedElf, startOffset);
                        start = resolvedStart != null ? (int) resolvedStart.longValue() : UtilsKt.coerceInInt((int) startOffset, 0, editBytes.length);
                    } else {
                        start = 0;
                    }
                    int end;
                    if (endOffset > 0L) {
                        Long resolvedEnd = AnalysisUtils.resolveVirtualAddress(elfFile, parsedElf, endOffset);
                        end = resolvedEnd != null ? (int) resolvedEnd.longValue() : UtilsKt.coerceInInt((int) endOffset, 0, editBytes.length);
                    } else {
                        end = editBytes.length;
                    }
                    // Clamping keeps 0 <= position <= limit <= length, so an end before the start
                    // gives an empty range.
                    int position = UtilsKt.coerceInInt(start, 0, editBytes.length);
                    int limit = UtilsKt.coerceInInt(end, position, editBytes.length);
                    collection = new JSONArray();
                    // The bound keeps every pattern index below limit: with limit 10 and a 4-byte
                    // pattern, the last position tried is 6. The scan also stops after 5000 hits.
                    while (position <= limit - bytePattern.size() && collection.length() < 5000) {
                        IntRange indices = ArraysKt2.getIndices(bytePattern);
                        boolean matches = true;
                        if (!(indices instanceof Collection) || !((Collection) indices).isEmpty()) {
                            IntIterator it3 = (IntIterator) indices.iterator();
                            while (it3.hasNext) {
                                int index = it3.nextInt();
                                // null entries are wildcards
                                Byte expected = (Byte) bytePattern.get(index);
                                if (expected != null && editBytes[index + position] != expected.byteValue()) {
                                    matches = false;
                                    break;
                                }
                            }
                        }
                        if (!matches) {
                            position++;
                            continue;
                        }
                        long offset = position;
                        // The virtual address comes from the section holding the offset, else from
                        // the first segment of type 1 (PT_LOAD in ELF) containing it, else it is
                        // null.
                        SectionHeader findSectionByRange = AnalysisUtils.findSectionByRange(elfFile, parsedElf, offset);
                        Long virtualAddress;
                        if (findSectionByRange == null) {
                            ProgramSegment loadSegment = null;
                            for (Object next3 : parsedElf.segments) {
                                ProgramSegment programSegment = (ProgramSegment) next3;
                                if (programSegment.type == 1L) {
                                    long segmentOffset = programSegment.fileOffset;
                                    if (segmentOffset <= offset && offset < segmentOffset + programSegment.size) {
                                        loadSegment = programSegment;
                                        break;
                                    }
                                }
                            }
                            if (loadSegment != null) {
                                // A segment at file offset 0x1000 mapped at 0x401000 turns a hit
                                // at 0x1234 into va 0x401234.
                                virtualAddress = Long.valueOf(offset - loadSegment.fileOffset + loadSegment.virtualAddress);
                            } else {
                                virtualAddress = null;
                            }
                        } else {
                            virtualAddress = Long.valueOf(offset - findSectionByRange.fileOffset + findSectionByRange.virtualAddress);
                        }
                        JSONObject put = new JSONObject().put("fileOffset", ElfFile.formatHex(offset))
                                .put("va", virtualAddress != null ? ElfFile.formatHex(virtualAddress.longValue()) : JSONObject.NULL);
                        // section is an empty string when no section holds the offset; length
                        // counts wildcard bytes too.
                        SectionHeader hitSection = AnalysisUtils.findSectionByRange(elfFile, parsedElf, offset);
                        collection.put(put.put("section", hitSection != null ? hitSection.name : "").put("length", bytePattern.size()));
                        // Advances past the whole match, so hits never overlap: pattern aa aa over
                        // aa aa aa reports only offset 0.
                        int step = bytePattern.size();
                        if (step < 1) {
                            step = 1;
                        }
                        position += step;
                    }
                }
                // If the native search failed and the fallback also found nothing, the native
                // error is returned with the pattern and the full native payload.
                if (jSONObject.has("error") && collection.length() == 0) {
                    String error = jSONObject.optString("error", "Rizin byte search failed");
                    return ComposeHelpers.createDetailedError("RIZIN_SEARCH_FAILED", error, "pattern", pattern,
                            new KeyValuePair("payload", jSONObject));
                }
                // Fallback hits replace the native result; nativeHitCount is 0 because this branch
                // runs only when the native hit list is empty.
                JSONObject fallback = new JSONObject().put("hits", collection).put("workspaceId", workspaceId).put("pattern", pattern)
                        .put("architecture", parsedElf.architecture).put("backend", "file-fallback").put("nativeHitCount", 0)
                        .put("nativeError", jSONObject.optString("error", ""));
                ComposeHelpers.markSuccess(fallback);
                return fallback;
            }
        } catch (Throwable thrown) {
            // Rethrows any failure unchanged, checked exceptions included, without wrapping it.
            throw sneakyThrow(thrown);
        }
    }

    /**
     * The unchecked cast to T lets a checked Throwable leave a method that has no throws clause;
     * the return type only lets callers write throw.
     */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
