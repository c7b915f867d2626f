/*
 * Models one package in a tree kept by a ResourceProcessor. getOrCreate finds or builds a node,
 * creating missing parent nodes first and registering each new node in the processor's resourceMap
 * and nodeList. Each node keeps its declared fqName and a resolvedName. updateNames recomputes
 * resolvedName down the tree from each parent's resolved name, then renames the classes in
 * pendingRefs to their package's resolved name. Equality, hashing, ordering and toString use
 * fqName only, so renaming does not change a node's identity.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Objects;

public final class PackageNode extends Source2 implements TypedNamed, Annotation2, Comparable {
    public final ResourceProcessor context;
    public final PackageNode parent;
    public final PackageName fqName;

    /**
     * Direct subpackage nodes, filled by getOrCreate when a child is created.
     */
    public final ArrayList children = new ArrayList();
    /**
     * ClassContext entries whose classes are moved into this package's resolved name by
     * updateNames.
     */
    public final ArrayList pendingRefs = new ArrayList();

    /**
     * Starts equal to fqName and is replaced by updateNames after a parent's resolved name
     * changes.
     */
    public PackageName resolvedName;

    public PackageNode(ResourceProcessor context, PackageNode parent, PackageName fqName) {
        this.context = context;
        this.parent = parent;
        this.fqName = fqName;
        this.resolvedName = fqName;
    }

    /**
     * Recurses through parent names before building the node. Asking for "a.b.c" on an empty
     * processor creates "a", then "a.b", then "a.b.c", each added to its parent's children and to
     * the registry. Existing nodes are returned unchanged.
     */
    public static PackageNode getOrCreate(ResourceProcessor scope, String fqName) {
        PackageNode existing = (PackageNode) scope.resourceMap.get(fqName);
        if (existing != null) return existing;
        PackageName name = PackageName.of(scope, fqName);
        PackageNode parentNode = null;
        {
            PackageName parentName = name.parent;
            if (parentName != null) {
                parentNode = getOrCreate(scope, parentName.fullName);
            }
        }
        PackageNode node = new PackageNode(scope, parentNode, name);
        if (parentNode != null) {
            parentNode.children.add(node);
        }
        scope.resourceMap.put(node.fqName.fullName, node);
        scope.nodeList.add(node);
        return node;
    }

    public final void updateNames() {
        int length = children.size() - 1;

        if (length >= 0) {
            int j = 0;
            while (true) {
                PackageNode c = (PackageNode) children.get(j);
                ResourceProcessor context = c.context;
                PackageNode parent = c.parent;
                // Each child's new name is built from its parent's current resolvedName plus the
                // child's own last resolved short name. The child then recurses, so renames flow
                // from the top down.
                c.resolvedName = PackageName.child(context, parent == null ? null : parent.resolvedName, c.resolvedName.shortName);
                c.updateNames();

                if (j == length) {
                    break;
                }
                j++;
            }
        }

        int n = pendingRefs.size() - 1;
        if (n >= 0) {
            int j = 0;
            while (true) {
                ClassContext ref = (ClassContext) pendingRefs.get(j);
                ClassInfo info = ref.classInfo;

                boolean anonymous;
                {
                    boolean t = info.isInner();
                    if (t) {
                        anonymous = true;
                    } else {
                        anonymous = false;
                    }
                }
                // Only classes whose isInner() is false are renamed. The new Modifiers value,
                // holding the package and short name, is applied through updateName and also
                // stored in info.name.
                if (!anonymous) {
                    String newPackage = ref.packageNode.resolvedName.fullName;
                    boolean innerClass = info.isInner();
                    if (innerClass) {
                        Log3.reportError("Can't change package for inner class: ", info);
                        break;
                    }
                    // Classes already in the target package are left alone.
                    if (!Objects.equals(info.getPackageName(), newPackage)) {
                        Modifiers modifiers = new Modifiers(newPackage, info.getShortName());
                        info.updateName(modifiers);
                        info.name = modifiers;
                    }
                }

                if (j == n) break;
                j++;
            }
        }
    }

    // region interface implementations

    @Override
    public int compareTo(Object o) {
        // Packages sort by plain string order of their full declared name, so "a.b" comes before
        // "a.c".
        return this.fqName.fullName.compareTo(((PackageNode) o).fqName.fullName);
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof PackageNode)) return false;
        PackageName itemFq = ((PackageNode) other).fqName;
        return this.fqName.equals(itemFq);
    }

    @Override
    public int hashCode() {
        return this.fqName.fullName.hashCode();
    }


    @Override
    public String typeName() {
        return "package";
    }

    @Override
    public String getDescription() {
        return "";
    }

    @Override
    public int getNodeKind() {
        return 4;
    }

    @Override
    public ResourceProcessor getResourceProcessor() {
        return this.context;
    }

    @Override
    public String toString() {
        return this.fqName.fullName;
    }

    // endregion
}
