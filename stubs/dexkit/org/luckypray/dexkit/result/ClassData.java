/*
 * STAND-IN for a class that DexKit found (see DexKitBridge): its name as a reader writes it.
 */
package org.luckypray.dexkit.result;

import com.android.tools.smali.dexlib2.iface.ClassDef;

public final class ClassData {
    private final String name;

    public ClassData(ClassDef cls) {
        this.name = dotted(cls.getType());
    }

    public String getName() {
        return name;
    }

    /** com.example.Foo for the dex type Lcom/example/Foo;. */
    public static String dotted(String type) {
        return type.substring(1, type.length() - 1).replace('/', '.');
    }

    /** Whether the class lies in the dotted package or below it; a null package takes every class. */
    public static boolean inPackage(ClassDef cls, String dottedPackage) {
        return dottedPackage == null || dotted(cls.getType()).startsWith(dottedPackage + ".");
    }
}
