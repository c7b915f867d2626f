/*
 * Base for reflective callables backed by a descriptor. Annotations, type arguments, parameters,
 * return type and type parameters are each computed lazily by a ReflectedTypeSupplier, and a
 * numeric tag picks which one it computes. Subclasses supply the caller, the callable descriptor
 * and a copy bound to a different descriptor. buildParameters builds the parameter list in a fixed
 * order, and each entry records its own position in the list. Modality prefers the value stored on
 * the descriptor and otherwise comes from the callable descriptor; the abstract, final and open
 * checks compare against that result.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public abstract class KCallableImpl extends Resolver {
    /**
     * Fixed at construction. When its modality is non-null, it overrides the callable descriptor's
     * modality.
     */
    public final Descriptor descriptor;

    /**
     * Each value is computed on first access. Tags 0 to 4 line up with the five fields, and the
     * getters below read those fields.
     */
    public final LazySoftValue annotationsLazy = Lazies.lazy(null, new ReflectedTypeSupplier(this, 0));
    public final LazySoftValue typeArgumentsLazy = Lazies.lazy(null, new ReflectedTypeSupplier(this, 1));
    public final LazySoftValue parametersLazy = Lazies.lazy(null, new ReflectedTypeSupplier(this, 2));
    public final LazySoftValue returnTypeLazy = Lazies.lazy(null, new ReflectedTypeSupplier(this, 3));
    public final LazySoftValue typeParametersLazy = Lazies.lazy(null, new ReflectedTypeSupplier(this, 4));

    public abstract ClassId getCaller();

    public abstract CallableDescriptor getCallableDescriptor();

    public abstract KCallableImpl withDescriptor(Descriptor descriptor);

    public KCallableImpl(Descriptor descriptor) {
        // getClass() serves as a null check: a null descriptor throws NullPointerException before
        // it is stored.
        descriptor.getClass();
        this.descriptor = descriptor;
    }

    /**
     * When close is false, only the VALUE entries are added. Example with close true, an instance
     * receiver, two expanded entries, an extension receiver and one context parameter: references
     * 0 INSTANCE, 1 and 2 CONTEXT, 3 EXTENSION_RECEIVER, 4 VALUE.
     */
    public final ArrayList buildParameters(boolean close) {
        CallableDescriptor descriptor = getCallableDescriptor();
        ArrayList parameters = new ArrayList();

        if(close) {
            ParameterDescriptor dispatchReceiver = ReflectedConverter.getDispatchReceiver(this);
            if(dispatchReceiver != null) {
                Object parameter = KParameterImpl.$$delegatedProperties;
                // Every reference is the list size before adding, so each entry's reference equals
                // its position at this point.
                int reference = parameters.size();
                IndexedValue indexedValue = new IndexedValue(dispatchReceiver, 0);
                ParameterKind parameterKind = ParameterKind.INSTANCE;
                parameters.add(new KParameterImpl(this, reference, parameterKind, indexedValue));
            }

            // This pairs a name resolver with the proto's value parameter list. A type alias
            // contributes only if its constructor is a FunctionDescriptorImpl, and any other
            // descriptor leaves the pair null, which yields no expanded entries.
            Pair2 signatureStructure = null;
            if(descriptor instanceof ClassDescriptorImpl) {
                ClassDescriptorImpl descriptorImpl = (ClassDescriptorImpl) descriptor;
                NameResolver resolver = descriptorImpl.nameResolver;
                List valueParameterList = descriptorImpl.proto.valueParameters;
                signatureStructure = new Pair2(resolver, valueParameterList);
            } else if(descriptor instanceof FunctionDescriptorImpl) {
                FunctionDescriptorImpl descriptorImpl = (FunctionDescriptorImpl) descriptor;
                NameResolver resolver = descriptorImpl.nameResolver;
                List valueParameterList = descriptorImpl.proto.valueParameters;
                signatureStructure = new Pair2(resolver, valueParameterList);
            } else if(descriptor instanceof TypeAliasDescriptorImpl) {
                ClassifierDescriptor constructorDescriptor = ((TypeAliasDescriptorImpl) descriptor).getConstructor();
                FunctionDescriptorImpl functionDescriptor = null;
                if(constructorDescriptor instanceof FunctionDescriptorImpl) {
                    functionDescriptor = (FunctionDescriptorImpl) constructorDescriptor;
                }

                if(functionDescriptor != null) {
                    NameResolver resolver = functionDescriptor.nameResolver;
                    List valueParameterList = functionDescriptor.proto.valueParameters;
                    signatureStructure = new Pair2(resolver, valueParameterList);
                } else {
                    signatureStructure = null;
                }
            }

            Collection expandedParameters;
            if(signatureStructure == null) {
                expandedParameters = EmptyList.INSTANCE;
            } else {
                NameResolver resolver = (NameResolver) signatureStructure.first;
                List valueParameterList = (List) signatureStructure.second;
                // Types and annotations come from the descriptor's value parameters, while names
                // come from the proto list at the same index. The proto list must therefore be at
                // least as long, or get throws IndexOutOfBoundsException.
                Iterable parameterList = descriptor.getValueParameters();
                parameterList.getClass();
                ArrayList expandedParameterList = new ArrayList(CollectionUtils2.sizeOrDefault(10, parameterList));
                int localIndex = 0;

                for(Object o : parameterList) {
                    int currentIndex = localIndex + 1;
                    // The index becomes negative only after int overflow. The throw null stops the
                    // loop even if throwOverflow were to return.
                    if(localIndex < 0) {
                        ArraysKt2.throwOverflow();
                        throw null;
                    }

                    ParameterDescriptor parameterDescriptor = (ParameterDescriptor) o;
                    FilterableIterable list = parameterDescriptor.getAnnotations();
                    OptionList list1 = (OptionList) valueParameterList.get(localIndex);
                    String name = resolver.getString(list1.nameIndex);
                    Dispatcher2 parameterName = Dispatcher2.create(name);
                    ValueType simpleType = parameterDescriptor.getType();
                    DefaultValue dispatcher2 = LinkDefaults.DEFAULTS;

                    expandedParameterList.add(new ValueParameterImpl(descriptor, null, localIndex, list, parameterName, simpleType, false, false, false, null, dispatcher2));
                    localIndex = currentIndex;
                }

                expandedParameters = expandedParameterList;
            }

            for(int index = 0, size = expandedParameters.size(); index < size; ++index) {
                Object parameter = KParameterImpl.$$delegatedProperties;
                int reference = parameters.size();

                // Tag 1 plus the index refers to the entry inside expandedParameters rather than
                // to the descriptor object itself.
                IndexedSupplier indexedValue = new IndexedSupplier(index, 1, expandedParameters);
                ParameterKind parameterKind = ParameterKind.CONTEXT;
                parameters.add(new KParameterImpl(this, reference, parameterKind, indexedValue));
            }

            ParameterDescriptor extensionReceiverParameterDescriptor = descriptor.getExtensionReceiverParameter();
            if(extensionReceiverParameterDescriptor != null) {
                Object parameter = KParameterImpl.$$delegatedProperties;
                int reference = parameters.size();
                IndexedValue indexedValue = new IndexedValue(extensionReceiverParameterDescriptor, 1);
                ParameterKind parameterKind = ParameterKind.EXTENSION_RECEIVER;
                parameters.add(new KParameterImpl(this, reference, parameterKind, indexedValue));
            }
        }

        // This section runs whatever close is; tag 2 resolves each index against the callable
        // descriptor.
        int contextParameterCount = descriptor.getContextParameters().size();
        for(int index = 0; index < contextParameterCount; ++index) {
            Object parameter = KParameterImpl.$$delegatedProperties;
            int reference = parameters.size();

            IndexedSupplier indexedValue = new IndexedSupplier(index, 2, descriptor);
            ParameterKind parameterKind = ParameterKind.VALUE;
            parameters.add(new KParameterImpl(this, reference, parameterKind, indexedValue));
        }

        // Sorting applies only to constructors with at least two entries, and only when
        // shouldSortParameters allows it. Sorting can make an entry's position differ from its
        // reference.
        if(ArraysKt2.shouldSortParameters(this) && descriptor instanceof ConstructorDescriptor && parameters.size() > 1) {
            ListUtils.sortWith(parameters, new ComparatorByIndex(23));
        }

        // This drops spare capacity, since the list is not grown after it is returned.
        parameters.trimToSize();

        return parameters;
    }

    public final Modality getModality() {
        Modality modality = descriptor.modality;
        // The fallback must be non-null; getClass() throws NullPointerException otherwise.
        if(modality == null) {
            modality = getCallableDescriptor().getModality();
            modality.getClass();
            return modality;
        }
        return modality;
    }

    @Override
    public final List getTypeArguments() {
        // Each getter throws NullPointerException if its lazy value computes to null.
        Object value = typeArgumentsLazy.getValue();
        value.getClass();
        return (List) value;
    }

    @Override
    public final List getAnnotations() {
        Object value = annotationsLazy.getValue();
        value.getClass();
        return (List) value;
    }

    @Override
    public final List getParameters() {
        Object value = parametersLazy.getValue();
        value.getClass();
        return (List) value;
    }

    @Override
    public final KotlinClassifier getReturnType() {
        Object value = returnTypeLazy.getValue();
        value.getClass();
        return (KotlinClassifier) value;
    }

    @Override
    public final List getTypeParameters() {
        Object value = typeParametersLazy.getValue();
        value.getClass();
        return (List) value;
    }

    @Override
    public final Visibility getVisibility() {
        DescriptorVisibility descriptorVisibility = getCallableDescriptor().getVisibility();
        descriptorVisibility.getClass();
        Node2 lookupTag = ReflectedConverter.NODE;
        // PRIVATE and LOCAL both map to Visibility.PRIVATE, and any unlisted visibility returns
        // null.
        if(descriptorVisibility.equals(DescriptorVisibilities.PUBLIC)) {
            return Visibility.PUBLIC;
        } else if(descriptorVisibility.equals(DescriptorVisibilities.PROTECTED)) {
            return Visibility.PROTECTED;
        } else if(descriptorVisibility.equals(DescriptorVisibilities.INTERNAL)) {
            return Visibility.INTERNAL;
        } else if(!descriptorVisibility.equals(DescriptorVisibilities.PRIVATE) && !descriptorVisibility.equals(DescriptorVisibilities.LOCAL)) {
            return null;
        }
        return Visibility.PRIVATE;
    }

    @Override
    public final boolean isAbstract() {
        return getModality() == Modality.ABSTRACT;
    }

    @Override
    public final boolean isFinal() {
        return getModality() == Modality.FINAL;
    }

    @Override
    public final boolean isOpen() {
        return getModality() == Modality.OPEN;
    }
}
