/*
 * Builds a synthetic abstract class descriptor with one in-variant type parameter T, once, at
 * class load, and publishes it as TYPE_PARAMETER_T. The static block creates the class in a fresh
 * module scope and sets its modality and visibility. It then installs the type parameter list and
 * the type constructor, and finally points any pending lazy type references at the class's default
 * type.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public abstract class TypeParameterHolder {
    public static final TypeParameterClass TYPE_PARAMETER_T;

    static {
        ClassifierRegistry registry = ClassifierRegistry.INSTANCE;
        ClassifierCache cache = ClassifierRegistry.CACHE;
        Node2 node2 = FeatureSupportListUtil.DEFAULT_NODE;
        ModuleScope moduleScope = new ModuleScope(cache, node2, 0);
        Dispatcher2 className = FeatureSupportListUtil.REGISTRY.root.shortName();
        TokenSet annotations = TypeToken2.EMPTY;
        TypeParameterClass holder = new TypeParameterClass(moduleScope, className, annotations);
        holder.modality = Modality.ABSTRACT;
        Visibility visibility = Visibilities.TYPE;
        // Each null check reports through reportNull and then throws, so a missing value aborts
        // class initialization.
        if (visibility == null) {
            TypeParameterClass.reportNull(9);
            throw null;
        }
        holder.visibility = visibility;
        Dispatcher2 parameterName = Dispatcher2.identifier("T");
        List list = ArraysKt2.listOf(TypeParameterFactory.create(holder, Variance.IN_VARIANCE, parameterName, 0, annotations));
        // Type parameters may be installed only once; the type constructor is then built from them
        // together with the holder's supertypes and storage.
        if (holder.typeParameters == null) {
            ArrayList typeParameters = holder.typeParameters = new ArrayList<>(list);
            ArrayList supertypes = holder.supertypes;
            TypeToken2 storage = holder.storage;
            holder.typeConstructor = new ClassTypeConstructor(holder, typeParameters, supertypes, storage);
            Set set = Collections.EMPTY_SET;
            if (set == null) {
                TypeParameterClass.reportNull(13);
                throw null;
            }
            // The set here is Collections.EMPTY_SET, so the loop updates no lazy references.
            Iterator iterator = set.iterator();
            while (iterator.hasNext()) {
                ((LazyTypeRef) (TypeHolder) iterator.next()).type = holder.defaultType();
            }
            TYPE_PARAMETER_T = holder;
        } else {
            // Reports the error by throwing.
            Errors.illegalState("Type parameters are already set for ", holder.getName());
            throw null;
        }
    }
}
