/*
 * Extends u95 with a bb5 helper that is registered with this instance at construction. The
 * helper's data is read and written after the superclass's data, in the same order in b and k.
 */
package unnamed;

import java.io.IOException;

public abstract class SerializableExtension extends u95 {

    public final bb5 serializationHelper = new bb5();
    
    public SerializableExtension() {
        serializationHelper.c(this);
    }
    
    @Override
    public void b(InstructionReader in) throws IOException {
        super.b(in);
        serializationHelper.b(in);
    }

    @Override
    public void k(DescriptorWriter out) throws IOException {
        super.k(out);
        serializationHelper.k(out);
    }
}
