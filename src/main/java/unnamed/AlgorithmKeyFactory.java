/*
 * Builds and exports signature keys for the algorithm OIDs registered in a static set that is
 * handed to the base factory. Public keys are produced by parsing the key data into parameters,
 * and the algorithm name is looked up from the header's identifier bytes. Private keys follow the
 * same path, but they also keep the original encoded bytes. Spec export pairs PKCS8 only with
 * private keys and X.509 only with public keys. Translation returns this factory's own key classes
 * unchanged and rejects every other key class.
 */
package unnamed;

import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.KeySpec;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.HashSet;

/** This class provides the signature KeyFactory supporting algorithms. */
public final class AlgorithmKeyFactory extends BaseKeyFactory {
    /**
     * The static initializer fills this set at class load, so it is complete before any
     * constructor passes it to the base factory.
     */
    public static final HashSet SUPPORTED_OIDS = new HashSet();
    
    static {
        SUPPORTED_OIDS.add(OidConstants.OID_D2);
        SUPPORTED_OIDS.add(OidConstants.OID_E2);
        SUPPORTED_OIDS.add(OidConstants.OID_F2);
        SUPPORTED_OIDS.add(OidConstants.OID_G2);
        SUPPORTED_OIDS.add(OidConstants.OID_H2);
        SUPPORTED_OIDS.add(OidConstants.OID_I2);
    }

    public AlgorithmKeyFactory() {
        super(SUPPORTED_OIDS);
    }

    @Override
    public final PublicKey engineGeneratePublic(KeyData keySpec)
        throws IOException {
   
        X509PublicKey key = new X509PublicKey();
        key.certificate = (PublicKeyParameters) KeyParser.parse(keySpec);
        // The cast requires the parsed header to be a KeyParameterSet; any other header type
        // throws ClassCastException.
        key.algorithmName = OidNames.lookup(((KeyParameterSet) key.certificate.header).bytes);
        return key;   
    }

    @Override
    public final PrivateKey engineGeneratePrivate(PrivateKeyData keySpec)
        throws IOException {

        PrivateKeyImpl key = new PrivateKeyImpl();
        // The raw encoding is stored beside the parsed payload.
        key.encoded = keySpec.encoded;
        key.payload = (PrivateKeyParameters) ArraysKt2.parse(keySpec);
        key.algorithmName = OidNames.lookup(((KeyParameterSet) key.payload.header).bytes);
        return key;
    }

    @Override
    public final KeySpec engineGetKeySpec(
        Key key, Class keySpecClass)
        throws InvalidKeySpecException {

        // A known key type asked for the wrong spec class falls through to the "Unknown key
        // specification" throw. An unknown key type fails at once instead.
        if (key instanceof PrivateKeyImpl) {
            if (PKCS8EncodedKeySpec.class.isAssignableFrom(keySpecClass)) {
                return new PKCS8EncodedKeySpec(((PrivateKeyImpl) key).getEncoded());
            }
        } else if (key instanceof X509PublicKey) {
            if (X509EncodedKeySpec.class.isAssignableFrom(keySpecClass)) {
                return new X509EncodedKeySpec(((X509PublicKey) key).getEncoded());
            }
        } else {
            throw new InvalidKeySpecException(
                "Unsupported key type: "  + key.getClass() + ".");
        }

        throw new InvalidKeySpecException(
            "Unknown key specification: " + keySpecClass + ".");
    }

    @Override
    public final Key engineTranslateKey(Key key)
        throws InvalidKeyException {

        if (key instanceof PrivateKeyImpl) {
            return key;
        } else if (key instanceof X509PublicKey) {
            return key;
        } else {
            throw new InvalidKeyException("Unsupported key type");
        }
    }
}
