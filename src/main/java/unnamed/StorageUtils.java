/*
 * Maps a storage-access tree URI to a filesystem path, and decodes UTF-8 multi-byte sequences into
 * UTF-16 chars. treeUriToPath picks a rule from the tree document ID prefix and falls back to the
 * URI text. The decode helpers check continuation bytes with isNotTrailingByte and call
 * Logger3.fail on invalid input. Otherwise they write one or two chars into out, starting at
 * outIdx.
 */
package unnamed;

import android.net.Uri;
import android.provider.DocumentsContract;

public abstract class StorageUtils {

    /**
     * Decodes the tree document ID from SAF into an absolute filesystem path.
     *
     * Mapping rules:
     * - primary:xxx  → /storage/emulated/0/xxx
     * - home:xxx     → /storage/emulated/0/Documents/xxx
     * - volumeId:yyy → /storage/<volumeId>/yyy
     * - unknown      → raw URI string
     */
    public static String treeUriToPath(Uri treeUri) {
        Object treeDocumentId;
        try {
            treeDocumentId = DocumentsContract.getTreeDocumentId(treeUri);
        } catch (Throwable throwable) {
            treeDocumentId = new ExceptionWrapper(throwable);
        }
        // Any exception from getTreeDocumentId becomes a null ID and then an empty string, which
        // finds no ':' and ends in the URI-string fallback.
        String treeId = (String) (treeDocumentId instanceof ExceptionWrapper ? null : treeDocumentId);

        if (treeId == null) {
            treeId = "";
        }

        if (StartsWithKt.startsWithPrefix(treeId, "primary:", false)) {
            // e.g. "primary:DCIM" gives /storage/emulated/0/DCIM, while "primary:" alone leaves a
            // blank path and gives the bare root.
            String path = StringHelpers.replacePrefix(treeId, "primary:", treeId);
            path = StringHelpers.trimChar(path, '/');
            return StringHelpers.isBlank(path) ? "/storage/emulated/0" : "/storage/emulated/0/".concat(path);
        }

        if (StartsWithKt.startsWithPrefix(treeId, "home:", false)) {
            String path = StringHelpers.replacePrefix(treeId, "home:", treeId);
            path = StringHelpers.trimChar(path, '/');
            return StringHelpers.isBlank(path) ? "/storage/emulated/0/Documents" : "/storage/emulated/0/Documents/".concat(path);
        }

        String volumeId, relativePath;
        // Volume and relative path are split at the first ':'; e.g. "card:Music/x" gives
        // /storage/card/Music/x and "card:" gives /storage/card. An ID without ':' leaves volumeId
        // empty and falls through to the URI string.
        int index = StringHelpers.indexOfChar(treeId, ':', 0, 6);
        volumeId = index == -1 ? "" : treeId.substring(0, index);

        index = StringHelpers.indexOfChar(treeId, ':', 0, 6);
        relativePath = index != -1 ? treeId.substring(index + 1, treeId.length()) : "";
        relativePath = StringHelpers.trimChar(relativePath, '/');

        if (!StringHelpers.isBlank(volumeId)) {
            return StringHelpers.isBlank(relativePath) ? "/storage/".concat(volumeId) : StringConcat.join("/storage/", volumeId, "/", relativePath);
        }

        String result = treeUri.toString();
        return result;
    }

    public static void decodeUtf8FourBytes(byte b1, byte b2, byte b3, byte b4, char[] out, int outIdx) {
        // Rejects bad continuation bytes and, through the shifted sum, lead and second-byte pairs
        // out of range; e.g. F0 80 (overlong) and F4 90 (above U+10FFFF) fail, while F0 90 and F4
        // 8F pass.
        if (StorageUtils.isNotTrailingByte(b2) || (b2 + 112 + (b1 << 28)) >> 30 != 0 || StorageUtils.isNotTrailingByte(b3) || StorageUtils.isNotTrailingByte(b4)) {
            Logger3.fail("Invalid UTF-8");
        } else {
            // Only the low 3 bits of b1 count; out needs room for two chars, at outIdx and outIdx
            // + 1.
            int codePoint = (b1 & 7) << 18 | (b2 & 63) << 12 | (b3 & 63) << 6 | (b4 & 63);
            // 55232 is 0xD800 minus the 0x40 offset, which folds in the 0x10000 subtraction; e.g.
            // U+10000 gives 0xD800 and then 0xDC00.
            out[outIdx] = (char) (55232 + (codePoint >>> 10));
            out[outIdx + 1] = (char) (56320 + (codePoint & 1023));
        }
    }

    public static void decodeUtf8ThreeBytes(byte b1, byte b2, byte b3, char[] out, int outIdx) {
        // E0 needs a second byte of at least A0 (lower values are overlong), and ED must stay
        // below A0 so that no surrogate in U+D800–DFFF is produced.
        if (StorageUtils.isNotTrailingByte(b2) || ((b1 == -32 && b2 < -96) || ((b1 == -19 && b2 >= -96) || StorageUtils.isNotTrailingByte(b3)))) {
            Logger3.fail("Invalid UTF-8");
        } else {
            out[outIdx] = (char) ((b1 & 15) << 12 | (b2 & 63) << 6 | (b3 & 63));
        }
    }

    public static void decodeUtf8TwoBytes(byte b1, byte b2, char[] out, int outIdx) {
        // As signed bytes, everything below C2 is below -62, so C0, C1 and the continuation range
        // are refused as lead bytes.
        if (b1 < -62) {
            Logger3.fail("Invalid UTF-8: Illegal leading byte in 2 bytes utf");
        } else if (StorageUtils.isNotTrailingByte(b2)) {
            Logger3.fail("Invalid UTF-8: Illegal trailing byte in 2 bytes utf");
        } else {
            out[outIdx] = (char) ((b1 & 31) << 6 | (b2 & 63));
        }
    }

    public static boolean isNotTrailingByte(byte b) {
        // Continuation bytes 0x80–0xBF are -128 to -65 as signed bytes, so anything above -65 is
        // not one; e.g. 0x41 returns true.
        return b > -65;
    }
}
