package unnamed;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.Region;
import android.os.Build;
import android.os.Trace;
import android.util.Log;
import android.view.KeyEvent;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.math.BigInteger;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.security.DigestException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.cert.Certificate;
import java.security.cert.CertificateEncodingException;
import java.security.cert.X509Certificate;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class AnalysisUtils {
    public static StateBox sharedState;
    public static final float defaultWidth;
    public static final float defaultHeight;
    public static ServiceLocator cachedState;
    /**
     * Value of Trace.TRACE_TAG_APP, read by reflection in isTraceEnabled on devices below API 29
     * and passed to isTagEnabled on each later call.
     */
    public static long traceTagApp;
    /**
     * Cached reflective handle to Trace.isTagEnabled(long); while it is null, isTraceEnabled
     * repeats the field and method lookup, so a failed lookup is retried on the next call.
     */
    public static Method isTagEnabledMethod;
    public static final byte[] apkSigBlockMagic;
    /**
     * Three digest kinds in a fixed order set by the static block: chunked SHA-512 first, then
     * verity chunked SHA-256, then chunked SHA-256.
     */
    public static final DigestAlgorithm[] digestAlgorithms;
    public static final Object lock;
    /**
     * 10 by 10 rectangle at the origin; addUncoveredNode records it for a node whose parent is
     * missing or not placed, so such nodes still get non-empty bounds.
     */
    public static final FloatRect defaultRect;
    public static final byte[] dexMagic;

    static {
        defaultWidth = 24.0F;
        defaultHeight = 24.0F;
        apkSigBlockMagic = new byte[]{65, 80, 75, 32, 83, 105, 103, 32, 66, 108, 111, 99, 107, 32, 52, 50};
        // The two locals only reorder assignment; the stored array ends up as SHA-512, verity,
        // SHA-256 regardless of the order the locals are read.
        DigestAlgorithm[] algorithms = new DigestAlgorithm[3];
        DigestAlgorithm verity = DigestAlgorithm.VERITY_CHUNKED_SHA256;
        DigestAlgorithm sha256 = DigestAlgorithm.CHUNKED_SHA256;
        algorithms[0] = DigestAlgorithm.CHUNKED_SHA512;
        algorithms[1] = verity;
        algorithms[2] = sha256;
        digestAlgorithms = algorithms;
        lock = new Object();
        defaultRect = new FloatRect(0.0F, 0.0F, 10.0F, 10.0F);
        dexMagic = new byte[]{100, 101, 120, 10};
    }

    /**
     * Builds one buffer where each input array is preceded by its length as a 4-byte little-endian
     * int. The first pass sizes the buffer as the sum of length plus 4 per element, the second
     * fills it. Example: {[1,2],[3]} gives 6 + 5 = 11 bytes: 02 00 00 00 01 02 01 00 00 00 03. An
     * empty outer array yields an empty result; a null element throws NullPointerException in the
     * sizing pass.
     */
    public static byte[] concatenateLengthPrefixed(byte[][] arrays) {
        int totalSize = 0;
        for (byte[] element : arrays) {
            totalSize += element.length + 4;
        }
        ByteBuffer allocate = ByteBuffer.allocate(totalSize);
        // The byte order has to be set before the first putInt, otherwise the length prefixes
        // would be written big-endian, which is ByteBuffer's default.
        allocate.order(ByteOrder.LITTLE_ENDIAN);
        for (byte[] element : arrays) {
            allocate.putInt(element.length);
            allocate.put(element);
        }
        // allocate() backs the buffer with an array of exactly totalSize bytes, so array() returns
        // the full result without trimming.
        return allocate.array();
    }

    /**
     * Recomputes each required content digest over the data before the signing block, the central
     * directory and a copy of the EOCD, then compares it with every signature record of every
     * signer. A matching digest is stored in the signer's digests map; a mismatch adds a
     * version-specific error to the signer and stores nothing. Verity digests also require
     * 4096-byte alignment of the signing block's start and size. An empty required set only
     * reports "No content digests found" and checks nothing.
     */
    public static void verifyContentDigests(DataSource beforeSigningBlock, DataSource centralDirectory,
                                            ByteBuffer eocd, HashSet requiredAlgorithms,
                                            SigningBlock signingBlock)
            throws IOException, NoSuchAlgorithmException {
        Log3 executor = Callback3.LOGGER;
        if (!requiredAlgorithms.isEmpty()) {
            // Copies the EOCD into a fresh little-endian buffer and then restores the caller's
            // position, so the caller's buffer ends up unchanged while the copy can be edited.
            ByteBuffer eocdCopy = ByteBuffer.allocate(eocd.remaining());
            int originalPosition = eocd.position();
            eocdCopy.order(ByteOrder.LITTLE_ENDIAN);
            eocdCopy.put(eocd);
            ((Buffer) eocdCopy).flip();
            ((Buffer) eocd).position(originalPosition);
            // The copy's offset field is set to the size of the data before the signing block, and
            // the digests are computed over this edited copy rather than the bytes as stored.
            ApkBuffers.setOffset(eocdCopy, beforeSigningBlock.size());
            HashMap computedDigests;
            try {
                computedDigests = computeDigests(executor, requiredAlgorithms, beforeSigningBlock, centralDirectory,
                        new BufferSource(eocdCopy, true));
                if (computedDigests.containsKey(DigestAlgorithm.VERITY_CHUNKED_SHA256)) {
                    // The signing block must start on a 4096-byte page; for example a prefix of
                    // 8192 bytes passes while 8190 throws.
                    if (beforeSigningBlock.size() % 4096L != 0L) {
                        throw new RuntimeException("APK Signing Block is not aligned on 4k boundary: "
                                + beforeSigningBlock.size());
                    }
                    ApkBuffers.requireLittleEndian(eocd);
                    // Reads the unsigned 32-bit value 16 bytes past the EOCD position; masking
                    // with 0xffffffffL keeps values at or above 2^31 positive. Subtracting the
                    // prefix size gives the signing block length: a field of 12288 with a prefix
                    // of 8192 yields 4096, which passes the page check below.
                    long blockSize = (eocd.getInt(eocd.position() + 16) & 0xffffffffL) - beforeSigningBlock.size();
                    if (blockSize % 4096L != 0L) {
                        throw new RuntimeException("APK Signing Block size is not multiple of page size: " + blockSize);
                    }
                }
            } catch (DigestException e) {
                Log3.reportError("Failed to compute content digests", e);
                return;
            }
            // Set equality means any requested algorithm that computeDigests did not produce, or
            // any extra one it did produce, aborts verification with a RuntimeException.
            if (!requiredAlgorithms.equals(computedDigests.keySet())) {
                throw new RuntimeException("Mismatch between sets of requested and computed content digests . Requested: "
                        + requiredAlgorithms + ", computed: " + computedDigests.keySet());
            }
            for (SignerBlock signer : (ArrayList<SignerBlock>) signingBlock.signers) {
                for (SignatureRecord record : (ArrayList<SignatureRecord>) signer.records) {
                    // Records whose id maps to no known signature algorithm are skipped silently,
                    // as are records whose digest kind was not requested.
                    SignatureAlgorithm algorithm = SignatureAlgorithm.fromId(record.id);
                    if (algorithm == null) {
                        continue;
                    }
                    DigestAlgorithm digestAlgorithm = algorithm.digestAlgorithm;
                    if (!requiredAlgorithms.contains(digestAlgorithm)) {
                        continue;
                    }
                    byte[] expected = record.bytes;
                    byte[] digest = (byte[]) computedDigests.get(digestAlgorithm);
                    // Only signing block versions 2 and 3 produce an error entry; for any other
                    // version a mismatch is skipped without a message, and in all cases the
                    // mismatching digest is not stored.
                    if (!Arrays.equals(expected, digest)) {
                        int version = signingBlock.version;
                        if (version == 2) {
                            Object[] args = {digestAlgorithm, SignerUtils.toHex(expected), SignerUtils.toHex(digest)};
                            signer.addError(MessageType.V2_SIG_APK_DIGEST_DID_NOT_VERIFY, args);
                            continue;
                        }
                        if (version == 3) {
                            Object[] args = {digestAlgorithm, SignerUtils.toHex(expected), SignerUtils.toHex(digest)};
                            signer.addError(MessageType.V3_SIG_APK_DIGEST_DID_NOT_VERIFY, args);
                        }
                        continue;
                    }
                    signer.digests.put(digestAlgorithm, digest);
                }
            }
            return;
        }
        Logger3.reportError("No content digests found");
    }

    /**
     * Returns the DER encoding of each certificate in list order; the list is presized to the
     * input count. An encoding failure propagates as CertificateEncodingException and no partial
     * list is returned.
     */
    public static ArrayList encodeCertificates(List certs) throws CertificateEncodingException {
        ArrayList encodedCerts = new ArrayList<>(certs.size());
        for (X509Certificate certificate : (List<X509Certificate>) certs) {
            encodedCerts.add(certificate.getEncoded());
        }
        return encodedCerts;
    }

    /**
     * Looks the id up in the ElfFile's workspaces map and throws IllegalStateException naming the
     * id when it is absent; readEditBytes and getBinaryOrWorkspace rely on this to fail before
     * touching edit sessions.
     */
    public static final Workspace getWorkspace(ElfFile elfFile, String workspaceId) {
        Workspace workspace = (Workspace) elfFile.workspaces.get(workspaceId);
        if (workspace == null) {
            throw new IllegalStateException("Workspace not found: ".concat(workspaceId));
        }
        return workspace;
    }

    /**
     * Returns an X.509 SubjectPublicKeyInfo encoding of the key. The key's own encoding is used
     * directly when its format is "X.509", except that RSA keys (matched by name or by the RSA OID
     * string) must first parse as RsaPublicKeyInfo. Otherwise KeyFactory is asked for an
     * X509EncodedKeySpec. Any checked exception is rethrown through sneakyThrow without being
     * wrapped.
     */
    public static byte[] encodePublicKey(PublicKey publicKey) {
        try {
            boolean isX509 = "X.509".equals(publicKey.getFormat());
            byte[] encodedPublicKey = null;
            x509: {
                if (isX509) {
                    byte[] encoded = publicKey.getEncoded();
                    String keyAlgorithm = publicKey.getAlgorithm();
                    if ("RSA".equals(keyAlgorithm) || "1.2.840.113549.1.1.1".equals(keyAlgorithm)) {
                        try {
                            if (false) {
                                throw (ApkFormatException) null;
                            }
                            // A null parse result leaves encodedPublicKey unset, so the KeyFactory
                            // route below re-encodes the key instead of using the original bytes.
                            if (BerParser.parse(ByteBuffer.wrap(encoded), RsaPublicKeyInfo.class) == null) {
                                break x509;
                            }
                        } catch (DecodeException | ApkFormatException e) {
                            System.out.println("Caught a exception encoding the public key: " + e);
                            e.printStackTrace();
                            break x509;
                        }
                    }
                    encodedPublicKey = encoded;
                }
            }
            if (encodedPublicKey == null) {
                try {
                    // Reached when the format is not X.509 or the RSA parse check failed; an
                    // InvalidKeySpecException from the factory is converted into an
                    // InvalidKeyException that keeps it as the cause.
                    encodedPublicKey = KeyFactory.getInstance(publicKey.getAlgorithm())
                            .getKeySpec(publicKey, X509EncodedKeySpec.class).getEncoded();
                } catch (InvalidKeySpecException e) {
                    throw new InvalidKeyException("Failed to obtain X.509 encoded form of public key " + publicKey
                            + " of class " + publicKey.getClass().getName(), e);
                }
            }
            // Guards against a factory or key that produced no bytes, so callers never receive a
            // null or zero-length encoding.
            if (encodedPublicKey == null || encodedPublicKey.length == 0) {
                throw new InvalidKeyException("Failed to obtain X.509 encoded form of public key " + publicKey
                        + " of class " + publicKey.getClass().getName());
            }
            return encodedPublicKey;
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Returns the positive process ids for a name, in the order first seen and without duplicates
     * thanks to the LinkedHashSet. It first runs pidof and splits its output on whitespace; only
     * when that yields no ids does it fall back to listing every process with ps and keeping the
     * first column of lines that contain the name. Both commands get the timeout argument 10, and
     * errors go to /dev/null so only stdout is parsed.
     */
    public static List findPids(String processName) {
        // Escape single quotes so the name stays one shell word inside '...'
        String quotedName = String.valueOf(processName).replace("'", "'\\''");
        CommandResult result = SystemUtils.runCommand(10L, "pidof '" + quotedName + "' 2>/dev/null");
        LinkedHashSet pids = new LinkedHashSet<>();
        String out = result.stdout;
        Iterator tokens = new RegexWrapper("\\s+").split(out, 0).iterator();
        while (tokens.hasNext()) {
            // Tokens that fail to parse give null and are skipped, and zero or negative values are
            // dropped, so empty tokens from leading whitespace do not add entries.
            Number number = StartsWithKt.parseInt(StringUtils.trim((String) tokens.next()).toString());
            if (number != null) {
                int pid = number.intValue();
                if (pid > 0) {
                    pids.add(pid);
                }
            }
        }
        if (pids.isEmpty()) {
            // grep matches the name anywhere in the line, so any process whose listing contains it
            // as a substring contributes its pid; a header line is excluded only because its first
            // token does not parse as a number.
            Iterator lines = StringUtils.lines(SystemUtils.runCommand(10L,
                    "ps -A -o PID,NAME 2>/dev/null | grep '" + quotedName + "'").stdout).iterator();
            while (lines.hasNext()) {
                String cleanLine = StringUtils.trim((String) lines.next()).toString();
                String firstToken = (String) CollectionUtils.firstOrNull(new RegexWrapper("\\s+").split(cleanLine, 0));
                if (firstToken != null) {
                    Number number = StartsWithKt.parseIntRadix(10, firstToken);
                    if (number != null) {
                        int pid = number.intValue();
                        if (pid > 0) {
                            pids.add(pid);
                        }
                    }
                }
            }
        }
        return CollectionUtils.toList(pids);
    }

    /**
     * Delegates to SignerUtils.locateSection and converts a SectionException into an
     * ElfReadException that carries only the message, not the original exception as its cause.
     */
    public static SectionBlock readSection(DataSource input, ReadOptions options, int offset)
            throws IOException, ElfReadException {
        try {
            return SignerUtils.locateSection(input, options, offset);
        } catch (SectionException e) {
            throw new ElfReadException(e.getMessage());
        }
    }

    /**
     * Renders the ELF section flag bits 1, 2 and 4 (write, alloc, execute) as W, A and X, always
     * in that order; other bits are ignored. Example: flags 6 gives "AX", and 0 gives an empty
     * string.
     */
    public static final String sectionFlagsString(ElfFile elfFile, long flags) {
        StringBuilder sb = new StringBuilder();
        if ((1L & flags) != 0L) {
            sb.append('W');
        }
        if ((2L & flags) != 0L) {
            sb.append('A');
        }
        if ((flags & 4L) != 0L) {
            sb.append('X');
        }
        return sb.toString();
    }

    /**
     * Builds a space-terminated modifier list from access flag bits. The bits common to all kinds
     * are read first, then kindIndex chooses how the ambiguous bits are read: 32 means super for
     * kind 0 and synchronized for kind 2, 64 means volatile for kind 1 and bridge for kind 2, 128
     * means transient for kind 1 and varargs for kind 2. Example: flags 0x29 with kind 2 gives
     * "public static synchronized ". Any other kind index adds only the shared modifiers and
     * synthetic.
     */
    public static String modifierString(int flags, int kindCode) {
        StringBuilder sb = new StringBuilder();
        if (hasFlag(flags, 1)) sb.append("public ");
        if (hasFlag(flags, 2)) sb.append("private ");
        if (hasFlag(flags, 4)) sb.append("protected ");
        if (hasFlag(flags, 8)) sb.append("static ");
        if (hasFlag(flags, 16)) sb.append("final ");
        if (hasFlag(flags, 1024)) sb.append("abstract ");
        if (hasFlag(flags, 256)) sb.append("native ");

        // The index from kindIndex selects the switch branch; an index other than 0, 1 or 2
        // matches no case, so none of the kind-specific bits are printed.
        int kind = TextHelpers.kindIndex(kindCode);
        switch (kind) {
            case 0: {
                if (hasFlag(flags, 32768)) sb.append("module ");
                if (hasFlag(flags, 2048)) sb.append("strict ");
                if (hasFlag(flags, 32)) sb.append("super ");
                if (hasFlag(flags, 16384)) sb.append("enum ");
                if (hasFlag(flags, 262144)) sb.append("data ");
                break;
            }
            case 1: {
                if (hasFlag(flags, 64)) sb.append("volatile ");
                if (hasFlag(flags, 128)) sb.append("transient ");
                break;
            }
            case 2: {
                if (hasFlag(flags, 32)) sb.append("synchronized ");
                if (hasFlag(flags, 64)) sb.append("bridge ");
                if (hasFlag(flags, 128)) sb.append("varargs ");
                break;
            }
        }

        if (hasFlag(flags, 4096)) sb.append("synthetic ");
        return sb.toString();
    }

    /**
     * Chooses how many bytes to read for a symbol. A positive declared size is returned as is,
     * without clamping to the file. Otherwise the distance to the next address produced by the
     * symbol sequence is used, clamped to the bytes left in the file. Failing that, the distance
     * from fileOffset to the end of the containing section, or else to the end of the file, is
     * used, capped at 65536 bytes.
     */
    public static final int computeReadSizeForSymbol(ElfFile elfFile, ParsedElf elf, ElfSymbol symbol, int fileOffset,
                                                     int fileLength) {
        int size = (int) symbol.size;
        Integer symbolSize = size;
        if (size <= 0) {
            symbolSize = null;
        }
        if (symbolSize != null) {
            return symbolSize;
        }
        // Clears bit 0 of the symbol value before every comparison, so an odd value such as 0x1001
        // is measured from 0x1000.
        long symbolVa = symbol.value & ~1L;
        // Static and dynamic symbols are joined and passed through the LineFilter and
        // IndexedSequence01 stages; the first value they yield relative to symbolVa becomes the
        // candidate boundary.
        ArrayList symbols = CollectionUtils.plus(elf.staticSymbols, elf.dynamicSymbols);
        Sequence01 sequence = new Sequence01(1, symbols);
        LineFilter filter = new LineFilter(19);
        FilteredIterable filtered = new FilteredIterable(sequence, true, filter);
        LineFilter mapper = new LineFilter(20);
        MappedSequence addresses = new MappedSequence(filtered, mapper);
        IndexedSequence01 afterSymbol = new IndexedSequence01(symbolVa, 7);
        Number nextAddr = (Long) CollectionUtils2.firstOrNull(new FilteredIterable(addresses, true, afterSymbol));
        Integer boundedBySymbol;
        if (nextAddr != null) {
            // The long difference is cast to int; a zero or negative distance is discarded so that
            // the section and file bounds are used instead.
            int distance = (int) (nextAddr.longValue() - symbolVa);
            boundedBySymbol = distance;
            if (distance <= 0) {
                boundedBySymbol = null;
            }
        } else {
            boundedBySymbol = null;
        }
        if (boundedBySymbol != null) {
            int bounded = boundedBySymbol;
            // Example: a boundary 300 bytes away with fileLength 1000 and fileOffset 900 returns
            // 100, the bytes actually left in the file.
            int available = fileLength - fileOffset;
            if (bounded > available) {
                return available;
            }
            return bounded;
        }
        Integer boundedBySection = null;
        SectionHeader section = findSectionForAddress(elfFile, elf, symbolVa);
        if (section != null) {
            // Uses the section's file offset plus size minus fileOffset: a section at offset
            // 0x1000 of size 0x200 read from 0x1100 gives 0x100 bytes. A result of zero or below
            // falls back to the file end.
            int distance = (int) (section.offset + section.size - fileOffset);
            if (distance > 0) {
                boundedBySection = distance;
            }
        }
        int readSize;
        if (boundedBySection != null) {
            readSize = boundedBySection;
        } else {
            readSize = fileLength - fileOffset;
        }
        // The 64 KiB cap applies only to the section and file fallbacks; the symbol-bounded result
        // above was already returned without it.
        if (readSize > 65536) {
            return 65536;
        }
        return readSize;
    }

    /**
     * Same bounding as computeReadSizeForSymbol but for a bare address: there is no declared size
     * to use and bit 0 is not cleared. The next-symbol distance is clamped to the bytes left in
     * the file; otherwise the section end or file end is used, capped at 65536.
     */
    public static final int computeReadSizeForAddress(ElfFile elfFile, ParsedElf elf, long address, int fileOffset,
                                                      int fileLength) {
        ArrayList symbols = CollectionUtils.plus(elf.staticSymbols, elf.dynamicSymbols);
        Sequence01 sequence = new Sequence01(1, symbols);
        LineFilter filter = new LineFilter(17);
        FilteredIterable filtered = new FilteredIterable(sequence, true, filter);
        LineFilter mapper = new LineFilter(18);
        MappedSequence addresses = new MappedSequence(filtered, mapper);
        IndexedSequence01 afterAddress = new IndexedSequence01(address, 6);
        Number nextAddr = (Long) CollectionUtils2.firstOrNull(new FilteredIterable(addresses, true, afterAddress));
        Integer boundedBySection = null;
        Integer boundedBySymbol;
        if (nextAddr != null) {
            int distance = (int) (nextAddr.longValue() - address);
            boundedBySymbol = distance;
            if (distance <= 0) {
                boundedBySymbol = null;
            }
        } else {
            boundedBySymbol = null;
        }
        if (boundedBySymbol != null) {
            int bounded = boundedBySymbol;
            int available = fileLength - fileOffset;
            if (bounded > available) {
                return available;
            }
            return bounded;
        }
        SectionHeader section = findSectionForAddress(elfFile, elf, address);
        if (section != null) {
            int distance = (int) (section.offset + section.size - fileOffset);
            if (distance > 0) {
                boundedBySection = distance;
            }
        }
        int readSize;
        if (boundedBySection != null) {
            readSize = boundedBySection;
        } else {
            readSize = fileLength - fileOffset;
        }
        if (readSize > 65536) {
            return 65536;
        }
        return readSize;
    }

    /**
     * Classifies a symbol by checking, in this order: imported flag gives import_symbol; a
     * containing section named .plt or a name starting with sym.imp. gives plt_stub; an arm64
     * symbol of size 1 to 4 gives export_thunk; anything else is real_function. Example: an arm64
     * symbol of size 4 outside .plt is export_thunk, while size 0 or 8 is real_function.
     */
    public static final String classifySymbol(ElfFile elfFile, ParsedElf elf, ElfSymbol symbol) {
        SectionHeader section = findSectionForAddress(elfFile, elf, symbol.value & ~1L);
        if (symbol.isImported) {
            return "import_symbol";
        }
        if (!Objects2.areEqual(section != null ? section.name : null, ".plt")
                && !StartsWithKt.startsWith(symbol.name, "sym.imp.", false)) {
            long actualSize = symbol.size;
            if (1L <= actualSize && actualSize < 5L && elf.arch.equals("arm64")) {
                return "export_thunk";
            }
            return "real_function";
        }
        return "plt_stub";
    }

    /**
     * Encodes a signature container with one signer identified by the issuer name and serial
     * number of the first certificate. Every certificate in the list is embedded as DER in the
     * content, a single digest algorithm and a single signer entry are listed, and the content is
     * DER-encoded once on its own and again inside the outer block. An empty certificate list
     * throws IndexOutOfBoundsException at get(0).
     */
    public static byte[] buildSignerBlock(byte[] signature, List certificates, AlgorithmId digestAlgorithm,
                                          AlgorithmId signatureAlgorithm)
            throws CertificateEncodingException, ApkFormatException {
        SignerEntry signer = new SignerEntry();
        X509Certificate certificate = (X509Certificate) certificates.get(0);
        byte[] issuer = certificate.getIssuerX500Principal().getEncoded();
        Der issuerDer = new Der(issuer);
        BigInteger serialNumber = certificate.getSerialNumber();
        Holder2 issuerAndSerial = new Holder2(10, false);
        issuerAndSerial.second = issuerDer;
        issuerAndSerial.third = serialNumber;
        Wrapper signerId = new Wrapper(2, false);
        signerId.value = issuerAndSerial;
        signer.signerId = signerId;
        signer.digestAlgorithm = digestAlgorithm;
        signer.signatureAlgorithm = signatureAlgorithm;
        // wrap shares the caller's signature array instead of copying it, so changing that array
        // before encoding would change the output.
        signer.signature = ByteBuffer.wrap(signature);

        SignedContent content = new SignedContent();
        int size = certificates.size();
        content.certificates = new ArrayList<>(size);
        Iterator iterator = certificates.iterator();
        while (iterator.hasNext()) {
            Certificate nextCertificate = (X509Certificate) iterator.next();
            ArrayList encodedCertificates = content.certificates;
            byte[] encoded = nextCertificate.getEncoded();
            encodedCertificates.add(new Der(encoded));
        }
        content.digestAlgorithms = Collections.singletonList(digestAlgorithm);
        content.signers = Collections.singletonList(signer);

        SignatureBlock block = new SignatureBlock();
        byte[] contentBytes = DerEncoder.encode(content);
        block.content = new Der(contentBytes);
        return DerEncoder.encode(block);
    }

    /**
     * Signs the data once for each configured algorithm with the config's private key, then
     * immediately verifies each signature with the public key of the first certificate. A private
     * key that does not match that certificate therefore fails with an exception instead of
     * yielding unusable signatures. Returns (algorithm id, signature bytes) pairs in the order of
     * config.algorithms.
     */
    public static ArrayList signWithAllSigners(SignerConfig config, byte[] data)
            throws InvalidKeyException, NoSuchAlgorithmException, SignatureException {
        ArrayList signatures = new ArrayList<>(config.algorithms.size());
        PublicKey publicKey = ((X509Certificate) config.certs.get(0)).getPublicKey();
        for (SignatureAlgorithm algorithm : (List<SignatureAlgorithm>) config.algorithms) {
            ValuePair params = algorithm.params;
            String sigAlgorithm = (String) params.first;
            AlgorithmParameterSpec paramSpec = (AlgorithmParameterSpec) params.second;
            byte[] signatureBytes;
            try {
                KeyHolder key = config.key;
                PrivateKey privateKey = (PrivateKey) key.privateKey;
                // These checks throw IllegalArgumentException, which the catch clauses below do
                // not intercept, so it reaches the caller unwrapped.
                if (privateKey == null) {
                    throw new IllegalArgumentException("privateKey cannot be null");
                }
                if (sigAlgorithm == null) {
                    throw new IllegalArgumentException("signatureAlgorithm cannot be null");
                }
                Signature sig = Signature.getInstance(sigAlgorithm);
                sig.initSign(privateKey);
                // Parameters are applied after initSign and before update; a null spec leaves the
                // provider's defaults in place.
                if (paramSpec != null) {
                    sig.setParameter(paramSpec);
                }
                sig.update(data);
                signatureBytes = sig.sign();
            } catch (InvalidKeyException e) {
                throw new InvalidKeyException(Strings2.concat("Failed to sign using ", sigAlgorithm), e);
            } catch (InvalidAlgorithmParameterException | SignatureException e) {
                throw new SignatureException(Strings2.concat("Failed to sign using ", sigAlgorithm), e);
            }
            // A fresh Signature instance is used for verification, so the signing instance's state
            // cannot affect the check.
            try {
                Signature verifier = Signature.getInstance(sigAlgorithm);
                verifier.initVerify(publicKey);
                if (paramSpec != null) {
                    verifier.setParameter(paramSpec);
                }
                verifier.update(data);
                if (!verifier.verify(signatureBytes)) {
                    throw new SignatureException("Failed to verify generated " + sigAlgorithm
                            + " signature using public key from certificate");
                }
            } catch (InvalidKeyException e) {
                throw new InvalidKeyException(Strings2.concat3("Failed to verify generated ", sigAlgorithm,
                        " signature using public key from certificate"), e);
            } catch (InvalidAlgorithmParameterException | SignatureException e) {
                throw new SignatureException(Strings2.concat3("Failed to verify generated ", sigAlgorithm,
                        " signature using public key from certificate"), e);
            }
            Integer id = algorithm.id;
            signatures.add(new ValuePair(id, signatureBytes));
        }
        return signatures;
    }

    /**
     * Returns a map from semantics node id to the visible part of each node's bounds, with the
     * root stored under key -1. Only a root that is placed and attached is walked; its bounds in
     * root seed the shared remaining region, and addUncoveredNodesClipped fills the map. Otherwise
     * the shared empty map is returned. The trace section is ended in finally, so both the early
     * return and the empty path close it.
     */
    public static final IntObjectMap collectUncoveredNodes(SemanticsOwner owner, Lambda1 isExcluded) {
        Trace.beginSection("getAllUncoveredSemanticsNodesToIntObjectMap");
        IntObjectMap emptyResult;
        try {
            SemanticsNode root = owner.getRootNode();
            ReferenceHolder layoutNode = root.layoutNode;
            if (layoutNode.isPlaced() && layoutNode.isAttached()) {
                FloatRect rootBounds = root.getBoundsInRoot();
                // 48 is only the initial capacity of the result map; it grows as nodes are added.
                IntObjectMap unaccountedSpace = new IntObjectMap(48);
                // The wrapper's value is read back as an android Region by the walkers; set()
                // replaces its area, here with the root bounds rounded to integers.
                Wrapper region = new Wrapper(0);
                region.set(Geometry.toIntRect(rootBounds));
                addUncoveredNodesClipped(isExcluded, unaccountedSpace, new Wrapper(0), region, root, root);
                return unaccountedSpace;
            }
            emptyResult = EmptyMaps.EMPTY;
        } finally {
            Trace.endSection();
        }
        return emptyResult;
    }

    /**
     * Walks a subtree below a clipped merging node, measuring each node against the clip area in
     * parentRect rather than the shared screen region. A node with empty window bounds falls back
     * to its outer coordinator's bounds or its semantics modifier's bounds in root. When the
     * node's area intersects the clip, the visible part is recorded, children are visited last to
     * first, and a node with content-aware grouping removes its rectangle from the clip. A node
     * that is not placed or attached, or meets an empty clip, is recorded only when it is an
     * unmerged leaf, using its parent's bounds.
     */
    public static final void addUncoveredNodesWithinClip(Lambda1 isExcluded, IntObjectMap unaccountedSpace,
                                                         Wrapper cutout, Wrapper parentRect, SemanticsNode root,
                                                         SemanticsNode node) {
        Region cutoutRegion = (Region) cutout.value;
        Region parentRegion = (Region) parentRect.value;
        ReferenceHolder layoutNode = node.layoutNode;
        if (layoutNode.isPlaced() && layoutNode.isAttached() && !parentRegion.isEmpty()) {
            FloatRect bounds = node.getBoundsInWindow();
            if (bounds.isEmpty()) {
                SemanticsModifierNode modifierNode = node.outerSemanticsModifier();
                if (modifierNode == null) {
                    Coordinates coordinates = (Coordinates) layoutNode.nodeChain.outerCoordinator;
                    bounds = Geometry.findRoot(coordinates).boundsOf(coordinates, false);
                } else {
                    // The marker key's presence in the config is passed as the boolean to
                    // boundsInRoot, so nodes carrying that key are measured differently.
                    ModifierNode inner = ((ModifierNode) modifierNode).node;
                    SemanticsConfig config = node.config;
                    Object marker = config.props.get(SemanticsKeys.MARKER_KEY);
                    bounds = BoundsUtils.boundsInRoot(inner, marker != null, false);
                }
            }
            IntRect nodeRect = Geometry.toIntRect(bounds);
            // The cutout region is overwritten with this node's rectangle before intersecting; the
            // same wrapper is reused for every node, so its previous content is discarded.
            cutout.set(nodeRect);
            // Region.op returns true only when the intersection is non-empty, so a node fully
            // hidden by what siblings already removed is neither recorded nor descended into.
            if (cutoutRegion.op(parentRegion, Region.Op.INTERSECT)) {
                int nodeId = node.id;
                int key = nodeId == root.id ? -1 : nodeId;
                Rect regionBounds = cutoutRegion.getBounds();
                IntRect visibleRect = new IntRect(regionBounds.left, regionBounds.top, regionBounds.right,
                        regionBounds.bottom);
                unaccountedSpace.put(key, new SemanticsEntry(node, visibleRect));
                List children = SemanticsNode.childrenOf(4, node);
                // Children are visited from the last to the first, so later children subtract
                // their area from the shared clip before earlier siblings are measured against it.
                for (int index = children.size() - 1; -1 < index; index--) {
                    if (!(Boolean) isExcluded.invoke(children.get(index))) {
                        addUncoveredNodesWithinClip(isExcluded, unaccountedSpace, cutout, parentRect, root,
                                (SemanticsNode) children.get(index));
                    }
                }
                // Subtracting the node's rectangle after its children means the children are
                // measured against the clip including it, while siblings visited afterwards see
                // that area as covered.
                if (hasContentAwareGrouping(node)) {
                    parentRegion.op(nodeRect.left, nodeRect.top, nodeRect.right, nodeRect.bottom,
                            Region.Op.DIFFERENCE);
                    return;
                }
            }
        } else if (node.isUnmergedLeaf()) {
            addUncoveredNode(unaccountedSpace, root, node);
        }
    }

    /**
     * Records a node with its parent's bounds in root, or defaultRect when there is no parent or
     * the parent is not placed. The root is keyed as -1 like in the walkers, so repeated calls for
     * the same node overwrite one entry.
     */
    public static final void addUncoveredNode(IntObjectMap unaccountedSpace, SemanticsNode root, SemanticsNode node) {
        SemanticsNode parent = node.getParent();
        ReferenceHolder layoutNode;
        FloatRect parentBounds;
        if (parent != null && (layoutNode = parent.layoutNode) != null && layoutNode.isPlaced()) {
            parentBounds = parent.getBoundsInRoot();
        } else {
            parentBounds = defaultRect;
        }
        int nodeId = node.id;
        unaccountedSpace.put(nodeId == root.id ? -1 : nodeId, new SemanticsEntry(node, Geometry.toIntRect(parentBounds)));
    }

    /**
     * Main recursive step of the uncovered-area walk. A node is processed when the shared region
     * still has area (or the node is the root) and it is placed and attached or is an unmerged
     * leaf. Its window bounds are intersected with the remaining region; on a non-empty result the
     * visible rectangle is stored, children are walked last to first, and grouping nodes subtract
     * their rectangle afterwards. A merging node clipped by a scrolling ancestor sends its
     * children to addUncoveredNodesWithinClip with its own bounds as the clip.
     */
    public static final void addUncoveredNodesClipped(Lambda1 isExcluded, IntObjectMap unaccountedSpace,
                                                      Wrapper cutout, Wrapper parentRect, SemanticsNode root,
                                                      SemanticsNode node) {
        int rootId = root.id;
        Region cutoutRegion = (Region) cutout.value;
        Region parentRegion = (Region) parentRect.value;
        ReferenceHolder layoutNode = node.layoutNode;
        SemanticsConfig config = node.config;
        int nodeId = node.id;
        boolean notPlaced = !(layoutNode.isPlaced() && layoutNode.isAttached());
        // An unmerged leaf is processed even when not placed or attached, using whatever window
        // bounds it reports.
        if ((!parentRegion.isEmpty() || nodeId == rootId) && (!notPlaced || node.isUnmergedLeaf())) {
            IntRect nodeRect = Geometry.toIntRect(node.getBoundsInWindow());
            cutout.set(nodeRect);
            // The root is stored under -1 instead of its id; later checks compare nodeId with -1
            // to recognise it.
            if (nodeId == rootId) {
                nodeId = -1;
            }
            if (cutoutRegion.op(parentRegion, Region.Op.INTERSECT)) {
                Rect regionBounds = cutoutRegion.getBounds();
                IntRect visibleRect = new IntRect(regionBounds.left, regionBounds.top, regionBounds.right,
                        regionBounds.bottom);
                unaccountedSpace.put(nodeId, new SemanticsEntry(node, visibleRect));
                List children = SemanticsNode.childrenOf(4, node);
                children: {
                    // Only merging nodes are checked for clipping by a scroll container; other
                    // nodes always recurse with the shared regions.
                    if (config.mergeDescendants) {
                        // Nearest ancestor that acts as a clipping container.
                        SemanticsNode container = node.getParent();
                        // Walks up the parents until one has a horizontal or vertical scroll
                        // property; reaching the top without one leaves container null and clipped
                        // false.
                        while (true) {
                            if (container == null) {
                                container = null;
                                break;
                            }
                            HashedSet props = container.config.props;
                            if (props.contains(SemanticsProperties.HORIZONTAL_SCROLL_KEY)
                                    || props.contains(SemanticsProperties.VERTICAL_SCROLL_KEY)) {
                                break;
                            }
                            container = container.getParent();
                        }
                        boolean clipped;
                        if (container != null) {
                            NodeCoordinator coordinates = node.findCoordinates();
                            if (coordinates != null) {
                                // Coordinates whose tail node is not attached are treated as
                                // absent, which makes clipped false.
                                if (!coordinates.tailNode().attached) {
                                    coordinates = null;
                                }
                            } else {
                                coordinates = null;
                            }
                            NodeCoordinator containerCoordinates = container.findCoordinates();
                            if (containerCoordinates != null) {
                                if (!containerCoordinates.tailNode().attached) {
                                    containerCoordinates = null;
                                }
                            } else {
                                containerCoordinates = null;
                            }
                            if (coordinates != null && containerCoordinates != null) {
                                FloatRect rect = containerCoordinates.boundsOf(coordinates, false);
                                // The node's rectangle in container coordinates is compared with
                                // its intersection with the container's own area. Example: a 100
                                // by 100 container and a node at (80,0,120,50) intersect to
                                // (80,0,100,50), which differs, so the node counts as clipped.
                                clipped = !rect.equals(rect.intersect(
                                        Offsets.rectOf(0L, MiscUtils.toFloatSize(containerCoordinates.size))));
                            } else {
                                clipped = false;
                            }
                        } else {
                            clipped = false;
                        }
                        if (clipped) {
                            // The clip starts from the node's outer bounds in root, not its window
                            // bounds, and each child gets a new cutout wrapper so the shared
                            // cutout is left alone.
                            Wrapper clipRect = new Wrapper(0);
                            SemanticsModifierNode modifierNode = node.outerSemanticsModifier();
                            FloatRect bounds;
                            if (modifierNode == null) {
                                Coordinates outer = (Coordinates) layoutNode.nodeChain.outerCoordinator;
                                bounds = Geometry.findRoot(outer).boundsOf(outer, false);
                            } else {
                                ModifierNode inner = ((ModifierNode) modifierNode).node;
                                Object marker = config.props.get(SemanticsKeys.MARKER_KEY);
                                bounds = BoundsUtils.boundsInRoot(inner, marker != null, false);
                            }
                            clipRect.set(Geometry.toIntRect(bounds));
                            for (int index = children.size() - 1; -1 < index; index--) {
                                if (!(Boolean) isExcluded.invoke(children.get(index))) {
                                    SemanticsNode child = (SemanticsNode) children.get(index);
                                    addUncoveredNodesWithinClip(isExcluded, unaccountedSpace, new Wrapper(0), clipRect,
                                            root, child);
                                }
                            }
                            // Skips the normal child loop below, so the children of a clipped
                            // merging node are visited only once, through
                            // addUncoveredNodesWithinClip.
                            break children;
                        }
                    }
                    for (int index = children.size() - 1; -1 < index; index--) {
                        if (!(Boolean) isExcluded.invoke(children.get(index))) {
                            addUncoveredNodesClipped(isExcluded, unaccountedSpace, cutout, parentRect, root,
                                    (SemanticsNode) children.get(index));
                        }
                    }
                }
                // As in the clip walk, the subtraction follows the children, so only siblings
                // processed after this node lose this area.
                if (hasContentAwareGrouping(node)) {
                    parentRegion.op(nodeRect.left, nodeRect.top, nodeRect.right, nodeRect.bottom,
                            Region.Op.DIFFERENCE);
                    return;
                }
            } else {
                // When nothing of the node is visible, an unmerged leaf is still recorded, with
                // its parent's bounds via addUncoveredNode.
                if (node.isUnmergedLeaf()) {
                    addUncoveredNode(unaccountedSpace, root, node);
                    return;
                }
                // The root gets an entry even when its intersection is empty, holding the bounds
                // of the emptied cutout region, so the result map always has key -1 once the root
                // is walked.
                if (nodeId == -1) {
                    Rect regionBounds = cutoutRegion.getBounds();
                    IntRect visibleRect = new IntRect(regionBounds.left, regionBounds.top, regionBounds.right,
                            regionBounds.bottom);
                    unaccountedSpace.put(nodeId, new SemanticsEntry(node, visibleRect));
                }
            }
        }
    }

    /**
     * Maps the android key code to the key value through Objects2.keyCodeToKey.
     */
    public static final long keyEventCode(KeyEvent event) {
        return Objects2.keyCodeToKey(event.getKeyCode());
    }

    /**
     * Maps KeyEvent actions: ACTION_DOWN (0) gives 2, ACTION_UP (1) gives 1, and any other action,
     * such as ACTION_MULTIPLE (2), gives 0.
     */
    public static final int actionCode(KeyEvent event) {
        int action = event.getAction();
        if (action == 0) {
            return 2;
        } else if (action == 1) {
            return 1;
        } else {
            return 0;
        }
    }

    /**
     * Appends the semantics modifier after the existing chain via then, so it sits outside nothing
     * already present and later additions wrap around it.
     */
    public static final ComposerLambda withSemanticsModifier(ComposerLambda modifier, Lambda1 properties) {
        return modifier.then(new SemanticsModifier(properties));
    }

    public static final ComposerLambda withGraphicsLayer(ComposerLambda modifier, float scaleX, float scaleY,
                                                         float alpha, float shadowElevation, long shadowColor,
                                                         Shape clip, boolean hasBlur, long opacity,
                                                         long transformOrigin) {
        return modifier.then(new GraphicsLayerModifier(scaleX, scaleY, alpha, shadowElevation, shadowColor, clip,
                hasBlur, opacity, transformOrigin));
    }

    /**
     * Fills in defaults chosen by a bitmask: bit 1 resets scaleX to 1, bit 2 scaleY, bit 4 alpha,
     * 0x800 replaces the shape with the default one, and 0x1000 turns hasBlur off (it is on when
     * that bit is clear). Example: flags 5 keeps scaleY but uses 1 for scaleX and alpha. Shadow
     * elevation is always 0, shadow colour ZERO_TIME, and the last two values are UNSPECIFIED.
     */
    public static ComposerLambda withGraphicsLayerDefaults(ComposerLambda modifier, float scaleX, float scaleY,
                                                           float alpha, Shape shape, int flags) {
        long unspecified = UnspecifiedTime.UNSPECIFIED;
        return withGraphicsLayer(
                modifier,
                (flags & 1) != 0 ? 1.0F : scaleX,
                (flags & 2) != 0 ? 1.0F : scaleY,
                (flags & 4) != 0 ? 1.0F : alpha,
                0.0F,
                TimeConstants.ZERO_TIME,
                (flags & 0x800) != 0 ? Defaults.DEFAULT_SHAPE : shape,
                (flags & 0x1000) == 0,
                unspecified,
                unspecified);
    }

    public static boolean hasFlag(int flags, int flag) {
        return (flags & flag) != 0;
    }

    public static final byte[] readFileBytes(ElfFile elfFile, String path) throws IOException {
        return CommonUtils.readBytes(path);
    }

    /**
     * Walks the keys in insertion order, carrying the value mapped to the previous key. It returns
     * true as soon as a key differs from that carried value; otherwise it returns whether the last
     * key's value is non-null. Example: keys A then B with A mapped to B and B mapped to X returns
     * true after the loop because X is non-null; an empty map returns false.
     */
    public static boolean sameSingleKey(LinkedHashMap keys, LinkedHashMap values) {
        DerBytes previous = null;
        for (DerBytes key : (Set<DerBytes>) keys.keySet()) {
            if (previous != null && !key.equals(previous)) {
                return true;
            }
            previous = (DerBytes) values.get(key);
        }
        return previous != null;
    }

    /**
     * On API 29 and above asks TraceCompat directly. Below that it reads TRACE_TAG_APP and looks
     * up isTagEnabled by reflection once, then invokes it on each call. An exception thrown inside
     * isTagEnabled is unwrapped: a RuntimeException is rethrown, anything else goes to
     * Throwables.handle and the result is false. Reflection failures are logged at verbose level
     * and also give false, and the lookup is attempted again on the next call.
     */
    public static boolean isTraceEnabled() {
        if (Build.VERSION.SDK_INT >= 29) {
            return TraceCompat.isEnabled();
        }
        try {
            if (isTagEnabledMethod == null) {
                traceTagApp = Trace.class.getField("TRACE_TAG_APP").getLong(null);
                Class[] parameterTypes = {long.class};
                isTagEnabledMethod = Trace.class.getMethod("isTagEnabled", parameterTypes);
            }
            return (Boolean) isTagEnabledMethod.invoke(null, traceTagApp);
        } catch (Exception e) {
            if (e instanceof InvocationTargetException) {
                Throwable cause = e.getCause();
                if (cause instanceof RuntimeException) {
                    throw (RuntimeException) cause;
                }
                Throwables.handle(cause);
                return false;
            }
            Log.v("Trace", "Unable to call isTagEnabled via reflection", e);
            return false;
        }
    }

    /**
     * True when the node's coordinator is hidden or its config holds the ALT or FALLBACK property;
     * a node without coordinates counts as not hidden and is decided by the properties alone.
     */
    public static final boolean hasExcludedLayer(SemanticsNode node) {
        NodeCoordinator coordinates = node.findCoordinates();
        HashedSet props = node.config.props;
        return (coordinates != null ? coordinates.isHidden() : false)
                || props.contains(SemanticsProperties.ALT_KEY)
                || props.contains(SemanticsProperties.FALLBACK_KEY);
    }

    /**
     * Enters a provider scope for one value around the content. Inside a restart group it opens
     * group 201, compares the remembered state with the updated one and stores it when different.
     * While inserting, the value is added unless the local is already present and the entry cannot
     * override; otherwise the old scope from the group's aux slot is reused or extended, and the
     * result is invalid when recomposition is forced or the scope object changed. It then pushes
     * the old providersInvalid flag, opens group 202 around the content, closes both groups, pops
     * the flag and installs a restart block.
     */
    public static final void provideAndRemember(ProvidedEntry entry, Lambda2 content, Composer2 composer, int changed) {
        composer.startRestartGroup(-149765515);
        IntStack invalidStack = composer.providerUpdatesStack;
        DefaultMode scope = composer.currentScope();
        composer.startGroup(201, GroupKeys.providerKey);
        Object remembered = composer.rememberedValue();
        ValueState previous;
        // The EMPTY marker means nothing was remembered yet, so previous is null and the first
        // updated state is always stored.
        if (Objects2.areEqual(remembered, ContentMarker.EMPTY)) {
            previous = null;
        } else {
            previous = (ValueState) remembered;
        }
        StateHolder local = (StateHolder) entry.local;
        ValueState state = local.updatedStateOf(entry, previous);
        boolean unchanged = state.equals(previous);
        if (!unchanged) {
            composer.updateValue(state);
        }
        boolean invalid;
        if (composer.inserting) {
            if (entry.canOverride || !scope.containsKey(local)) {
                scope = scope.plus(local, state);
            }
            composer.providerUpdated = true;
            invalid = false;
        } else {
            SlotReader reader = composer.reader;
            DefaultMode oldScope = (DefaultMode) reader.groupAux(reader.currentGroup, reader.parent);
            // The old scope is kept only while the enclosing providers are not marked invalid;
            // otherwise the scope from currentScope stays, and an overriding entry with a changed
            // value extends it instead.
            if (composer.skipping() && unchanged || !entry.canOverride && scope.containsKey(local)) {
                if (unchanged && !composer.providersInvalid || !composer.providersInvalid) {
                    scope = oldScope;
                }
            } else {
                scope = scope.plus(local, state);
            }
            // Compares by reference, so a merged scope equal in content but newly built still
            // counts as a change and is recorded.
            invalid = composer.forceRecompose || oldScope != scope;
        }
        if (invalid && !composer.inserting) {
            composer.recordProviderUpdate(scope);
        }
        // The previous invalid flag is saved before being overwritten and restored by the pop
        // after the content, so nested provider groups do not leak their state outward.
        invalidStack.push(composer.providersInvalid ? 1 : 0);
        composer.providersInvalid = invalid;
        composer.providerCache = scope;
        composer.startGroupWith(202, 0, GroupKeys.providerValuesKey, scope);
        // Example: changed 0x30 gives (0x30 >> 3) & 0xe = 0x6, the part of the caller's change
        // bits passed on to the content.
        content.invoke(composer, changed >> 3 & 0xe);
        // The two endGroup calls close groups 202 and 201 in reverse order of opening; the pairing
        // must match the startGroup calls or the slot table is left unbalanced.
        composer.endGroup(false);
        composer.endGroup(false);
        composer.providersInvalid = invalidStack.pop() != 0;
        composer.providerCache = null;
        ScopeUpdateScope updateScope = composer.endRestartGroup();
        if (updateScope != null) {
            updateScope.block = new DispatchingFunction(changed, 3, entry, content);
        }
    }

    /**
     * False for nodes with an excluded layer and true for merging nodes. Otherwise it scans the
     * config's hash table and returns true if any occupied slot holds a key whose isMergeable flag
     * is set. Each metadata long packs eight one-byte slot markers read from the low byte up; a
     * marker below 128 marks an occupied slot whose key is at group * 8 + index, so group 1 index
     * 3 reads position 11.
     */
    public static final boolean hasContentAwareGrouping(SemanticsNode node) {
        if (!hasExcludedLayer(node)) {
            SemanticsConfig config = node.config;
            if (!config.mergeDescendants) {
                HashedSet props = config.props;
                Object[] keys = props.keys;
                Object[] values = props.values;
                long[] metadata = props.metadata;
                // With fewer than two metadata longs lastGroup is negative and the method returns
                // false without scanning.
                int lastGroup = metadata.length - 2;
                if (lastGroup >= 0) {
                    int group = 0;
                    // Scans the open-addressing table group by group for a mergeable key.
                    while (true) {
                        long slot = metadata[group];
                        // A group whose markers fail this bit test is skipped whole without
                        // reading its slots.
                        if ((~slot << 7 & slot & 0x8080808080808080L) != -9187201950435737472L) {
                            // For every group before lastGroup the expression yields 8; at
                            // lastGroup the difference is 0, ~0 shifted right unsigned by 31 is 1,
                            // so only 7 slots are read and the scan ends with false after that
                            // group.
                            int slotCount = 8 - (~(group - lastGroup) >>> 31);
                            for (int index = 0; index < slotCount; index++) {
                                if ((0xffL & slot) < 128L) {
                                    int position = (group << 3) + index;
                                    Object key = keys[position];
                                    Object value = values[position];
                                    if (((SemanticsKey) key).isMergeable) {
                                        return true;
                                    }
                                }
                                slot >>= 8;
                            }
                            if (slotCount != 8) {
                                return false;
                            }
                        }
                        if (group == lastGroup) {
                            return false;
                        }
                        group++;
                    }
                }
                return false;
            }
            return true;
        }
        return false;
    }

    /**
     * Enters a provider scope for several values around the content. While inserting, the entries
     * are merged into the parent scope. Otherwise the old scope and old values are read from slots
     * 0 and 1 of the current group and the entries are merged against the old values; if the
     * composer is skipping, not forced and the values are equal, the group is skipped, its node
     * count added and the old scope kept. The invalid flag, groups 201 and 202 and the restart
     * block are handled as in provideAndRemember.
     */
    public static final void provideAll(ProvidedEntry[] entries, Lambda2 content, Composer2 composer, int changed) {
        composer.startRestartGroup(415205898);
        IntStack invalidStack = composer.providerUpdatesStack;
        DefaultMode parentScope = composer.currentScope();
        composer.startGroup(201, GroupKeys.providerKey);
        DefaultMode scope;
        boolean invalid;
        if (composer.inserting) {
            scope = composer.mergeScopes(parentScope,
                    SignerUtils.mergeProviders(entries, parentScope, DefaultMode.EMPTY));
            composer.providerUpdated = true;
            invalid = false;
        } else {
            SlotReader reader = composer.reader;
            DefaultMode oldScope = (DefaultMode) reader.groupGet(reader.currentGroup, 0);
            SlotReader valuesReader = composer.reader;
            DefaultMode oldValues = (DefaultMode) valuesReader.groupGet(valuesReader.currentGroup, 1);
            DefaultMode newValues = SignerUtils.mergeProviders(entries, parentScope, oldValues);
            // When skipping, the node count of the skipped group is added to groupNodeCount, which
            // keeps the parent's count of emitted nodes in step.
            if (composer.skipping() && !composer.forceRecompose && oldValues.equals(newValues)) {
                int nodeCount = composer.groupNodeCount;
                composer.groupNodeCount = composer.reader.skipGroup() + nodeCount;
                scope = oldScope;
                invalid = false;
            } else {
                scope = composer.mergeScopes(parentScope, newValues);
                invalid = composer.forceRecompose || !Objects2.areEqual(scope, oldScope);
            }
        }
        if (invalid && !composer.inserting) {
            composer.recordProviderUpdate(scope);
        }
        invalidStack.push(composer.providersInvalid ? 1 : 0);
        composer.providersInvalid = invalid;
        composer.providerCache = scope;
        composer.startGroupWith(202, 0, GroupKeys.providerValuesKey, scope);
        content.invoke(composer, changed >> 3 & 0xe);
        composer.endGroup(false);
        composer.endGroup(false);
        composer.providersInvalid = invalidStack.pop() != 0;
        composer.providerCache = null;
        ScopeUpdateScope updateScope = composer.endRestartGroup();
        if (updateScope != null) {
            updateScope.block = new DispatchingFunction(changed, 4, entries, content);
        }
    }

    /**
     * Runs a ListViewProvider through ElfFile.execute; arguments are passed in the order elf,
     * offset, address, cursor, limit, filter, workspaceId, which differs from the parameter order.
     */
    public static final JSONObject buildNamedJsonShort(ElfFile elfFile, String elf, String address, String cursor,
                                                       String workspaceId, int limit, String offset, String filter) {
        return ElfFile.execute(new ListViewProvider(elfFile, elf, offset, address, cursor, limit, filter, workspaceId));
    }

    /**
     * Restartable composable that renders one slot. Each of the four arguments adds a changed bit
     * (4, 32, 256, 2048) or an unchanged bit (2, 16, 128, 1024) to the caller's bits. Masked with
     * 0x493 the result equals 1170 exactly when all four are unchanged and bit 1 is clear, which
     * lets the composer skip; any changed argument forces rendering. The restart block captures
     * the same arguments to re-run this call.
     */
    public static final void renderSlot(LoopState state, Object content, int index, Object params, Composer2 composer,
                                        int changed) {
        composer.startRestartGroup(1439843069);
        int dirty = (composer.changed(state) ? 4 : 2) | changed | (composer.changed(content) ? 32 : 16)
                | (composer.changedInt(index) ? 256 : 128) | (composer.changed(params) ? 2048 : 1024);
        if (composer.shouldExecute(dirty & 1, (dirty & 0x493) != 1170)) {
            ((SlotContent) content).render(params,
                    CommonUtils.composableLambda(980966366, new SlotLambda(index, state, params), composer), composer,
                    48);
        } else {
            composer.skipToGroupEnd();
        }
        ScopeUpdateScope updateScope = composer.endRestartGroup();
        if (updateScope != null) {
            updateScope.block = new UpdateScope(state, content, index, params, changed);
        }
    }

    /**
     * Forwards to buildNamedJsonShort with workspaceId in the elf position and binaryPath in the
     * address position, and empty strings for its workspaceId, offset and filter.
     */
    public static JSONObject buildJsonResultShort(ElfFile elfFile, String workspaceId, String binaryPath, int limit,
                                                  String cursor) {
        return buildNamedJsonShort(elfFile, workspaceId, binaryPath, cursor, "", limit, "", "");
    }

    /**
     * Writes value little-endian into bytes[1] through bytes[4], leaving bytes[0] untouched, so
     * the array needs at least five elements. Example: 0x12345678 writes 0x78, 0x56, 0x34, 0x12.
     */
    public static void encodeIntBytes(int value, byte[] bytes) {
        bytes[1] = (byte) (value & 0xff);
        bytes[2] = (byte) (value >> 8 & 0xff);
        bytes[3] = (byte) (value >> 16 & 0xff);
        bytes[4] = (byte) (value >> 24 & 0xff);
    }

    /**
     * Masking each byte with 0xff stops sign extension; example: bytes 78 56 34 12 read as
     * 0x12345678, and FF FF FF FF as -1. Needs four bytes from offset or throws
     * ArrayIndexOutOfBoundsException.
     */
    public static final int readLittleEndianInt(ElfFile elfFile, byte[] bytes, int offset) {
        return bytes[offset] & 0xff | (bytes[offset + 1] & 0xff) << 8 | (bytes[offset + 2] & 0xff) << 16
                | (bytes[offset + 3] & 0xff) << 24;
    }

    /**
     * Names a function for display: a ClassWrapper whose method BaseSnapshot finds gives declaring
     * class name plus "." plus method name; anything else, including a wrapper with no method
     * found, gives its runtime class name plus ".invoke".
     */
    public static final String functionName(Lambda2 function) {
        ClassWrapper wrapper;
        if (function instanceof ClassWrapper) {
            wrapper = (ClassWrapper) function;
        } else {
            wrapper = null;
        }
        if (wrapper != null) {
            Method method = BaseSnapshot.findMethod(wrapper);
            if (method != null) {
                return HashUtil2.join('.', method.getDeclaringClass().getName(), method.getName());
            }
        }
        return function.getClass().getName().concat(".invoke");
    }

    public static ComposerLambda withAlpha(ComposerLambda modifier, float alpha) {
        return modifier.then(new AlphaModifier(alpha));
    }

    /**
     * Appends " ; import: " plus the resolved names of hex literals found in each line, using the
     * import map through ImportResolver. Lines already containing sym.imp. or "; import:" are left
     * as they are, which keeps a second pass from annotating twice. Unresolved literals are
     * dropped and duplicate names listed once. Empty lines or an empty map return the input list
     * itself, not a copy.
     */
    public static final List annotateImports(ElfFile elfFile, LinkedHashMap imports, List lines) {
        if (lines.isEmpty() || imports.isEmpty()) {
            return lines;
        }
        RegexWrapper hexPattern = new RegexWrapper("\\b0x[0-9a-fA-F]+\\b");
        ArrayList annotated = new ArrayList<>(CollectionSizes.sizeOrDefault(10, lines));
        for (String line : (List<String>) lines) {
            if (!StringUtils.contains(line, "sym.imp.", false) && !StringUtils.contains(line, "; import:", false)) {
                List found = CollectionUtils2.toList(CollectionUtils2.distinct(
                        CollectionUtils2.mapNotNull(RegexWrapper.findAll(hexPattern, line), new ImportResolver(imports, 0))));
                if (!found.isEmpty()) {
                    line = TextHelpers.concat(line, " ; import: ",
                            CollectionUtils.joinToString(found, ", ", null, null, new LineFilter(21), 30));
                }
            }
            annotated.add(line);
        }
        return annotated;
    }

    /**
     * Returns one page of items as JSON. A non-blank cursor is removed from the registry on use,
     * so each cursor works once; if it maps to a stored request, the registry produces the next
     * slice. An unknown or used cursor falls through and serves the first page of the items passed
     * in. The first page holds up to limit items (clamped to 1..5000) and registers a new random
     * "page:" cursor when more remain. Example: 12 items with limit 5 return 5, a cursor at offset
     * 5, and total 12.
     */
    public static final JSONObject buildPagedResult(ElfFile elfFile, String arrayKey, List items, int limit,
                                                    String cursor) {
        PageRegistry registry = elfFile.pageRegistry;
        boolean cursorEmpty = StringUtils.isBlank(cursor);
        String nextCursor = null;
        if (cursorEmpty) {
            cursor = null;
        }
        PageSlice slice;
        if (cursor != null) {
            PageRequest request = (PageRequest) registry.pages.remove(cursor);
            if (request != null) {
                slice = registry.paginate(request);
            } else {
                slice = null;
            }
            if (slice != null) {
                return buildPageJson(elfFile, slice);
            }
        }
        int pageSize = UtilsKt.clamp(limit, 1, 5000);
        List pageItems = CollectionUtils.take(pageSize, CollectionUtils.drop(0, items));
        int nextOffset = pageItems.size() + 0;
        if (nextOffset < items.size()) {
            nextCursor = "page:" + UUID.randomUUID();
            // The stored request keeps the whole list and the page size, so later pages are cut
            // from the same list even if the caller's data changes.
            registry.pages.put(nextCursor, new PageRequest(arrayKey, items, nextOffset, pageSize));
        }
        slice = new PageSlice(arrayKey, pageItems, nextCursor != null, nextCursor, pageItems.size(), pageSize,
                items.size());
        return buildPageJson(elfFile, slice);
    }

    /**
     * Produces an object with the items array under slice.field and a pagination object, then
     * passes it to JsonResponses.normalize. JSONException and any other throwable are rethrown
     * unwrapped via sneakyThrow.
     */
    public static final JSONObject buildPageJson(ElfFile elfFile, PageSlice slice) {
        try {
            JSONObject object = new JSONObject().put(slice.field, JsonResponses.toJsonArray(slice.items))
                    .put("pagination", buildPaginationJson(elfFile, slice.hasMore, slice.nextCursor,
                            slice.returnedCount, slice.limit, slice.totalCount));
            JsonResponses.normalize(object);
            return object;
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * android Trace rejects section names longer than 127 characters, so longer names are cut to
     * their first 127.
     */
    public static void beginTraceSection(String sectionName) {
        Trace.beginSection(sectionName.length() > 127 ? sectionName.substring(0, 127) : sectionName);
    }

    /**
     * A null cursor is written as JSONObject.NULL because putting a Java null removes the key in
     * org.json, while clients expect nextCursor to be present.
     */
    public static final JSONObject buildPaginationJson(ElfFile elfFile, boolean hasMore, String nextCursor,
                                                       int returnedCount, int limit, int totalAvailableCount)
            throws JSONException {
        return new JSONObject().put("hasMore", hasMore)
                .put("nextCursor", nextCursor == null ? JSONObject.NULL : nextCursor)
                .put("returnedCount", returnedCount).put("limitMax", limit)
                .put("totalAvailableCount", totalAvailableCount);
    }

    /**
     * Splits the text into a sequence, runs it through two map-then-filter stages given by
     * numbered LineFilter variants, and returns at most limit of the surviving lines in order.
     */
    public static final List extractLines(int limit, ElfFile elfFile, String text) {
        Sequence01 source = new Sequence01(7, text);
        LineFilter firstMapper = new LineFilter(22);
        MappedSequence mapped = new MappedSequence(source, firstMapper);
        LineFilter firstFilter = new LineFilter(23);
        FilteredIterable filtered = new FilteredIterable(mapped, true, firstFilter);
        LineFilter secondMapper = new LineFilter(24);
        MappedSequence remapped = new MappedSequence(filtered, secondMapper);
        LineFilter secondFilter = new LineFilter(25);
        return CollectionUtils2.toList(CollectionUtils2.take(new FilteredIterable(remapped, false, secondFilter), limit));
    }

    public static CacheDirectives parseCacheControl(HeaderList headers) {
        int size = headers.size();
        boolean canUseHeaderValue = true;
        String headerValue = null;
        boolean noCache = false;
        boolean noStore = false;
        int maxAgeSeconds = -1;
        int sMaxAgeSeconds = -1;
        boolean isPrivate = false;
        boolean isPublic = false;
        boolean mustRevalidate = false;
        int maxStaleSeconds = -1;
        int minFreshSeconds = -1;
        boolean onlyIfCached = false;
        boolean noTransform = false;
        boolean immutable = false;
        for (int index = 0; index < size; index++) {
            String name = headers.name(index);
            String value = headers.value(index);
            if (name.equalsIgnoreCase("Cache-Control")) {
                if (headerValue == null) {
                    headerValue = value;
                } else {
                    canUseHeaderValue = false;
                }
            } else {
                if (!name.equalsIgnoreCase("Pragma")) {
                    continue;
                }
                canUseHeaderValue = false;
            }
            int pos = 0;
            while (pos < value.length()) {
                int length = value.length();
                int tokenEnd = pos;
                while (true) {
                    if (tokenEnd >= length) {
                        tokenEnd = value.length();
                        break;
                    }
                    // A directive name ends at '=', ',' or ';', or at the end of the value.
                    if (StringUtils.containsChar("=,;", value.charAt(tokenEnd))) {
                        break;
                    }
                    tokenEnd++;
                }
                String directive = StringUtils.trim(value.substring(pos, tokenEnd)).toString();
                String parameter;
                // Only '=' introduces a parameter; a ',' or ';' or end of value means the
                // directive has none.
                if (tokenEnd != value.length() && value.charAt(tokenEnd) != ',' && value.charAt(tokenEnd) != ';') {
                    tokenEnd++;
                    int length1 = value.length();
                    while (true) {
                        if (tokenEnd >= length1) {
                            tokenEnd = value.length();
                            break;
                        }
                        char charAt = value.charAt(tokenEnd);
                        if (charAt != ' ' && charAt != '\t') {
                            break;
                        }
                        tokenEnd++;
                    }
                    // A quoted parameter runs to the next double quote and may contain commas;
                    // parsing resumes just past the closing quote.
                    if (tokenEnd < value.length() && value.charAt(tokenEnd) == '"') {
                        tokenEnd++;
                        int closingQuote = StringUtils.indexOf(value, '"', tokenEnd, 4);
                        parameter = value.substring(tokenEnd, closingQuote);
                        pos = closingQuote + 1;
                    } else {
                        int length2 = value.length();
                        pos = tokenEnd;
                        while (true) {
                            if (pos >= length2) {
                                pos = value.length();
                                break;
                            }
                            if (StringUtils.containsChar(",;", value.charAt(pos))) {
                                break;
                            }
                            pos++;
                        }
                        parameter = StringUtils.trim(value.substring(tokenEnd, pos)).toString();
                    }
                } else {
                    // Steps past the separator; at the end of the value this moves pos beyond the
                    // length, which ends the loop.
                    tokenEnd++;
                    pos = tokenEnd;
                    parameter = null;
                }
                if ("no-cache".equalsIgnoreCase(directive)) {
                    noCache = true;
                } else if ("no-store".equalsIgnoreCase(directive)) {
                    noStore = true;
                } else if ("max-age".equalsIgnoreCase(directive)) {
                    maxAgeSeconds = HttpUtils.toNonNegativeInt(-1, parameter);
                } else if ("s-maxage".equalsIgnoreCase(directive)) {
                    sMaxAgeSeconds = HttpUtils.toNonNegativeInt(-1, parameter);
                } else if ("private".equalsIgnoreCase(directive)) {
                    isPrivate = true;
                } else if ("public".equalsIgnoreCase(directive)) {
                    isPublic = true;
                } else if ("must-revalidate".equalsIgnoreCase(directive)) {
                    mustRevalidate = true;
                } else if ("max-stale".equalsIgnoreCase(directive)) {
                    // max-stale falls back to Integer.MAX_VALUE, so the directive without a number
                    // still allows any staleness, while the other numeric directives fall back to
                    // -1.
                    maxStaleSeconds = HttpUtils.toNonNegativeInt(Integer.MAX_VALUE, parameter);
                } else if ("min-fresh".equalsIgnoreCase(directive)) {
                    minFreshSeconds = HttpUtils.toNonNegativeInt(-1, parameter);
                } else if ("only-if-cached".equalsIgnoreCase(directive)) {
                    onlyIfCached = true;
                } else if ("no-transform".equalsIgnoreCase(directive)) {
                    noTransform = true;
                } else if ("immutable".equalsIgnoreCase(directive)) {
                    immutable = true;
                }
            }
        }
        String resultHeader = canUseHeaderValue ? headerValue : null;
        return new CacheDirectives(noCache, noStore, maxAgeSeconds, sMaxAgeSeconds, isPrivate, isPublic,
                mustRevalidate, maxStaleSeconds, minFreshSeconds, onlyIfCached, noTransform, immutable, resultHeader);
    }

    /**
     * Collects the distinct digest algorithms required by all signer configs and computes them
     * once over the three regions. IOException is rewrapped as a read failure of the APK being
     * signed and DigestException as a SignatureException. Returns the configs paired with the
     * digest map. An empty config list is reported through reportArgumentError and returns null if
     * that call returns.
     */
    public static ValuePair computeContentDigests(Callback3 executor, DataSource beforeCentralDir,
                                                  BufferSource centralDir, BufferSource eocd, ArrayList signerConfigs)
            throws IOException, NoSuchAlgorithmException, SignatureException {
        if (!signerConfigs.isEmpty()) {
            HashSet requested = new HashSet<>(1);
            Iterator iterator = signerConfigs.iterator();
            while (iterator.hasNext()) {
                for (SignatureAlgorithm algorithm : (List<SignatureAlgorithm>) ((SignerConfig) iterator.next()).algorithms) {
                    requested.add(algorithm.digestAlgorithm);
                }
            }
            HashMap digests;
            try {
                digests = computeDigests(executor, requested, beforeCentralDir, centralDir, eocd);
            } catch (IOException e) {
                throw new IOException("Failed to read APK being signed", e);
            } catch (DigestException e) {
                throw new SignatureException("Failed to compute digests of APK", e);
            }
            return new ValuePair(signerConfigs, digests);
        }
        Logger3.reportArgumentError("No signer configs provided. At least one is required");
        return null;
    }

    /**
     * Builds a path by recursing to the root first and appending each node's segment. Nodes whose
     * segment is not a RouteSegment add nothing, and a tree of such nodes yields "". Known segment
     * kinds contribute their toString, the root segment contributes "/", and any other kind is
     * reported and gives null. A '/' is inserted only when neither side has one: "/users" plus
     * "{id}" gives "/users/{id}", while "/" plus "users" gives "/users".
     */
    public static final String buildRoutePath(RouteNode node, RouteParams params) {
        RouteNode parent = node.parent;
        String parentPath;
        if (parent != null) {
            parentPath = buildRoutePath(parent, params);
        } else {
            parentPath = null;
        }
        PathSegment pathSegment = node.segment;
        RouteSegment segment;
        if (pathSegment instanceof RouteSegment) {
            segment = (RouteSegment) pathSegment;
        } else {
            segment = null;
        }
        if (segment == null) {
            if (parentPath == null) {
                return "";
            }
            return parentPath;
        }
        String segmentPath;
        if (!(segment instanceof LiteralMatcher) && !(segment instanceof ParamSegment)
                && !(segment instanceof WildcardSegment) && !segment.equals(SegmentConstants.INSTANCE)
                && !(segment instanceof FallbackSegment) && !(segment instanceof OptionalSegment)) {
            if (!segment.equals(RootSegment.INSTANCE)) {
                Log3.reportUnexpected();
                return null;
            }
            segmentPath = "/";
        } else {
            segmentPath = segment.toString();
        }
        if (parentPath == null) {
            return segmentPath;
        }
        // An empty segment string leaves the parent's path unchanged rather than adding a trailing
        // slash.
        if (segmentPath.length() == 0) {
            return parentPath;
        }
        if (!StringUtils.endsWith(parentPath, '/') && !StringUtils.startsWith(segmentPath, '/')) {
            return HashUtil2.join('/', parentPath, segmentPath);
        }
        return parentPath.concat(segmentPath);
    }

    /**
     * Computes the requested digests over three sources in order: data before the central
     * directory, the central directory, and the EOCD. Chunked SHA-256 and SHA-512 are fed chunk by
     * chunk through the executor, and each final value is the algorithm's hash of the concatenated
     * chunk digest bytes. Verity, when requested, is a root hash followed by the total length.
     * Other requested algorithms are not computed.
     */
    public static HashMap computeDigests(Callback3 executor, HashSet requested, DataSource beforeCentral,
                                        DataSource centralDir, BufferSource eocd)
            throws IOException, DigestException, NoSuchAlgorithmException {
        HashMap resultDigests = new HashMap<>();
        HashSet chunkAlgorithms = new HashSet<>();
        for (DigestAlgorithm algorithm : (HashSet<DigestAlgorithm>) requested) {
            if (algorithm != DigestAlgorithm.CHUNKED_SHA256 && algorithm != DigestAlgorithm.CHUNKED_SHA512) {
                continue;
            }
            chunkAlgorithms.add(algorithm);
        }
        DataSource[] sources = new DataSource[3];
        int index = 0;
        sources[0] = beforeCentral;
        sources[1] = centralDir;
        sources[2] = eocd;
        long totalChunkCountLong = 0L;
        for (; index < 3; index++) {
            // Each source is split into 1 MiB chunks, rounded up per source. Example: sources of
            // 2.5 MiB, 300 KiB and 22 bytes give 3 + 1 + 1 = 5 chunks.
            totalChunkCountLong += (sources[index].size() + 1048575L) / 1048576L;
        }
        // The count must fit an int because it sizes the per-algorithm chunk digest buffers; a
        // larger input throws DigestException before any data is read.
        if (totalChunkCountLong > 2147483647L) {
            throw new DigestException(StringConcat.concat(totalChunkCountLong, "Input too long: ", " chunks"));
        }
        int totalChunkCount = (int) totalChunkCountLong;
        ArrayList chunkDigests = new ArrayList<>(chunkAlgorithms.size());
        for (DigestAlgorithm algorithm : (HashSet<DigestAlgorithm>) chunkAlgorithms) {
            chunkDigests.add(new ChunkDigest(algorithm, totalChunkCount));
        }
        ChunkSupplier supplier = new ChunkSupplier(sources);
        // Chunks from all three sources are handed to every ChunkDigest through the iterator, and
        // the loop below reads the results as soon as execute returns.
        executor.execute(new LazyPeekIterator(supplier, chunkDigests));
        for (ChunkDigest chunkDigest : (ArrayList<ChunkDigest>) chunkDigests) {
            MessageDigest instance = MessageDigest.getInstance(chunkDigest.algorithm.jcaName);
            resultDigests.put(chunkDigest.algorithm, instance.digest(chunkDigest.digest));
        }
        DigestAlgorithm verity = DigestAlgorithm.VERITY_CHUNKED_SHA256;
        if (requested.contains(verity)) {
            // 40 bytes hold a 32-byte root hash plus an 8-byte little-endian total length; a
            // longer root would make put throw BufferOverflowException.
            ByteBuffer buffer = ByteBuffer.allocate(40);
            buffer.order(ByteOrder.LITTLE_ENDIAN);
            try (RootHasher hasher = new RootHasher(new byte[8])) {
                buffer.put(hasher.computeRoot(beforeCentral, centralDir, eocd));
                // The EOCD contributes its length field while the other two sources contribute
                // size().
                buffer.putLong(beforeCentral.size() + centralDir.size() + eocd.length);
                resultDigests.put(verity, buffer.array());
            }
            return resultDigests;
        }
        return resultDigests;
    }

    /**
     * Any method other than exactly "GET" or "HEAD" counts, and the comparison is case-sensitive,
     * so "get" returns true.
     */
    public static final boolean isNonIdempotentMethod(String method) {
        return !method.equals("GET") && !method.equals("HEAD");
    }

    /**
     * Adds to result each classifier in the scope that has a supertype which is a subclass of the
     * owner's own type. Descriptors flagged as needing lookup are resolved again through the
     * scope, and one that resolves to neither supported kind is skipped. With withParent set it
     * recurses into every resolved descriptor's inner scope, whether or not that descriptor was
     * added; the LinkedHashSet drops repeats and keeps discovery order.
     */
    public static final void collectDescriptors(Holder2Owner owner, LinkedHashSet result, ClassScope scope,
                                                boolean withParent) {
        for (DeclarationElement element : (Collection<DeclarationElement>) MiscUtils.contributedElements(scope,
                KindFilter.CLASSIFIERS, 2)) {
            if (element instanceof Holder2Owner) {
                Holder2Owner descriptor = (Holder2Owner) element;
                if (descriptor.needsLookup()) {
                    Name name = descriptor.getName();
                    Result3 found = scope.findClassifier(name, Options.WHEN_GET_ALL_DESCRIPTORS);
                    if (found instanceof Holder2Owner) {
                        descriptor = (Holder2Owner) found;
                    } else if (found instanceof Link4) {
                        descriptor = ((Link4) found).resolveClass();
                    } else {
                        descriptor = null;
                    }
                }
                if (descriptor == null) {
                    continue;
                }
                for (ValueType supertype : (Collection<ValueType>) descriptor.typeConstructor().supertypes()) {
                    if (Flags2.isSubclass(supertype, owner.ownType())) {
                        result.add(descriptor);
                        // One matching supertype is enough; the break avoids testing the rest.
                        break;
                    }
                }
                if (withParent) {
                    ClassScope innerScope = descriptor.innerScope();
                    collectDescriptors(owner, result, innerScope, withParent);
                }
            }
        }
    }

    public static ComposerLambda withDrawModifier(ComposerLambda modifier, DrawStyle style) {
        return modifier.then(new DrawModifier(style));
    }

    /**
     * Resolves a name or number to an address, trying in order: decimal and hex parses of the
     * whole query, a bare hex token after the so_symbol or so_function prefix is stripped, the
     * first static or dynamic symbol with a matching name, and finally three lookupSymbolAddress
     * calls. Returns null when nothing matches.
     */
    public static Long resolveSymbolAddress(ElfFile elfFile, byte[] bytes, ParsedElf elf, String name) {
        String query = StringUtils.trim(StringUtils.isBlank(name) ? "" : name).toString();
        if (query.length() != 0 || !StringUtils.isBlank("")) {
            Number fromEmpty = MiscUtils.parseHex("");
            if (fromEmpty != null) {
                return fromEmpty.longValue();
            }
            Number decimal = MiscUtils.parseDecimal(query);
            if (decimal != null) {
                return decimal.longValue();
            }
            Number hex = MiscUtils.parseHex(query);
            if (hex != null) {
                return hex.longValue();
            }
            int index = 0;
            String symbolName = MiscUtils.stripPrefix(query,
                    StartsWithKt.startsWith(query, "so_symbol:", false) ? "so_symbol" : "so_function");
            // hexName is derived from the stripped name by hexPart and is reused both for the hex
            // check and in the prefixed name variants below.
            String hexName = MiscUtils.hexPart(symbolName);
            hexCheck: {
                // Only digits and the letters a to f in either case pass; ':' and 'g' are the
                // characters just past '9' and 'f'. A token of at least three such characters
                // parsing to a positive value is returned directly: "1f0" gives 496, while "ab" is
                // too short and goes on to the symbol search.
                if (hexName.length() > 0) {
                    for (; index < hexName.length(); index++) {
                        char charAt = hexName.charAt(index);
                        if (('0' > charAt || charAt >= ':') && ('a' > charAt || charAt >= 'g')
                                && ('A' > charAt || charAt >= 'G')) {
                            break hexCheck;
                        }
                    }
                    if (hexName.length() >= 3) {
                        Number parsed = StartsWithKt.parseLongRadix(16, hexName);
                        if (parsed != null) {
                            if (parsed.longValue() <= 0L) {
                                parsed = null;
                            }
                            if (parsed != null) {
                                return parsed.longValue();
                            }
                        }
                    }
                }
            }
            Iterator iterator = CollectionUtils.plus(elf.staticSymbols, elf.dynamicSymbols).iterator();
            Object candidate;
            String candidateName;
            // Takes the first symbol whose name equals the stripped name, the hex part, or the hex
            // part prefixed with "sym.", "sym.imp." or "fcn.".
            do {
                if (!iterator.hasNext()) {
                    candidate = null;
                    break;
                }
                candidate = iterator.next();
                candidateName = ((ElfSymbol) candidate).name;
            } while (!candidateName.equals(symbolName) && !candidateName.equals(hexName)
                    && !candidateName.equals("sym.".concat(hexName)) && !candidateName.equals("sym.imp.".concat(hexName))
                    && !candidateName.equals("fcn.".concat(hexName)));
            ElfSymbol symbol = (ElfSymbol) candidate;
            if (symbol != null) {
                // Bit 0 is cleared as elsewhere; a symbol whose address then is 0 does not end the
                // search, which continues with the lookups below.
                long address = symbol.value & ~1L;
                if (address > 0L) {
                    return address;
                }
            }
            Number exactMatch = UtilsKt.lookupSymbolAddress(elfFile, bytes, elf, symbolName);
            if (exactMatch != null) {
                return exactMatch.longValue();
            }
            // The second lookup is skipped when it would repeat the first with the same name.
            if (!hexName.equals(symbolName)) {
                Number trimmedMatch = UtilsKt.lookupSymbolAddress(elfFile, bytes, elf, hexName);
                if (trimmedMatch != null) {
                    return trimmedMatch.longValue();
                }
            }
            Number functionMatch = UtilsKt.lookupSymbolAddress(elfFile, bytes, elf, "fcn.".concat(hexName));
            if (functionMatch != null) {
                return functionMatch.longValue();
            }
            return null;
        }
        return null;
    }

    /**
     * True for an empty prefix, for an exact key, for a key of prefix plus ".size", or for any key
     * that continues the prefix with a '.'. Example: prefix "a.b" matches "a.b.c" but not "a.bc",
     * because the character after the prefix must be a dot.
     */
    public static final boolean hasPrefixKey(String prefix, Map keysByName) {
        if (prefix.length() != 0 && !keysByName.containsKey(prefix) && !keysByName.containsKey(prefix.concat(".size"))) {
            Set keys = keysByName.keySet();
            if (!keys.isEmpty()) {
                for (Object entry : keys) {
                    String key = (String) entry;
                    if (StartsWithKt.startsWith(key, prefix, false) && key.length() > prefix.length()
                            && key.charAt(prefix.length()) == '.') {
                        return true;
                    }
                }
                return false;
            }
            return false;
        }
        return true;
    }

    /**
     * Resolves a workspace id in this order: an existing id is returned; a non-blank path is
     * opened; a non-blank id found by path lookup is opened; with no id and exactly one workspace,
     * that one is returned. Anything else throws IllegalStateException. Example: blank id and path
     * with two open workspaces throws.
     */
    public static final String resolveWorkspaceId(ElfFile elfFile, String workspaceId, String path) {
        ConcurrentHashMap workspaces = elfFile.workspaces;
        if (!StringUtils.isBlank(workspaceId) && workspaces.containsKey(workspaceId)) {
            return workspaceId;
        }
        if (!StringUtils.isBlank(path)) {
            return Workspaces.open(elfFile, path, true).id;
        }
        if (!StringUtils.isBlank(workspaceId)) {
            WorkspaceEntry entry = Workspaces.findByPath(elfFile, workspaceId);
            if (entry != null) {
                return Workspaces.open(elfFile, entry.path, true).id;
            }
        }
        if (!StringUtils.isBlank(workspaceId) || workspaces.size() != 1) {
            throw new IllegalStateException("Workspace not found: ".concat(workspaceId));
        }
        Set keys = workspaces.keySet();
        return (String) CollectionUtils.first(keys);
    }

    /**
     * Creates a dynamic proxy implementing type; Proxy.newProxyInstance requires type to be an
     * interface. Both lazy values defer their work until ProxyHandler first asks for them.
     */
    public static final Object createProxy(Class type, Map defaults, List methodIndex) {
        DispatchLazyValue lookup = new DispatchLazyValue(4, defaults);
        LazyValue familyLazy = new LazyValue(lookup);
        Lambda6 methodList = new Lambda6(1, type, defaults, false);
        LazyValue loaderLazy = new LazyValue(methodList);
        return Proxy.newProxyInstance(type.getClassLoader(), new Class[]{type},
                new ProxyHandler(type, defaults, loaderLazy, familyLazy, methodIndex));
    }

    /**
     * Looks up a parameterless method declared on type for each key of defaults, in key order, and
     * builds the proxy with that list. A key naming no such method throws NoSuchMethodException,
     * rethrown unwrapped via sneakyThrow.
     */
    public static Object createDefaultProxy(Class type, Map defaults) {
        try {
            Set names = defaults.keySet();
            ArrayList methods = new ArrayList<>(CollectionSizes.sizeOrDefault(10, names));
            for (String name : (Set<String>) names) {
                methods.add(type.getDeclaredMethod(name, (Class[]) null));
            }
            return createProxy(type, defaults, methods);
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Takes the task's state once and resumes the delegate with either a Failure wrapping its
     * exception or its successful result. In the undispatched case the continuation's context
     * element is installed on the current thread before resuming and restored afterwards.
     */
    public static final void dispatchResult(Resumable task, Continuation2 delegate, boolean undispatched) {
        Object state = task.takeState();
        Throwable exception = task.exceptionalResult(state);
        Object result;
        if (exception != null) {
            result = new Failure(exception);
        } else {
            result = task.successfulResult(state);
        }
        if (undispatched) {
            DispatchedContinuation dispatched = (DispatchedContinuation) delegate;
            BaseContinuation continuation = dispatched.continuation;
            Object countOrElement = dispatched.countOrElement;
            CoroutineContext2 context = continuation.getContext();
            Object oldValue = SystemUtils.enterContext(context, countOrElement);
            UndispatchedMarker marker;
            // An update marker exists only when entering the context replaced a real previous
            // state.
            if (oldValue != SystemUtils.NO_CONTEXT_STATE) {
                marker = MiscUtils.updateUndispatched(continuation, context, oldValue);
            } else {
                marker = null;
            }
            try {
                continuation.resumeWith(result);
            } catch (Throwable thrown) {
                if (marker == null || marker.clearThreadContext()) {
                    SystemUtils.exitContext(context, oldValue);
                }
                throw thrown;
            }
            // On normal completion a marker whose clearThreadContext returns false skips the
            // restore.
            if (marker != null && !marker.clearThreadContext()) {
                return;
            }
            SystemUtils.exitContext(context, oldValue);
            return;
        }
        delegate.resumeWith(result);
    }

    /**
     * Pairs default settings with a value read through Api31Helper on API 31 and above; older
     * devices use 0.
     */
    public static final ServicePair createServices(Context context) {
        DefaultSettings settings = new DefaultSettings((byte) 0, 13);
        context.getApplicationContext();
        int value = Build.VERSION.SDK_INT >= 31 ? Api31Helper.INSTANCE.read(context) : 0;
        VersionedValue versioned = new VersionedValue(value);
        return new ServicePair(settings, versioned);
    }

    /**
     * Returns the first section with a positive size and a non-zero address whose range [address,
     * address + size) contains the given address, or null. Sections with address 0 never match.
     * Example: a section at 0x1000 of size 0x100 contains 0x10ff but not 0x1100.
     */
    public static final SectionHeader findSectionForAddress(ElfFile elfFile, ParsedElf elf, long address) {
        Iterator iterator = elf.sections.iterator();
        while (true) {
            Object found;
            if (iterator.hasNext()) {
                found = iterator.next();
                SectionHeader section = (SectionHeader) found;
                long size = section.size;
                if (size <= 0L) {
                    continue;
                }
                long start = section.address;
                if (start == 0L || address < start || address >= start + size) {
                    continue;
                }
            } else {
                found = null;
            }
            return (SectionHeader) found;
        }
    }

    /**
     * Returns the workspace's bytes when sessionId is blank, otherwise the bytes of that edit
     * session. The workspace is looked up first, so a missing workspace throws before the session
     * is checked. A missing session or one without bytes is reported and gives null.
     */
    public static final byte[] readEditBytes(ElfFile elfFile, String workspaceId, String sessionId) {
        boolean useWorkspace = StringUtils.isBlank(sessionId);
        Workspace workspace = getWorkspace(elfFile, workspaceId);
        if (useWorkspace) {
            return workspace.contents;
        }
        EditSession session = (EditSession) workspace.editSessions.get(sessionId);
        if (session != null) {
            byte[] bytes = session.bytes;
            if (bytes != null) {
                return bytes;
            }
        }
        Logger3.reportStateError("Edit session not found");
        return null;
    }

    /**
     * Returns the first section whose file range [offset, offset + size) contains the offset, or
     * null. Unlike findSectionForAddress it does not exclude sections at address 0; a zero-size
     * section never matches because its range is empty.
     */
    public static final SectionHeader findSectionByOffset(ElfFile elfFile, ParsedElf elf, long offset) {
        Iterator iterator = elf.sections.iterator();
        while (true) {
            Object found;
            if (iterator.hasNext()) {
                found = iterator.next();
                SectionHeader section = (SectionHeader) found;
                long start = section.offset;
                if (offset < start || offset >= start + section.size) {
                    continue;
                }
            } else {
                found = null;
            }
            return (SectionHeader) found;
        }
    }

    /**
     * Runs a SymbolSearchQuery through ElfFile.execute; count and capped and the string arguments
     * are passed in an order different from the parameter list.
     */
    public static final JSONObject buildNamedJson(int originalLen, int skipped, int capped, int count,
                                                  ElfFile elfFile, Boolean search, String elf, String address,
                                                  String pattern, String lines, String end, String cursor) {
        return ElfFile.execute(new SymbolSearchQuery(originalLen, count, capped, skipped, elfFile, search, lines, elf,
                address, pattern, end, cursor));
    }

    /**
     * Writes the same numbers under several keys: returnedCount also as instructionCount, hasMore
     * also as hasMoreInstructions, and totalAvailable as both totalAvailableCount and
     * totalAvailableBytes. The units object tells clients that returnedCount counts instructions
     * and totalAvailableCount counts bytes. A null cursor becomes JSONObject.NULL so the key stays
     * present.
     */
    public static final JSONObject buildInstructionPagination(ElfFile elfFile, boolean hasMore, String nextCursor,
                                                              int returnedCount, int limit, int bytesReturned,
                                                              int totalAvailable) throws JSONException {
        return new JSONObject().put("hasMore", hasMore)
                .put("nextCursor", nextCursor == null ? JSONObject.NULL : nextCursor)
                .put("instructionCount", returnedCount).put("bytesReturned", bytesReturned)
                .put("hasMoreInstructions", hasMore)
                .put("returnedCount", returnedCount).put("limitMax", limit).put("totalAvailableCount", totalAvailable)
                .put("totalAvailableBytes", totalAvailable)
                .put("units", StringConcat.jsonOf("returnedCount", "instructions", "totalAvailableCount", "bytes"));
    }

    /**
     * Returns the names of dynamic symbols accepted by the Predicate2 built from the
     * signal-related name set, without duplicates and sorted. An empty result returns the shared
     * empty list and a single name a one-element list.
     */
    public static final List listImportedSignals(ElfFile elfFile, ParsedElf elf) {
        Set candidateSymbols = ArrayUtils.setOf(new String[]{"signal", "sigaction", "sigprocmask", "sigfillset",
                "sigemptyset", "sigaddset", "pthread_sigmask", "kill", "raise"});
        Sequence01 symbols = CollectionUtils.asSequence(elf.dynamicSymbols);
        Predicate2 isCandidate = new Predicate2(12, candidateSymbols);
        FilteredIterable filtered = new FilteredIterable(symbols, true, isCandidate);
        LineFilter toName = new LineFilter(28);
        ArrayList importedSignals = CollectionUtils2.toArrayList(CollectionUtils2.distinct(new MappedSequence(filtered,
                toName)));
        ListSorter.sort(importedSignals);
        Iterator iterator = importedSignals.iterator();
        if (!iterator.hasNext()) {
            return EmptyList.INSTANCE;
        }
        Object first = iterator.next();
        if (!iterator.hasNext()) {
            return Lists.listOf(first);
        }
        ArrayList result = new ArrayList<>();
        result.add(first);
        while (iterator.hasNext()) {
            result.add(iterator.next());
        }
        return result;
    }

    /**
     * Maps addresses to imported symbol names. Relocations that reference an imported, named
     * dynamic symbol add offset to name; imported symbols with a positive size then add their
     * address (bit 0 cleared) only where no relocation entry exists. Entries from extraImports are
     * applied last and overwrite matching addresses. Symbols are keyed by name, so a repeated name
     * keeps the later symbol.
     */
    public static final LinkedHashMap buildImportMap(ElfFile elfFile, String binaryPath, String editedPath,
                                                     ParsedElf elf) {
        ArrayList importedSymbols = new ArrayList<>();
        for (Object item : elf.dynamicSymbols) {
            ElfSymbol symbol = (ElfSymbol) item;
            if (symbol.isImported && !StringUtils.isBlank(symbol.name)) {
                importedSymbols.add(item);
            }
        }
        int capacity = NumberUtilsHelper.mapCapacity(CollectionSizes.sizeOrDefault(10, importedSymbols));
        // The map starts with room for at least 16 entries, or the capacity computed from the
        // number of imported symbols if larger.
        LinkedHashMap importsSource = new LinkedHashMap<>(capacity < 16 ? 16 : capacity);
        for (Object item : importedSymbols) {
            importsSource.put(((ElfSymbol) item).name, item);
        }
        Map importMap = new LinkedHashMap<>();
        ArrayList matchingRelocations = new ArrayList<>();
        for (Object item : elf.relocations) {
            RelocInfo reloc = (RelocInfo) item;
            if (!StringUtils.isBlank(reloc.symbol) && importsSource.containsKey(reloc.symbol)) {
                matchingRelocations.add(item);
            }
        }
        for (RelocInfo reloc : (ArrayList<RelocInfo>) matchingRelocations) {
            importMap.put(reloc.offset, reloc.symbol);
        }
        ArrayList stubs = new ArrayList<>();
        for (Object item : importsSource.values()) {
            if (((ElfSymbol) item).size > 0L) {
                stubs.add(item);
            }
        }
        // PLT stubs fill in addresses no relocation provided.
        for (ElfSymbol stub : (ArrayList<ElfSymbol>) stubs) {
            importMap.putIfAbsent(stub.value & ~1L, stub.name);
        }
        LinkedHashMap importMapSource = new LinkedHashMap<>(importMap);
        importMapSource.putAll(UtilsKt.extraImports(elfFile, binaryPath, editedPath, elf));
        return importMapSource;
    }

    public static final JSONObject buildNumericJson(double searchValue, int searchCondition, ElfFile elfFile,
                                                    String elf, String address, String format, String dataType,
                                                    String lines, boolean endian, boolean cursor) {
        return ElfFile.execute(new SymbolSearchQuery2(searchValue, searchCondition, elfFile, elf, address, lines,
                format, dataType, endian, cursor));
    }

    /**
     * Lists imports whose address lies in [start, start + length), sorted, each with a "sym.imp."
     * display name, then appends every signal-related import from listImportedSignals regardless
     * of the range. A negative length counts as 0, giving an empty range. Example: start 0x1000
     * and length 0x20 include 0x1000 through 0x101f.
     */
    public static final JSONArray buildImportArray(ElfFile elfFile, LinkedHashMap imports, ParsedElf elf, long start,
                                                   long length) throws JSONException {
        long exclusiveEnd = (length < 0L ? 0L : length) + start;
        JSONArray array = new JSONArray();
        ArrayList inRange = new ArrayList<>();
        for (Object item : imports.entrySet()) {
            long address = ((Number) ((Map.Entry) item).getKey()).longValue();
            if (start <= address && address < exclusiveEnd) {
                inRange.add(item);
            }
        }
        for (Map.Entry entry : (List<Map.Entry>) CollectionUtils.sortedWith(inRange, new ComparatorHolder(2))) {
            long address = ((Number) entry.getKey()).longValue();
            String symbol = (String) entry.getValue();
            array.put(new JSONObject().put("addr", ElfFile.formatAddress(address)).put("symbol", symbol)
                    .put("kind", "import").put("display", "sym.imp." + symbol));
        }
        for (String symbol : (List<String>) listImportedSignals(elfFile, elf)) {
            array.put(StringConcat.jsonOf("symbol", symbol, "kind", "signal-import").put("display", "sym.imp." + symbol));
        }
        return array;
    }

    /**
     * Checks only the first line for an address followed by an unconditional "b" branch to a hex
     * target. On a match it returns the entry address and the target as written; an empty list is
     * treated as "" and gives isThunk false.
     */
    public static final JSONObject buildThunkJson(ElfFile elfFile, List lines, long addr) throws JSONException {
        String firstLine = (String) CollectionUtils.firstOrNull(lines);
        if (firstLine == null) {
            firstLine = "";
        }
        Pattern target = Pattern.compile("^0x[0-9a-fA-F]+:\\s+b\\s+(0x[0-9a-fA-F]+)");
        Matcher matcher = target.matcher(firstLine);
        RegexMatch match = CodeHelpers.findMatch(matcher, 0, firstLine);
        if (match != null) {
            return TextHelpers.jsonWith("isThunk", true).put("entry", ElfFile.formatAddress(addr))
                    .put("target", ((GroupList) match.groupValues()).get(1));
        }
        return new JSONObject().put("isThunk", false);
    }

    /**
     * A blank sessionId returns the workspace's stored parsed ELF; otherwise the session's bytes
     * are parsed again on every call.
     */
    public static final ParsedElf getBinaryOrWorkspace(ElfFile elfFile, String workspaceId, String sessionId) {
        if (StringUtils.isBlank(sessionId)) {
            return getWorkspace(elfFile, workspaceId).parsedElf;
        }
        return elfFile.parser.parse(readEditBytes(elfFile, workspaceId, sessionId));
    }

    public static final int spreadBits(int value) {
        int low = 0x12492492 & value;
        int high = 0x24924924 & value;
        return value & 0xc9249249 | (high >> 1 | low) | low << 1 & high;
    }

    /**
     * Produces the length-prefixed form of one array: [1,2] becomes 02 00 00 00 01 02.
     */
    public static byte[] concatenateSingle(byte[] data) {
        return concatenateLengthPrefixed(new byte[][]{data});
    }

    /**
     * Converts a virtual address to a file offset. The first PT_LOAD header (type 1) whose range
     * [vaddr, vaddr + memSize) contains the address wins: offset = addr - vaddr + fileOffset, so
     * vaddr 0x10000 with file offset 0 maps 0x10234 to 0x234. Without such a header the containing
     * section is used the same way; otherwise null.
     */
    public static final Long resolveVirtualAddress(ElfFile elfFile, ParsedElf elf, long addr) {
        Iterator iterator = elf.programHeaders.iterator();
        Object found;
        while (true) {
            if (!iterator.hasNext()) {
                found = null;
                break;
            }
            found = iterator.next();
            ProgramHeader header = (ProgramHeader) found;
            if (header.type != 1L) {
                continue;
            }
            long vaddr = header.vaddr;
            if (addr >= vaddr && addr < vaddr + header.memSize) {
                break;
            }
        }
        ProgramHeader loadHeader = (ProgramHeader) found;
        if (loadHeader != null) {
            long fileOffset = loadHeader.fileOffset;
            return addr - loadHeader.vaddr + fileOffset;
        }
        SectionHeader section = findSectionForAddress(elfFile, elf, addr);
        if (section != null) {
            long offset = section.offset;
            return addr - section.address + offset;
        }
        return null;
    }

    /**
     * Every element must be a byte array; toArray into a byte[][] throws ArrayStoreException for
     * anything else.
     */
    public static byte[] concatenateList(ArrayList arrayList) {
        return concatenateLengthPrefixed((byte[][]) arrayList.toArray(new byte[arrayList.size()][]));
    }

    /**
     * Validates an address as a code start and returns null when it is valid. Required alignment
     * is 2 for arm32 in thumb mode, 4 for arm32, arm64 and mips, and 1 for any other architecture.
     * A misaligned address, an address in no section, or a section without the execute flag (bit
     * 4) each return an error object. Example: arm64 address 0x1002 gives remainder 2 and the
     * alignment error.
     */
    public static final JSONObject buildAlignmentJson(ElfFile elfFile, ParsedElf elf, long addr, boolean isThumbMode)
            throws JSONException {
        String arch = elf.arch;
        long requiredAlignment;
        if (arch.equals("arm32") && isThumbMode) {
            requiredAlignment = 2L;
        } else if (ArrayUtils.setOf(new String[]{"arm32", "arm64", "mips"}).contains(arch)) {
            requiredAlignment = 4L;
        } else {
            requiredAlignment = 1L;
        }
        if (requiredAlignment > 1L && addr % requiredAlignment != 0L) {
            String message = HashUtil2.concat("Address ", ElfFile.formatAddress(addr), " is not aligned for ", arch,
                    isThumbMode ? " thumb" : "");
            String formattedAddr = ElfFile.formatAddress(addr);
            NamedValue[] details = new NamedValue[1];
            Long alignment = requiredAlignment;
            details[0] = new NamedValue("alignment", alignment);
            return JsonResponses.errorWithDetails("INVALID_ADDRESS_ALIGNMENT", message, "addr", formattedAddr, details);
        }
        SectionHeader section = findSectionForAddress(elfFile, elf, addr);
        if (section == null) {
            return JsonResponses.error("OFFSET_OUT_OF_RANGE",
                    Strings2.concat3("Address ", ElfFile.formatAddress(addr), " does not belong to any section"), "addr",
                    ElfFile.formatAddress(addr));
        }
        long flags = section.flags;
        String sectionName = section.name;
        if ((flags & 4L) != 0L) {
            return null;
        }
        String message = HashUtil2.concat("Address ", ElfFile.formatAddress(addr), " is in non-executable section '",
                sectionName, "'");
        String formattedAddr = ElfFile.formatAddress(addr);
        NamedValue[] details = new NamedValue[2];
        details[0] = new NamedValue("section", sectionName);
        // The flags are included as W, A and X letters so the error shows which permissions the
        // section does have.
        String flagsText = sectionFlagsString(elfFile, flags);
        details[1] = new NamedValue("sectionFlags", flagsText);
        return JsonResponses.errorWithDetails("NON_EXECUTABLE_ADDRESS", message, "addr", formattedAddr, details);
    }

    public void accept(Object value) {}

    /**
     * Passes the collection straight to the node's setRelated.
     */
    public void setRelated(MemberNode node, Collection related) {
        node.setRelated(related);
    }

    public abstract void handle(MemberNode node);

    public abstract boolean test(Object value);

    public abstract void onConflict(MemberNode first, MemberNode second);

    public abstract Object create();

    // Rethrows a checked exception without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased at runtime, so any throwable, checked or not, is thrown as is;
        // the declared return type only lets callers write throw sneakyThrow(...) and is never
        // reached.
        throw (T) thrown;
    }
}
