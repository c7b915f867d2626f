/*
 * Holds an X.509 certificate together with its key and digest algorithm ids, a signature byte
 * array and a version number, and compares records by value.
 */
package unnamed;

import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.Objects;

public final class CertificateRecord {
    public final X509Certificate certificate;
    public final AlgorithmId keyAlgorithm;
    public final AlgorithmId digestAlgorithm;
    public final byte[] signature;
    public final int version;

    /**
     * Nothing is null-checked here, and equals dereferences certificate, so it must be non-null.
     */
    public CertificateRecord(X509Certificate certificate, AlgorithmId keyAlgorithm, AlgorithmId digestAlgorithm, byte[] signature, int version) {
        this.certificate = certificate;
        this.keyAlgorithm = keyAlgorithm;
        this.digestAlgorithm = digestAlgorithm;
        this.signature = signature;
        this.version = version;
    }

    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof CertificateRecord)) {
            return false;
        }
        CertificateRecord certificateRecord = (CertificateRecord) obj;
        // The algorithm ids are compared with ==, so records match only when they share the same
        // id objects; the signature is compared by content.
        if (this.certificate.equals(certificateRecord.certificate) && this.keyAlgorithm == certificateRecord.keyAlgorithm && this.digestAlgorithm == certificateRecord.digestAlgorithm && Arrays.equals(this.signature, certificateRecord.signature) && this.version == certificateRecord.version) {
            return true;
        }
        return false;
    }

    public int hashCode() {
        // The array is hashed apart from the other fields because Objects.hash would use its
        // identity hash and break consistency with equals.
        return Objects.hash(this.certificate, this.keyAlgorithm, this.digestAlgorithm, Integer.valueOf(this.version)) * 31 + Arrays.hashCode(this.signature);
    }
}
