/*
 * Holds the parts of a class description in mutable lists and a map, all created empty, plus a
 * name, package, outer reference and access flags set from outside. The constructor also fills
 * members with one ClassExtension per entry that MetadataExtensions.all() returns. Three getters
 * expose the nested-class, property and constructor lists to DeclarationContainer callers as the
 * same live lists, so callers can add to them directly.
 */
package unnamed;

import java.util.ArrayList;
import java.util.LinkedHashMap;

public final class ClassNode2 implements DeclarationContainer {
    public final ArrayList annotations = new ArrayList(0);
    public final ArrayList functions = new ArrayList(1);
    public final ArrayList properties = new ArrayList();
    public final ArrayList nestedClasses = new ArrayList();
    public final ArrayList constructors = new ArrayList(0);
    public final ArrayList typeAliases = new ArrayList(1);

    public String name;
    public String packageName;
    public ReturnType outerRef;
    public final ArrayList supertypes = new ArrayList(0);
    public final ArrayList typeParameters = new ArrayList(0);
    public final ArrayList versionRequirements = new ArrayList(0);
    public final ArrayList enumEntries = new ArrayList(0);
    public final ArrayList sealedSubclasses = new ArrayList(0);
    public final ArrayList contextReceivers = new ArrayList(0);
    public final ArrayList extraFlags = new ArrayList(0);
    public final LinkedHashMap extraValues = new LinkedHashMap(0);

    public final ArrayList members;
    public int accessFlags;

    public ClassNode2() {
        // Touching COMPANION first means a null companion fails with NullPointerException before
        // any extension is read.
        MetadataExtension.COMPANION.getClass();
        Iterable extensionTypes = MetadataExtensions.all();
        ArrayList list = new ArrayList(CollectionUtils2.collectionSizeOrDefault(10, extensionTypes));
        // Each extension must be a DefaultExtension or the cast throws ClassCastException, but the
        // ClassExtension added does not depend on it, so members only mirrors the count and order
        // of registered extensions.
        for (MetadataExtension extension : (Iterable<MetadataExtension>) extensionTypes) {
            ((DefaultExtension) extension).getClass();
            list.add(new ClassExtension());
        }
        this.members = list;
    }

    @Override
    public ArrayList getNestedClasses() {
        return this.nestedClasses;
    }

    @Override
    public ArrayList getProperties() {
        return this.properties;
    }

    @Override
    public ArrayList getConstructors() {
        return this.constructors;
    }
}
