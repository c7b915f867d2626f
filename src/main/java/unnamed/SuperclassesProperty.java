/*
 * Property object whose get takes a ClassMetadata2 and returns a new list of the classifiers of
 * its supertypes that are themselves ClassMetadata2, in getSupertypes order.
 */
package unnamed;

import java.util.ArrayList;

public final class SuperclassesProperty extends Source3 {

    /**
     * Shared instance registered with owner BaseSnapshot, a name and a JVM signature.
     */
    public static final SuperclassesProperty SUPERCLASSES = new SuperclassesProperty(BaseSnapshot.class, "superclasses",
            "getSuperclasses(Lkotlin/reflect/KClass;)Ljava/util/List;", 1);

    public SuperclassesProperty(Class ownerClass, String name, String signature, int flags) {
        super(ownerClass, name, signature, flags);
    }

    @Override
    public final Object get(Object receiver) {
        ClassMetadata2 classMetadata = (ClassMetadata2) receiver;
        classMetadata.getClass();
        Iterable allSupertypes = classMetadata.getSupertypes();
        ArrayList destination = new ArrayList();
        for (KotlinClassifier supertype : (Iterable<KotlinClassifier>) allSupertypes) {
            KClassifierRef classifier = supertype.getClassifier();
            // Classifiers of any other type are dropped, so the list may be empty.
            ClassMetadata2 superclass = classifier instanceof ClassMetadata2 ? (ClassMetadata2) classifier : null;
            if (superclass != null) {
                destination.add(superclass);
            }
        }
        return destination;
    }
}
