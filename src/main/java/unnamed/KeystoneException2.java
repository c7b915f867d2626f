/*
 * Base runtime exception for Keystone errors, whose message is the given text, then " : ", then
 * the native description of the error code.
 */
package unnamed;

import keystone.KeystoneError;
import keystone.natives.DirectMappingKeystoneNative;

public abstract class KeystoneException2 extends RuntimeException {
    public KeystoneException2(final KeystoneError keystoneError, final String s) {
        super(s + " : " + DirectMappingKeystoneNative.ks_strerror(keystoneError));
    }
}
