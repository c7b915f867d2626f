/*
 * Read-only view of a declared element: its name, flags, descriptor, parameters, type parameters,
 * annotations, supertypes, interfaces and members.
 */
package unnamed;

import java.util.List;
import java.util.Set;

public interface Declaration extends Annotated {
    Iterable typeParameters();

    String getName();

    List getParameters();

    int getFlags();

    String getDescriptor();

    Set getAnnotations();

    Iterable getSuperTypes();

    Iterable getMembers();

    Iterable getInterfaces();
}
