/*
 * STAND-IN for DexKit's method query (see DexKitBridge): the packages to search and the matcher
 * that a method must pass.
 */
package org.luckypray.dexkit.query;

import com.android.tools.smali.dexlib2.iface.ClassDef;
import com.android.tools.smali.dexlib2.iface.Method;

import org.luckypray.dexkit.query.matchers.MethodMatcher;
import org.luckypray.dexkit.result.ClassData;

public final class FindMethod {
    private String searchPackage;
    private MethodMatcher matcher = MethodMatcher.create();

    public static FindMethod create() {
        return new FindMethod();
    }

    /** Keeps only classes in this dotted package or below it. */
    public FindMethod searchPackages(String searchPackage) {
        this.searchPackage = searchPackage;
        return this;
    }

    public FindMethod matcher(MethodMatcher matcher) {
        this.matcher = matcher;
        return this;
    }

    public boolean matches(ClassDef cls, Method method) {
        return ClassData.inPackage(cls, searchPackage) && matcher.matches(method);
    }
}
