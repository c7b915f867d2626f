/*
 * A final BaseWriter that encodes items straight to its output stream. Each write method gets a
 * codec from the item it is given and calls encode on this writer with true, so the codec writes
 * its bytes through the inherited stream.
 */
package unnamed;

import java.io.IOException;
import java.io.OutputStream;

public final class BinaryWriter extends BaseWriter {
    @Override 
    public final BinaryWriter getSelf() {
        return this;
    }

    @Override 
    public final void writeAll(Asn1Object[] asn1ObjectArr) throws IOException {
        for (Asn1Object asn1Object : asn1ObjectArr) {
            asn1Object.getEncoding().getCodec().encode(this, true);
        }
    }

    @Override 
    public final void write(Asn1Parser asn1Parser) throws IOException {
        asn1Parser.getCodec().encode(this, true);
    }

    @Override 
    public final void writeAllItems(Asn1Parser[] asn1ParserArr) throws IOException {
        for (Asn1Parser parser : asn1ParserArr) {
            parser.getCodec().encode(this, true);
        }
    }

    public BinaryWriter(OutputStream outputStream) {
        super(outputStream);
    }
}
