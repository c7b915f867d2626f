/*
 * Supplies a member scope whose value-parameter computation yields a single open function named
 * clone. The function belongs to the scope's owner, takes the owner's receiver and returns the
 * built-ins Any type. It is created, initialized with that receiver and empty lists, then wrapped
 * in a one-element list.
 */
package unnamed;

import java.util.List;

public final class CloneFunctionDescriptor extends MemberScope {
    public static final Dispatcher2 CLONE_NAME = Dispatcher2.identifier("clone");

    @Override
    public final List computeValueParameters() {
        Annotations annotations = LinkDefaults.DEFAULTS;
        OwnerDescriptor owner = this.owner;
        SimpleFunction function = SimpleFunction.create(owner, CLONE_NAME, 1, annotations);
        ReceiverParameter receiver = owner.thisReceiver();
        AnnotatedType anyType = TypeUtils.builtinsOf(owner).anyType();
        Modality modality = Modality.OPEN;
        Visibility visibility = Visibilities.FUNCTION;
        EmptyList emptyList = EmptyList.INSTANCE;
        function.initialize(null, receiver, emptyList, emptyList, emptyList, anyType, modality, visibility);
        return ArraysKt2.listOf(function);
    }

    public CloneFunctionDescriptor(TypeToken2 typeToken2, OwnerDescriptor owner) {
        super(typeToken2, owner);
    }
}
