/*
 * Declares type queries and derivations layered on Descriptor: flags for inline, reified,
 * nullable, suspend and value-class types, plus derived types with nullability or substituted
 * arguments.
 */
package unnamed;

public interface TypeInfo2 extends Descriptor {
    boolean isInline();

    TypeInfo2 withNullability();

    boolean isReified();

    TypeInfo2 getOuterType();

    boolean hasArguments();

    TypeArgumentList getArguments();

    TypeInfo2 withArguments(TypeSubstitutor substitutor);

    boolean isNullable();

    boolean isSuspend();

    boolean isValueClass();

    boolean isTypeParameter();
}
