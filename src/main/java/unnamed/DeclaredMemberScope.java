/*
 * Serves a declaration's functions and properties from two lazily computed lists. The constructor
 * gives each LazyValue its own MemberListFactory, tagged 0 for functions and 1 for properties, and
 * lookups filter those lists by name. Classifier lookup always returns null here. A full listing
 * concatenates both lists and ignores the filters passed in.
 */
package unnamed;

import java.util.Collection;
import java.util.List;

public final class DeclaredMemberScope extends MemberScope {
    public final LazyValue functionsCache;
    public final LazyValue propertiesCache;
    public final OwnerDescriptor owner;
    public final boolean fromSource;

   /**
    * These are the two descriptors passed to ByteWriter.getValue: index 0 goes with functionsCache
    * and index 1 with propertiesCache, so the order must match.
    */
   static final PropertyDescriptor[] delegatedProperties = new PropertyDescriptor[]{new Source3(
      DeclaredMemberScope.class, "functions", "getFunctions()Ljava/util/List;", 0), new Source3(
      DeclaredMemberScope.class, "properties", "getProperties()Ljava/util/List;", 0)};

    public DeclaredMemberScope(TypeToken2 storageManager, OwnerDescriptor ownerDescriptor, boolean fromSource) {
        super();
        this.owner = ownerDescriptor;
        this.fromSource = fromSource;
        // The two factories differ only in their integer tag, and both LazyValues share the same
        // storageManager.
        MemberListFactory factory = new MemberListFactory(this, 0);
        this.functionsCache = new LazyValue(storageManager, factory);
        factory = new MemberListFactory(this, 1);
        this.propertiesCache = new LazyValue(storageManager, factory);
    }

    @Override
    public Collection getContributedDescriptors(Name nameFilter, Invokable filter) {
        // Returns every function followed by every property; neither filter narrows the result.
        PropertyDescriptor[] properties = delegatedProperties;
        PropertyDescriptor property = properties[0];

        List functions = (List) ByteWriter.getValue(this.functionsCache, property);
        property = properties[1];
        return CollectionUtils.concat(functions, (List) ByteWriter.getValue(this.propertiesCache, property));
    }

    @Override
    public Collection getContributedFunctions(Dispatcher2 name, Options location) {
        PropertyDescriptor property = delegatedProperties[0];
        Iterable functions = (List) ByteWriter.getValue(this.functionsCache, property);
        CompactList result = new CompactList();

        // Keeps functions whose name equals the requested one under Objects2.areEqual. If nothing
        // matches, the result is an empty CompactList, not null, and location plays no part.
        for (Object element : functions) {
            if (Objects2.areEqual(((FunctionMember) element).getName(), name)) {
                result.add(element);
            }
        }

        return result;
    }

    @Override
    public Result3 getContributedClassifier(Dispatcher2 name, Options location) {
        return null;
    }

    @Override
    public Collection getContributedVariables(Dispatcher2 name, Options location) {
        PropertyDescriptor property = delegatedProperties[1];
        Iterable properties = (List) ByteWriter.getValue(this.propertiesCache, property);
        CompactList result = new CompactList();

        // Same name match as getContributedFunctions, applied to the property list.
        for (Object element : properties) {
            if (Objects2.areEqual(((PropertyMember) element).getName(), name)) {
                result.add(element);
            }
        }

        return result;
    }
}
