/*
 * Asn1Object that is also Releasable and can open an InputStream.
 */
package unnamed;

import java.io.InputStream;

public interface StreamSource extends Asn1Object, Releasable {

    InputStream openStream();

}
