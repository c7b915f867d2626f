/*
 * STAND-IN for DexKit's class query (see DexKitBridge): the packages to search and the matcher
 * that a class must pass.
 */
package org.luckypray.dexkit.query;

import com.android.tools.smali.dexlib2.iface.ClassDef;

import org.luckypray.dexkit.query.matchers.ClassMatcher;
import org.luckypray.dexkit.result.ClassData;

public final class FindClass {
    private String searchPackage;
    private ClassMatcher matcher = ClassMatcher.create();

    public static FindClass create() {
        return new FindClass();
    }

    /** Keeps only classes in this dotted package or below it. */
    public FindClass searchPackages(String searchPackage) {
        this.searchPackage = searchPackage;
        return this;
    }

    public FindClass matcher(ClassMatcher matcher) {
        this.matcher = matcher;
        return this;
    }

    public boolean matches(ClassDef cls) {
        return ClassData.inPackage(cls, searchPackage) && matcher.matches(cls);
    }
}
