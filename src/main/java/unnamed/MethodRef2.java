/*
 * Represents a method reference as four strings: owner type, name, parameter types and return
 * type. parse reads the text form owner->name followed by a prototype. write prints that form back
 * through a CodeWriter, and toString builds a similar plain string. Ordering compares owner, then
 * name, then parameters, then return type. Equality first compares a cached hash over the name and
 * parameters, then the individual fields.
 */
package unnamed;

import java.io.IOException;

public final class MethodRef2 implements ItemParent {
    public static final MethodRef2 CLINIT_SENTINEL;

    static {
        // The sentinel has the Object owner, the name <clinit>, return type V and null parameters.
        CLINIT_SENTINEL = new MethodRef2("Ljava/lang/Object;", "<clinit>", "V", null);
    }

    /**
     * A value of 0 means the hash has not been computed yet.
     */
    public int hash;
    public final String owner;
    public final String name;
    public final String[] parameters;
    public final String returnType;

    public MethodRef2(final String owner, final String name, final String returnType, final String[] parameters) {
        this.owner = owner;
        this.name = name;
        this.parameters = parameters;
        this.returnType = returnType;
    }

    public static MethodRef2 parse(final InstructionReader reader) throws ParseFailureException {
        final ParameterRef declaringClass = ParameterRef.parse(reader);

        reader.skipWhitespace();
        // The two characters of the "->" separator are checked one at a time, with whitespace
        // allowed on both sides.
        ParseFailureException.expectChar(reader, '-');
        ParseFailureException.expectChar(reader, '>');
        reader.skipWhitespace();

        final String name = reader.readUntil('(');
        final MethodProto methodType = MethodProto.parse(reader);

        return new MethodRef2(declaringClass.getDescriptor(), name, methodType.returnType, methodType.parameterTypes);
    }

    // Cached hash over the name and parameter types.
    public final int computeHash() {
        final int hash = this.hash;

        // A hash that really computes to 0 looks the same as one not yet cached, so it is
        // recomputed on each call; the result is the same either way.
        if (hash != 0)
            return hash;

        // For example, the name "f" with no parameters gives 31 + 102 = 133.
        int accumulator = 31 + this.name.hashCode();
        final String[] parameters = this.parameters;

        // Null parameters are treated the same as an empty list.
        if (parameters != null) {
            for (final String parameter : parameters) {
                accumulator = 31 * accumulator + parameter.hashCode();
            }
        }

        return this.hash = accumulator;
    }

    @Override
    public final int compareTo(final Object o) {
        if (o == null) {
            // A non-null reference sorts before null.
            return -1;
        }

        final MethodRef2 other = (MethodRef2)o;
        int comparison = Comparators.compare(owner, other.owner);

        if (comparison == 0) {
            comparison = Comparators.compare(name, other.name);

            if (comparison == 0) {
                comparison = Comparators.compareArrays(parameters, other.parameters);

                if (comparison == 0) {
                    comparison = Comparators.compare(returnType, other.returnType);
                }
            }
        }

        return comparison;
    }

    @Override
    public final boolean equals(final Object o) {
        if (this == o) {
            return true;
        }
        if (o instanceof MethodRef2) {
            final MethodRef2 other = (MethodRef2)o;
            // The cached hash rejects most unequal references cheaply. Owner and return type are
            // not part of that hash, so they are compared separately.
            return computeHash() == other.computeHash() &&
                Illuminant.areEqual(this.name, other.name) &&
                Comparators.compareArrays(this.parameters, other.parameters) == 0 && Illuminant.areEqual(this.owner, other.owner) &&
                Illuminant.areEqual(this.returnType, other.returnType);
        }
        return false;
    }

    @Override
    public final int hashCode() {
        // A null owner contributes 1 and a null return type contributes 0.
        int hashCode = (this.owner != null) ? (1 + this.owner.hashCode()) : 1;
        hashCode = hashCode * 31 + this.computeHash();
        hashCode = hashCode * 31 + ((this.returnType != null) ? this.returnType.hashCode() : 0);
        return hashCode;
    }

    @Override
    public final void write(final CodeWriter writer) throws IOException {
        // The owner is written through a ParameterRef, followed by "->", the name and the
        // prototype.
        getOwnerType().write(writer);

        writer.appendRange("->", 0, 2);
        writer.writeText(this.name);

        new MethodProto(this.parameters, this.returnType).write(writer);
    }

    @Override
    public final String toString() {
        final StringBuilder sb = new StringBuilder();
        final String owner = this.owner;
        // A null owner leaves out the "owner->" prefix. Parameters are joined without separators:
        // owner "LA;", name "f", parameters "I" and "J" and return "V" print as LA;->f(IJ)V.
        if (owner != null) {
            sb.append(owner);
            sb.append("->");
        }
        sb.append(this.name);
        sb.append('(');
        final String[] parameters = this.parameters;
        if (parameters != null) {
            for (final String parameter : parameters) {
                sb.append(parameter);
            }
        }
        sb.append(')');
        final String returnType = this.returnType;
        if (returnType != null) {
            sb.append(returnType);
        }
        return sb.toString();
    }

    @Override
    public final ParameterRef getOwnerType() {
        return new ParameterRef(this.owner);
    }
}
