/*
 * An Instruction3 that also exposes a descriptor action and a version number.
 */
package unnamed;

public interface VersionedDescriptor extends Instruction3 {
    ThrowingAction getDescriptor();

    int getVersion();
}
