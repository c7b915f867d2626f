/*
 * Subclass of RangeInstruction that adds no behaviour and passes every constructor argument
 * unchanged to the parent.
 */
package unnamed;

public final class RegisterRangeInstruction extends RangeInstruction {
    public RegisterRangeInstruction(
            MethodContext methodContext,
            TypeTable typeTable,
            Annotations annotations,
            boolean enableImplicitReferences,
            int registerCount,
            LinkDefaults linkDefaults) {
        super(methodContext, typeTable, annotations, enableImplicitReferences, registerCount, linkDefaults);
    }
}
