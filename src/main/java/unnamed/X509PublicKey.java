/*
 * A public key whose X.509 encoding is built from the certificate on first request and then
 * cached, with getEncoded returning Arrays2.copy of that cache. Equality and hashing both use the
 * encoded bytes.
 */
package unnamed;

import java.security.Key;
import java.security.PublicKey;
import java.util.Arrays;

public final class X509PublicKey implements PublicKey, Key {
    public transient String algorithmName;
    public transient byte[] encodedCache;
    public transient AuthenticatedPayload certificate;

    @Override
    public final boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        // Only another X509PublicKey can be equal, so other PublicKey types with the same bytes
        // compare unequal.
        if (obj instanceof X509PublicKey) {
            return Arrays.equals(this.getEncoded(), ((X509PublicKey) obj).getEncoded());
        }
        return false;
    }

    @Override
    public final int hashCode() {
        return Arrays2.hash(this.getEncoded());
    }

    @Override
    public final String getAlgorithm() {
        return this.algorithmName;
    }

    @Override
    public final String getFormat() {
        return "X.509";
    }

    @Override
    public final byte[] getEncoded() {
        // Navigation.encode runs once per instance, and later calls reuse encodedCache.
        if (this.encodedCache == null) {
            this.encodedCache = Navigation.encode(this.certificate);
        }
        return Arrays2.copy(this.encodedCache);
    }
}
