/*
 * Interface joining CountProvider and VersionedDescriptor, with no members of its own.
 */
package unnamed;

public interface ResultSource extends CountProvider, VersionedDescriptor {
}
