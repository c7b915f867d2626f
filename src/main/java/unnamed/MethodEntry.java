/*
 * Method declaration model that is parsed from a reader and written back in the same order.
 * readFrom consumes an END rule, the access flags, a name ending just before '(', and a signature.
 * It then reads optional priority and annotation blocks, followed by stack maps and a closing END.
 * writeTo emits the same pieces and writes priority and type annotations only when they are
 * present. getSizeInBytes counts parameter slots, getTotalSize adds the priority to that count,
 * and createReference combines owner, name and signature into a MethodRef2.
 */
package unnamed;

import java.io.IOException;
import java.util.Iterator;

public final class MethodEntry extends EncodedAttribute implements Describable {

    public final AnnotationList annotations = new AnnotationList(1);
    public Integer priority;
    public MethodSignature signature;
    public final StackMapList stackMaps = new StackMapList();

    public MethodEntry() {
        // Links both lists back to this entry as soon as it exists; typeAnnotations gets the same
        // link when readFrom creates it lazily.
        annotations.setOwner(this);
        stackMaps.setOwner(this);
    }

    @Override
    public final boolean canEncode(int relation) {
        return true;
    }

    @Override
    public final int getSizeInBytes() {
        // One slot unless static, then one per parameter and two per wide parameter
        var size = !isStatic() ? 1 : 0;
        // With parameters (narrow, wide) a non-static method gives 1 + 1 + 2 = 4 slots; a null
        // signature leaves only the receiver slot or 0 if static.
        var signature = this.signature;
        if (signature != null) {
            Iterator iterator = signature.parameterIterator();
            var params = 0;
            while (iterator.hasNext()) {
                ParameterRef parameter = (ParameterRef) iterator.next();
                ++params;
                if (parameter.isWide()) {
                    ++params;
                }
            }
            size += params;
        }
        return size;
    }

    @Override
    public final void readFrom(InstructionReader reader) throws IOException {
        reader.skipWhitespace();
        ParseFailureException.expectRule(reader, SmaliModel.END, false);
        this.accessFlags = AccessFlag.parseFlags(reader);
        reader.skipNewline();
        int argsOffset = reader.position;
        // Requires reader.source to be a ByteSource; the returned position of '(' minus the
        // current position is the name length, so MethodSignature.parse starts at that byte.
        int argsLength = ((ByteSource) reader.source).findLastByte((byte) '(', argsOffset);
        int argsLength2 = argsLength - reader.position;
        name = reader.readString(argsLength2);
        reader.skipNewline();
        this.signature = MethodSignature.parse(reader);

        reader.skipWhitespace();
        // Priority and annotation blocks may come in any order and may repeat; the first rule that
        // is none of them breaks the loop, leaving stack maps to be read next.
        do {
            SmaliModel kind = SmaliModel.readRule(reader, false);

            if (kind == SmaliModel.PRIORITY) {
                ParseFailureException.expectRule(reader, SmaliModel.PRIORITY, false);
                reader.skipSeparator();
                // A later PRIORITY block overwrites an earlier one.
                priority = reader.readInteger();
            } else {
                AnnotationList annotations;
                if (kind == SmaliModel.TYPE_ANNOTATIONS) {
                    // Type annotations are created only on first sight, so repeated blocks
                    // accumulate into one list and hasTypeAnnotations can stay false for methods
                    // without them.
                    if (typeAnnotations == null) {
                        this.typeAnnotations = annotations = new AnnotationList(0);
                        typeAnnotations.setOwner(this);
                    } else {
                        annotations = this.typeAnnotations;
                    }
                } else {
                    if (kind != SmaliModel.ANNOTATIONS) {
                        break;
                    }
                    annotations = this.annotations;
                }
                annotations.readFrom(reader);
            }
            reader.skipWhitespace();
        } while (true);
        this.stackMaps.readFrom(reader);
        ParseFailureException.expectRule(reader, SmaliModel.END, true);
    }

    @Override
    public final String describe() {
        var builder = new StringBuilder();
        // Output is owner, then ", method = ", then the name followed directly by the signature;
        // without an owner the prefix is omitted.
        ParameterRef owner = getOwner();
        if (owner != null) {
            builder.append(owner).append(", ");
        }
        builder.append("method = ").append(this.name).append(this.signature);
        return builder.toString();
    }

    @Override
    public final int getTotalSize() {
        // An unset priority counts as 0, so the total equals the slot count; priority 3 with 4
        // slots gives 7.
        var priority = getPriority();
        return priority + getSizeInBytes();
    }

    @Override
    public final void writeTo(CodeWriter writer) throws IOException {
        var end = SmaliModel.END;

        end.write(writer);

        // The field order here mirrors readFrom; signature must be non-null because it is written
        // without a check.
        Encoder2.writeVarint(writer, accessFlags);

        writer.writeString(name);
        signature.write(writer);

        writer.endList();
        var priority = this.priority;
        if (priority != null) {
            // Each optional block is preceded by startAttribute(1), and blocks that are absent
            // write nothing.
            writer.startAttribute(1);
            SmaliModel.PRIORITY.write(writer);
            writer.writeInt(priority);
        }
        annotations.writeTo(writer);
        if (hasTypeAnnotations()) {
            writer.startAttribute(1);
            typeAnnotations.writeTo(writer);
        }
        stackMaps.writeTo(writer);
        writer.endAttributes();

        end.writeEnd(writer);
    }

    /**
     * Returns null until both an owner and a signature exist, for example before readFrom has run.
     */
    public final MethodRef2 createReference() {
        ParameterRef owner = getOwner();
        if (owner != null) {
            MethodSignature signature = this.signature;
            if (signature != null) {
                String nameObj = this.name;
                String[] parameters = signature.parameters;
                String returnType = signature.returnType;
                String descriptor = owner.getDescriptor();
                return new MethodRef2(descriptor, nameObj, returnType, parameters);
            }
        }
        return null;
    }

    @Override
    public final SmaliModel getKind() {
        throw null;
    }

    @Override
    public final int getPriority() {
        Integer priority = this.priority;
        return priority != null ? priority : 0;
    }
}
