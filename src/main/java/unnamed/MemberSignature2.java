/*
 * Describes one member found through a DexKitBridge: kind id, modifier bits, name and index, with
 * the bridge, file id and class id passed to the PrefsStore base. The member's descriptor is
 * obtained through a SynchronizedLazy over an IndexedSupplier built with selector 8. toString
 * renders the modifier keywords followed by the descriptor's type, class and member names.
 * Equality and hashing use only the name, so two members with the same name but different classes
 * or kinds compare equal.
 */
package unnamed;

import java.lang.reflect.Modifier;

import org.luckypray.dexkit.DexKitBridge;

public final class MemberSignature2 extends PrefsStore {

    public final int kindId;
    public final int modifiers;
    public final String name;
    public final int index;
    public final SynchronizedLazy signature;

    public MemberSignature2(
            DexKitBridge bridge,
            int fileId,
            int classId,
            int kindId,
            int modifiers,
            String name,
            int index
    ) {
        super(
                bridge,
                fileId,
                classId
        );
        this.kindId = kindId;
        this.modifiers = modifiers;
        this.name = name;
        this.index = index;

        this.signature = new SynchronizedLazy(
                new IndexedSupplier(8, this)
        );

        new SynchronizedLazy(
                new MemberTypeSupplier(
                        bridge,
                        this,
                        classId,
                        0
                )
        );

        new SynchronizedLazy(
                new MemberTypeSupplier(
                        bridge,
                        this,
                        classId,
                        1
                )
        );

        new SynchronizedLazy(
                new MemberInfoSupplier(
                        bridge,
                        this,
                        classId,
                        fileId,
                        1
                )
        );

        new SynchronizedLazy(
                new MemberInfoSupplier(
                        bridge,
                        this,
                        classId,
                        fileId,
                        2
                )
        );

        new SynchronizedLazy(
                new MemberInfoSupplier(
                        bridge,
                        this,
                        classId,
                        fileId,
                        3
                )
        );

    }

    public final MemberDescriptor signature() {
        // The lazy's value is cast to MemberDescriptor, so the supplier must produce that type or
        // a ClassCastException follows.
        return (MemberDescriptor) signature.getValue();
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if ((o instanceof MemberSignature2)) {
            return Objects2.areEqual(((MemberSignature2) o).name, this.name);
        }
        return false;
    }

    @Override
    public final int hashCode() {
        // A null name makes this throw, whereas equals tolerates null through Objects2.areEqual.
        return this.name.hashCode();
    }

    @Override
    public final String toString() {
        StringBuilder builder = new StringBuilder();
        int modifiers = this.modifiers;
        // Zero or negative modifiers add nothing. For example, modifiers 9 (PUBLIC 1 | STATIC 8)
        // add "public static " before the rest.
        if (modifiers > 0) {
            builder.append(Modifier.toString(modifiers) + " ");
        }
        // signature() is called three times here, once per descriptor field.
        return builder.append(
                signature().typeName).append(" ").append(
                signature().className).append(".").append(
                signature().memberName).toString();
    }
}
