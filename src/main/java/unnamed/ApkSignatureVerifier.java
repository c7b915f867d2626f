/*
 * Verifies a v2-style APK signing block. verifyApk locates the signing section, the bytes before
 * it, the central directory and the end-of-central-directory record, then walks the
 * length-prefixed list of signer blocks and passes each one to verifySigner. verifySigner parses
 * one signer's signed data, signatures and public key, and checks each selected signature
 * cryptographically. It then checks the certificates, digest records and additional attributes,
 * records problems on the signer object, and returns after most errors. All signers share one
 * X.509 CertificateFactory and one set of digest algorithms, and verifyApk finally passes that set
 * to the content-digest check. resolveEnum is a standalone helper that picks an enum value from a
 * set.
 */
package unnamed;

import java.io.IOException;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public abstract class ApkSignatureVerifier {

    /**
     * Fills certFactory in place with the signer's certificates, content digests, signature
     * algorithm IDs, verified signatures and additional attributes, and adds each digest algorithm
     * it verifies to ServerEngineConfig. verifiedStripped maps scheme IDs to names, publicKey
     * holds the scheme IDs the caller treats as present, and digestOid is forwarded to signature
     * selection. The signer block must hold, in this order, a length-prefixed signed-data slice, a
     * length-prefixed signatures list and length-prefixed public key bytes.
     */
    public static void verifySigner(
            ByteBuffer signerBlock,
            CertificateFactory mapView,
            SnapshotConfig certFactory,
            HashSet ServerEngineConfig,
            Map verifiedStripped,
            HashSet publicKey,
            int digestOid) throws NoSuchAlgorithmException, MalformedApkException {
        ByteBuffer blockCopy = SigningBlockUtils.readLengthPrefixedSlice(signerBlock);
        byte[] signedData = new byte[blockCopy.remaining()];
        blockCopy.get(signedData);
        // get leaves the position at the limit, so flip returns it to 0 with the same limit and
        // the whole signed data becomes readable again.
        blockCopy.flip();

        // certs, digests and apk alias the signer's own lists, so adding to them records results
        // directly on certFactory.
        ArrayList certs = certFactory.certificates;

        ArrayList digests = certFactory.contentDigests;

        ArrayList apk = certFactory.signatures;

        // The three reads from signerBlock must stay in this order, because each one consumes the
        // next length-prefixed field.
        ByteBuffer signatures = SigningBlockUtils.readLengthPrefixedSlice(signerBlock);

        byte[] publicKeyInfo = SigningBlockUtils.readLengthPrefixedBytes(signerBlock);

        // Holds only signatures with a recognised algorithm; signatures with unknown IDs are
        // recorded in apk but never verified.
        ArrayList nonESignatures = new ArrayList(1);
        int signatureCount = 0;

        while (signatures.hasRemaining()) {
            signatureCount++;
            try {
                ByteBuffer signature = SigningBlockUtils.readLengthPrefixedSlice(signatures);
                int sigAlgorithm = signature.getInt();
                byte[] signatureBytes = SigningBlockUtils.readLengthPrefixedBytes(signature);

                SignatureAlgorithmId sigInfo = new SignatureAlgorithmId(sigAlgorithm);
                // Every ID, known or not, is recorded so that the later comparison with the digest
                // records sees the full list.
                apk.add(sigInfo);

                SigningAlgorithm alg = SigningAlgorithm.byId(sigAlgorithm);
                if (alg == null) {
                    // Unknown sig alg -- ignore this signature.
                    certFactory.addWarning(VerifierIssue.V2_SIG_UNKNOWN_SIG_ALGORITHM,
                            Integer.valueOf(sigAlgorithm));
                    continue;
                }

                nonESignatures.add(new ByteSlice(alg, signatureBytes));
            } catch (MalformedApkException | BufferUnderflowException e) {
                // signatureCount is 1-based, so a failure in the second record reports 2; one
                // malformed record ends the whole signer.
                certFactory.addError(VerifierIssue.V2_SIG_MALFORMED_SIGNATURE, signatureCount);
                return;
            }
        }

        // This list is empty only when the signatures list had no records at all; a list made up
        // only of unknown algorithms passes this check.
        if (apk.isEmpty()) {
            certFactory.addError(VerifierIssue.V2_SIG_NO_SIGNATURES);
            return;
        }

        ArrayList bestSignature;
        try {
            // Chooses which known-algorithm signatures to verify, passing digestOid and
            // Integer.MAX_VALUE. A selection failure is rethrown as NoUsableSignaturesException
            // and caught at once, so the error entry carries that exception with the original
            // message.
            bestSignature = SigningBlockUtils.selectSignatures(nonESignatures, digestOid, Integer.MAX_VALUE, false);
        } catch (SignatureSelectionException e) {
            try {
                throw new NoUsableSignaturesException(e.getMessage());
            } catch (NoUsableSignaturesException NoSupportedSignaturesException) {
                certFactory.addError(VerifierIssue.V2_SIG_NO_SUPPORTED_SIGNATURES, NoSupportedSignaturesException);

                return;
            }
        }

        Iterator iterator = bestSignature.iterator();
        while (iterator.hasNext()) {
            AlgorithmSignature candidate = (ByteSlice) iterator.next();
            SigningAlgorithm sigAlgorithm = candidate.algorithm;
            ValuePair algorithmAndParams = sigAlgorithm.jcaSignature;
            String jcaSignatureAlgorithm = (String) algorithmAndParams.first;
            AlgorithmParameterSpec jcaSignatureAlgorithmParams = (AlgorithmParameterSpec) algorithmAndParams.second;
            String keyAlgorithm = sigAlgorithm.keyAlgorithm;

            PublicKey sigPublicKey;
            try {
                // The key is decoded from the signer's public key bytes using the key algorithm of
                // the current candidate, so the one public key record serves every selected
                // signature.
                sigPublicKey = KeyFactory.getInstance(keyAlgorithm).generatePublic(new X509EncodedKeySpec(publicKeyInfo));
            } catch (Exception e) {
                certFactory.addError(VerifierIssue.V2_SIG_MALFORMED_PUBLIC_KEY, e);

                return;
            }

            try {
                Signature sig = Signature.getInstance(jcaSignatureAlgorithm);
                sig.initVerify(sigPublicKey);
                if (jcaSignatureAlgorithmParams != null) {
                    sig.setParameter(jcaSignatureAlgorithmParams);
                }

                // update consumes blockCopy, so the position is reset before each candidate;
                // without this, a second signature would be checked against no data.
                blockCopy.position(0);
                sig.update(blockCopy);
                byte[] expectedDigest = candidate.signatureBytes;
                boolean sigVerified = sig.verify(expectedDigest);
                if (!sigVerified) {
                    certFactory.addError(VerifierIssue.V2_SIG_DID_NOT_VERIFY, sigAlgorithm);

                    return;
                }

                // Only signatures that verify are stored, keyed by algorithm, and their digest
                // algorithm joins the set shared across signers for the later content-digest
                // check.
                certFactory.verifiedSignatures.put(sigAlgorithm, expectedDigest);
                ServerEngineConfig.add(sigAlgorithm.digestAlgorithm);
            } catch (InvalidKeyException | InvalidAlgorithmParameterException | SignatureException e) {
                certFactory.addError(VerifierIssue.V2_SIG_VERIFY_EXCEPTION, sigAlgorithm, e);

                return;
            }
        }

        // The signed data is itself three length-prefixed parts, in this order: digest records,
        // certificates, additional attributes.
        blockCopy.position(0);
        ByteBuffer digestsIterator = SigningBlockUtils.readLengthPrefixedSlice(blockCopy);
        ByteBuffer certsIterator = SigningBlockUtils.readLengthPrefixedSlice(blockCopy);
        ByteBuffer additionalAttrs = SigningBlockUtils.readLengthPrefixedSlice(blockCopy);

        // certIndex trails index by one, so an error reports index as the 0-based position and
        // certIndex + 2 as the 1-based one; a bad first certificate gives 0 and 1.
        int certIndex = -1;

        while (certsIterator.hasRemaining()) {
            int index = certIndex + 1;
            byte[] encodedCert = SigningBlockUtils.readLengthPrefixedBytes(certsIterator);
            X509Certificate certInfo;
            try {
                certInfo = CertificateUtils.generateCertificate(encodedCert, mapView);
            } catch (CertificateException e) {
                certFactory.addError(VerifierIssue.V2_SIG_MALFORMED_CERTIFICATE,
                        Integer.valueOf(index), Integer.valueOf(certIndex + 2), e);

                return;
            }
            certs.add(new EncodedCertificate(certInfo, encodedCert));
            certIndex = index;
        }
        if (certs.isEmpty()) {
            certFactory.addError(VerifierIssue.V2_SIG_NO_CERTIFICATES, new Object[0]);
            return;
        }

        // The first certificate listed is the one whose key must match the signer's public key
        // record.
        Certificate sigCert = (X509Certificate) certs.get(0);

        byte[] encodedPublicKey;

        try {
            // If AnalysisUtils cannot encode the key, the key's own encoding is used instead, so
            // the comparison below still runs.
            encodedPublicKey = AnalysisUtils.encodePublicKey(sigCert.getPublicKey());
        } catch (InvalidKeyException e) {
            System.out.println("Caught an exception encoding the public key: " + e);

            e.printStackTrace();

            encodedPublicKey = sigCert.getPublicKey().getEncoded();
        }

        // The comparison is byte for byte, and both sides are reported as hex on a mismatch.
        if (!Arrays.equals(publicKeyInfo, encodedPublicKey)) {
            certFactory.addError(VerifierIssue.V2_SIG_PUBLIC_KEY_MISMATCH_BETWEEN_CERTIFICATE_AND_SIGNATURES_RECORD,
                    SigningBlockUtils.toHex(encodedPublicKey),
                    SigningBlockUtils.toHex(publicKeyInfo));
            return;
        }

        int digestCount = 0;

        // Each digest record is an algorithm ID followed by length-prefixed digest bytes;
        // digestCount gives the 1-based index of a malformed record.
        while (digestsIterator.hasRemaining()) {
            digestCount++;
            try {
                ByteBuffer digest = SigningBlockUtils.readLengthPrefixedSlice(digestsIterator);
                int sigAlgorithm = digest.getInt();
                byte[] digestBytes = SigningBlockUtils.readLengthPrefixedBytes(digest);
                digests.add(new DigestEntry(sigAlgorithm, digestBytes));
            } catch (MalformedApkException | BufferUnderflowException e) {
                certFactory.addError(VerifierIssue.V2_SIG_MALFORMED_DIGEST, Integer.valueOf(digestCount));
                return;
            }
        }

        // Both ID lists keep record order, and ArrayList.equals also compares order and
        // duplicates: signatures [A, B] against digests [B, A] counts as a mismatch.
        ArrayList list = new ArrayList(apk.size());

        Iterator iterator2 = apk.iterator();
        while (iterator2.hasNext()) {
            SignatureAlgorithmId sigInfo = (SignatureAlgorithmId) iterator2.next();
            list.add(Integer.valueOf(sigInfo.id));
        }
        ArrayList sigAlgs = list;

        ArrayList list2 = new ArrayList(digests.size());
        Iterator iterator3 = digests.iterator();
        while (iterator3.hasNext()) {
            DigestEntry digestInfo = (DigestEntry) iterator3.next();
            list2.add(Integer.valueOf(digestInfo.algorithmId));
        }
        ArrayList digestAlgs = list2;

        if (!sigAlgs.equals(digestAlgs)) {
            certFactory.addError(VerifierIssue.V2_SIG_SIG_ALG_MISMATCH_BETWEEN_SIGNATURES_AND_DIGESTS_RECORDS, sigAlgs, digestAlgs);
            return;
        }

        // Attributes may reference only scheme IDs that are keys of verifiedStripped.
        Set knownApkSigSchemeIds = verifiedStripped.keySet();

        HashSet apkSigSchemeIdsToVerifyAgainst = new HashSet(1);
        int attrIndex = 0;

        while (additionalAttrs.hasRemaining()) {
            attrIndex++;
            try {
                ByteBuffer attr = SigningBlockUtils.readLengthPrefixedSlice(additionalAttrs);
                int id = attr.getInt();
                // The attribute value is everything after the 4-byte ID.
                int valueSize = attr.remaining();
                byte[] value = new byte[valueSize];
                attr.get(value);

                certFactory.additionalAttributes.add(new IndexHolder(id, value));
                // Only one attribute ID is understood; any other is still kept in
                // additionalAttributes but only produces a warning.
                if (id != -1091571699) {
                    certFactory.addWarning(VerifierIssue.V2_SIG_UNKNOWN_ADDITIONAL_ATTRIBUTE, Integer.valueOf(id));
                } else {
                    // the attribute value names another signature scheme ID
                    int id0 = ByteBuffer.wrap(value).order(ByteOrder.LITTLE_ENDIAN).getInt();
                    // The value is read as a little-endian int; a value shorter than 4 bytes
                    // throws BufferUnderflowException and is reported as a malformed attribute.
                    if (knownApkSigSchemeIds.contains(id0)) {
                        apkSigSchemeIdsToVerifyAgainst.add(id0);
                    } else {
                        // The warning carries the signer's index and the unknown scheme ID.
                        certFactory.addWarning(VerifierIssue.V2_SIG_UNKNOWN_APK_SIG_SCHEME_ID,
                                Integer.valueOf(certFactory.index), Integer.valueOf(id0));
                    }
                }
            } catch (MalformedApkException | BufferUnderflowException e) {
                certFactory.addError(VerifierIssue.V2_SIG_MALFORMED_ADDITIONAL_ATTRIBUTE, Integer.valueOf(attrIndex));
                return;
            }
        }

        // Each referenced scheme missing from publicKey gets its own error, with its name looked
        // up in verifiedStripped; this loop does not return, so every missing scheme is reported.
        Iterator it4 = apkSigSchemeIdsToVerifyAgainst.iterator();
        while (it4.hasNext()) {
            Integer schemeId = (Integer) it4.next();
            if (!publicKey.contains(schemeId)) {
                String schemeName = (String) verifiedStripped.get(schemeId);
                certFactory.addError(VerifierIssue.V2_SIG_MISSING_APK_SIG_REFERENCED,
                        Integer.valueOf(certFactory.index), schemeName);
            }
        }
    }

    /**
     * With fallbackIfNoOverrides set, obj becomes entry if values holds it, else fallback if
     * values holds that, else null. The result is null when obj equals entry and userDefined
     * equals fallback; otherwise it is userDefined when non-null, else obj. Example: values holds
     * entry and userDefined and fallback are both null; both tests are equal, so null is returned.
     * With the flag clear, the candidates are values plus a non-null userDefined, and
     * CollectionUtils.singleOrNull picks the result.
     */
    public static final Object resolveEnum(Set values, Enum<?> entry, Enum<?> fallback, Enum<?> userDefined, boolean fallbackIfNoOverrides) {
        if (fallbackIfNoOverrides) {
            Object obj = null;

            if (values.contains(entry)) {
                obj = entry;
            } else {
                if (values.contains(fallback)) {
                    obj = fallback;
                }
            }

            return (Objects2.areEqual(obj, entry) && Objects2.areEqual(userDefined, fallback))
                    ? null : ((userDefined != null) ? userDefined : obj);

        } else {
            return CollectionUtils.singleOrNull((Iterable) (userDefined != null
                    ? CollectionUtils.toList(SetUtils.plus(values, userDefined))
                    : values));
        }
    }

    /**
     * Returns a scheme-2 result whose signers are filled by verifySigner; its verified flag is set
     * only if parsing and the content-digest check both add no errors. Returns null if no X.509
     * CertificateFactory is available.
     */
    public static VerificationResult verifyApk(ApkData apk, ZipLayout stripInfo, Map verifiedStripped, HashSet publicKey, int minSdkVersion) throws IOException, NoSuchAlgorithmException, SignatureMissingException {
        Failures failures = Registry.failures;

        VerificationResult V2SchemeResult = new VerificationResult(2);

        SignatureSection result = AnalysisUtils.readSection(apk, stripInfo, 1896449818);
        // contentEntry covers the bytes before the signing block. The central directory slice runs
        // from its offset up to the EOCD, so offsets 1000 and 1300 give 300 bytes.
        DataSlice contentEntry = apk.slice(0L, result.signingBlockOffset);
        long centralDirOffset = result.centralDirOffset;
        DataSlice centralDirContentEntry = apk.slice(centralDirOffset, result.eocdOffset - centralDirOffset);
        ByteBuffer eocdBuffer = result.eocd;
        ByteBuffer signers = result.block;

        // Shared by all signers: verifySigner adds the digest algorithm of each verified
        // signature, and verifyContentDigests uses the set afterwards.
        HashSet contentDigests = new HashSet(1);

        // break parse leaves this block early but still reaches the final digest step, which runs
        // only if the result holds no errors.
        parse:
        {
            ByteBuffer signerBlocks;
            try {
                signerBlocks = SigningBlockUtils.readLengthPrefixedSlice(signers);
            } catch (MalformedApkException e) {
                V2SchemeResult.addError(VerifierIssue.V2_SIG_MALFORMED_SIGNERS);
                break parse;
            }
            // An empty signer list is an error, and in that case no CertificateFactory is created.
            if (!signerBlocks.hasRemaining()) {
                V2SchemeResult.addError(VerifierIssue.V2_SIG_NO_SIGNERS);
            } else {
                CertificateFactory certFactory;
                try {
                    certFactory = CertificateFactory.getInstance("X.509");
                } catch (CertificateException certificateException) {
                    Failures.fail("Failed to obtain X.509 CertificateFactory", certificateException);

                    return null;
                }
                int signerCount = 0;

                while (signerBlocks.hasRemaining()) {
                    int i0 = signerCount + 1;
                    // The signer entry is added before verification, so its errors stay in the
                    // result even if parsing stops.
                    SnapshotConfig SignerInfo2 = new SnapshotConfig();

                    SignerInfo2.index = signerCount;
                    V2SchemeResult.signers.add(SignerInfo2);

                    try {
                        ByteBuffer signerBlock = SigningBlockUtils.readLengthPrefixedSlice(signerBlocks);

                        // minSdkVersion is passed as verifySigner's digestOid.
                        verifySigner(signerBlock, certFactory, SignerInfo2, contentDigests, verifiedStripped, publicKey, minSdkVersion);

                    } catch (MalformedApkException | BufferUnderflowException e) {
                        SignerInfo2.addError(VerifierIssue.V2_SIG_MALFORMED_SIGNER);

                        // A signer block that cannot be cut out, or that underflows, stops all
                        // further signers.
                        break parse;
                    }

                    // signerCount advances only after a signer is processed, so index is 0-based
                    // and the final count is the number of signer blocks read.
                    signerCount = i0;
                }
                // The limit is checked after all signers have been processed; 11 signers report
                // limit 10 and count 11.
                if (signerCount > 10) {
                    V2SchemeResult.addError(VerifierIssue.V2_SIG_MAX_SIGNATURES_EXCEEDED, 10, signerCount);
                }
            }
        }

        // Content digests are compared only when no error has been recorded so far.
        if (!V2SchemeResult.containsErrors()) {
            AnalysisUtils.verifyContentDigests(contentEntry, centralDirContentEntry, eocdBuffer, contentDigests, V2SchemeResult);
            if (!V2SchemeResult.containsErrors()) {
                V2SchemeResult.verified = true;
            }
        }
        return V2SchemeResult;
    }
}
