/*
 * Narrows a type member scope to its classifiers. The sets of class, variable and function names
 * pass straight through to the wrapped scope. Classifier lookups and descriptor listings return
 * only classifier results.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Set;

public final class ClassifierScopeWrapper extends MemberScope {
    public final TypeMemberScope inner;


    public ClassifierScopeWrapper(TypeMemberScope inner) {
        super();
        this.inner = inner;
    }

    @Override
    public Set getClassNames() {
        return this.inner.getClassNames();
    }

    @Override
    public Set getVariableNames() {
        return this.inner.getVariableNames();
    }

    @Override
    public Set getFunctionNames() {
        return this.inner.getFunctionNames();
    }

    @Override
    public Result3 getContributedClassifier(Dispatcher2 name, Options location) {
        Result3 result;
        // Returns the inner result only when it is a MethodContext or a TypeAliasClassifier; any
        // other kind of result, or null, gives null.
        return (result = this.inner.getContributedClassifier(name, location)) != null ? (result instanceof MethodContext ? (MethodContext) result : (result instanceof TypeAliasClassifier ? (TypeAliasClassifier) result : null)) : null;
    }

    @Override
    public Collection getContributedDescriptors(Name kindFilter, Invokable nameFilter) {
        // Keep only the classifier kinds of the requested filter.
        int kinds = Name.CLASSIFIERS_MASK & kindFilter.kindMask;
        Name classifierFilter;
        // If the requested filter has no classifier kinds, the masked value is 0 and no filter is
        // built. An empty list then comes back without querying the inner scope.
        if (kinds == 0) {
            classifierFilter = null;
        } else {
            classifierFilter = new Name(kinds, kindFilter.excludes);
        }
        if (classifierFilter == null) {
            return EmptyList.INSTANCE;
        }

        Iterable descriptors = (Iterable) this.inner.getContributedDescriptors(classifierFilter, nameFilter);
        ArrayList result = new ArrayList<>();

        // Only ItemSource2 elements are kept, so anything else the inner scope returns is dropped.
        for (Object element : descriptors) {
            if (element instanceof ItemSource2) {
                result.add(element);
            }
        }

        return result;
    }

    @Override
    public String toString() {
        return "Classes from " + this.inner;
    }
}
