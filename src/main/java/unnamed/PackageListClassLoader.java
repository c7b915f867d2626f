/*
 * Class loader that requires a non-null parent and lists the names of the packages returned by
 * getPackages, one string per package.
 */
package unnamed;

import java.util.ArrayList;

public final class PackageListClassLoader extends ClassLoader {
    public PackageListClassLoader(ClassLoader parent) {
        super(parent);
        // A null parent throws.
        parent.getClass();
    }

    public final ArrayList getPackageNames() {
        Package[] packages = getPackages();
        packages.getClass();
        ArrayList arrayList = new ArrayList(packages.length);
        for (Package pkg : packages) {
            arrayList.add(pkg.getName());
        }
        return arrayList;
    }
}
