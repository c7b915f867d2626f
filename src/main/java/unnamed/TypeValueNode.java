/*
 * Smali node holding one type: readFrom reads and discards a rule, then parses a ParameterRef, and
 * writeTo prints the FIELD rule followed by that type's descriptor.
 */
package unnamed;

import java.io.IOException;

public final class TypeValueNode extends SmaliNode implements ConfigSource {

    public ParameterRef type;

    @Override
    public final void readFrom(InstructionReader reader) {
        SmaliModel.parseRule(reader, true);
        this.type = ParameterRef.parse(reader);
    }

    @Override
    public final void writeTo(CodeWriter writer) throws IOException {
        SmaliModel.FIELD.writeTo(writer);
        // type must already be set by readFrom, or this throws NullPointerException.
        writer.writeText(this.type.getDescriptor());
    }

    @Override
    public final SmaliModel getModel() {
        throw null;
    }
}
