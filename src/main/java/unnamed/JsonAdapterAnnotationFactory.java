/*
 * Adapter factory driven by an AdapterAnnotation on a type's raw class: it builds an instance of
 * the annotation's value class and turns it into a Writer2. That instance may itself be a Writer2,
 * or an AdapterFactory that is asked for one. The annotation's own nullSafe flag then decides
 * whether the result is wrapped.
 */
package unnamed;

import java.util.concurrent.ConcurrentHashMap;

public final class JsonAdapterAnnotationFactory implements AdapterFactory {
    public static final UnusableFactory NOOP_FACTORY = new UnusableFactory(0);

    public final ObjectConstructors constructorConstructor;
    /**
     * Factories taken from annotations, keyed by raw class; only the first one stored for each
     * class is kept.
     */
    public final ConcurrentHashMap<Class<?>, AdapterFactory> adapterCache = new ConcurrentHashMap();

    static {
        new UnusableFactory(0);
    }

    public JsonAdapterAnnotationFactory(ObjectConstructors constructors) {
        this.constructorConstructor = constructors;
    }

    @Override
    public final Writer2 create(ObjectWriter ordering, TypeInfo type) {
        AdapterAnnotation annotation = (AdapterAnnotation) type.rawType.getAnnotation(AdapterAnnotation.class);
        if (annotation == null) {
            return null;
        }
        // Passing true makes factory instances go through adapterCache.
        return createAdapter(this.constructorConstructor, ordering, type, annotation, true);
    }

    public final Writer2 createAdapter(ObjectConstructors constructors, ObjectWriter ordering, TypeInfo type, AdapterAnnotation annotation, boolean nullSafe) {
        Object construct = constructors.get(new TypeInfo<>(annotation.value())).construct();
        boolean nullSafe2 = annotation.nullSafe();
        Writer2 typeAdapter;
        if (construct instanceof Writer2) {
            typeAdapter = (Writer2) construct;
        } else if (construct instanceof AdapterFactory) {
            AdapterFactory typeAdapterFactory = (AdapterFactory) construct;
            if (nullSafe) {
                // putIfAbsent returns the factory already stored for this raw class, or null when
                // this call stored it, in which case the new instance is used.
                typeAdapterFactory = (AdapterFactory) this.adapterCache.putIfAbsent(type.rawType, typeAdapterFactory);
                if (typeAdapterFactory == null) {
                    typeAdapterFactory = (AdapterFactory) construct;
                }
            }
            typeAdapter = typeAdapterFactory.create(ordering, type);
        } else {
            Class<?> cls = construct.getClass();
            // Any other constructed type is rejected by reporting its class name and the target
            // type, and then null is returned.
            Log3.fail("Invalid attempt to bind an instance of ", cls.getName(), " as a @JsonAdapter for ", Hasher.typeName(type.type), ". @JsonAdapter value must be a TypeAdapter, TypeAdapterFactory, JsonSerializer or JsonDeserializer.");
            return null;
        }
        // A non-null adapter is wrapped in WrappingAdapter only when the annotation asks for null
        // safety.
        return (typeAdapter == null || !nullSafe2) ? typeAdapter : new WrappingAdapter(typeAdapter, 2);
    }
}
