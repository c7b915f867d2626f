/*
 * Empty implementation of the DexProfileDecoder interface, adding no members of its own.
 */
package unnamed;

import com.reandroid.apk.DexProfileDecoder;

public final class DexProfileDecoderStub implements DexProfileDecoder {

    public DexProfileDecoderStub() {
    }
}
