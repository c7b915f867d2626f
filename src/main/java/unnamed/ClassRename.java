/*
 * Pairs a class context with its new name, and prints as "ClsRename{<context> -> '<name>'}" for
 * logging.
 */
package unnamed;

public final class ClassRename {

    public final ClassContext original;
    public final String newName;

    public ClassRename(ClassContext clsc, String new_name) {
        this.original = clsc;
        this.newName = new_name;
    }

    @Override
    public final String toString() {
        return "ClsRename{" + original + " -> '" + newName + "'}";
    }
}
