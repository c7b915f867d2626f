/*
 * Interface describing a declared class to its callers: its names, modifier flags, generic and
 * supertype structure, members and annotations, on top of three parent interfaces.
 */
package unnamed;

import java.util.Collection;
import java.util.List;

public interface ClassMetadata2 extends ClassAnnotated, Declarable, TypeHolder {
    Object getSealedSubclasses();

    boolean isInline();

    boolean matchesKey(Object obj);

    Collection getConstructors();

    List getSupertypes();

    List getTypeParameters();

    @Override
    int hashCode();

    boolean isAbstract();

    String getName();

    Collection getMembers();

    Collection getAnnotations();

    boolean isFinal();

    String getFqName();
}
