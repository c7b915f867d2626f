package unnamed;

import java.util.ArrayList;

public final class PackageViewScope implements Supplier2 {
    public final int switchId;
    public final PackageFragmentHolder descriptor;

    public PackageViewScope(PackageFragmentHolder packageFragmentHolder, int i) {
        this.switchId = i;
        this.descriptor = packageFragmentHolder;
    }

    @Override // unnamed.Supplier2
    public final Object invoke() {
        TypeMemberScope memberScope;
        // switchId selects the value to build: member scope, collected package list, or package
        // view.
        switch (this.switchId) {
            case 0:
                boolean booleanValue = ((Boolean) ByteWriter.getDelegatedValue(this.descriptor.lazyFlag,
                        PackageFragmentHolder.$$delegatedProperties[1])).booleanValue();
                PackageFragmentHolder holder = this.descriptor;
                Node2 fqName = holder.packageFqName;
                ko3 module = holder.module;
                // A true lazy flag gives an empty scope without reading the package entries.
                if (booleanValue) {
                    memberScope = MemberScopes.EMPTY;
                } else {
                    Iterable<PackageEntry> entries = holder.getPackageEntries();
                    ArrayList parts = new ArrayList(CollectionUtils2.capacityFor(10, entries));
                    for (PackageEntry n : entries) {
                        parts.add(n.getFragment());
                    }
                    FqNameComparator comparator = new FqNameComparator(module, fqName);
                    // Fragments are ordered by FqNameComparator for this module and package before
                    // the scope is built.
                    ArrayList sorted = an0.F0(parts, comparator);
                    // The scope name includes the package name and the module name.
                    memberScope = CoroutineLauncher.createScope("package view scope for " + fqName + " in " + module.getName(), sorted);
                }
                return memberScope;

            case 1:
                {
                    ko3 moduleDescriptor = this.descriptor.module;
                    Node2 packageName = this.descriptor.packageFqName;
                    // Each branch calls L0 on the module before reading F.
                    moduleDescriptor.L0();
                    PackageIndex index = (PackageIndex) moduleDescriptor.F.getValue();
                    ArrayList result = new ArrayList();
                    // result starts empty; an empty list means the index added nothing for this
                    // package.
                    index.collectInto(packageName, result);
                    return result;
                }
            default:
                {
                    ko3 targetModule = this.descriptor.module;
                    Node2 targetName = this.descriptor.packageFqName;
                    targetModule.L0();
                    return Ripples.getPackageView((PackageIndex) targetModule.F.getValue(), targetName);
                }
        }
    }
}
