/*
 * Holds class metadata whose package, superclass and interface fields carry @JsonName keys
 * "package", "extends" and "implements", along with untyped lists of inner classes, constructors
 * and methods.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

public class ClassMetadata extends MathUtils {
    @JsonName("package")
    private String packageName;
    @JsonName("extends")
    private String superClassName;
    @JsonName("implements")
    private List<String> interfaceNames;
    public ArrayList innerClasses;
    public ArrayList constructors;
    public ArrayList methods;

    public ClassMetadata() {}

    /**
     * The int argument is ignored, so every field stays unset, just as with the no-argument
     * constructor.
     */
    public ClassMetadata(int i) {}

    public final void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public final void setSuperClassName(String superClassName) {
        this.superClassName = superClassName;
    }

    public final void setInterfaceNames(List interfaceNames) {
        this.interfaceNames = interfaceNames;
    }
}
