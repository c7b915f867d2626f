/*
 * STAND-IN for DexKit's class matcher (see DexKitBridge): a class's dotted name, and the strings
 * that the code of its methods loads as constants.
 */
package org.luckypray.dexkit.query.matchers;

import com.android.tools.smali.dexlib2.iface.ClassDef;
import com.android.tools.smali.dexlib2.iface.Method;

import org.luckypray.dexkit.query.enums.StringMatchType;
import org.luckypray.dexkit.result.ClassData;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public final class ClassMatcher {
    private String className;
    private StringMatchType nameMatchType;
    private boolean nameIgnoreCase;
    private final List<String> usingStrings = new ArrayList<>();
    private StringMatchType stringMatchType = StringMatchType.Contains;
    private boolean stringIgnoreCase;

    public static ClassMatcher create() {
        return new ClassMatcher();
    }

    public ClassMatcher className(String className, StringMatchType matchType, boolean ignoreCase) {
        this.className = className;
        this.nameMatchType = matchType;
        this.nameIgnoreCase = ignoreCase;
        return this;
    }

    public ClassMatcher usingStrings(List<String> strings, StringMatchType matchType, boolean ignoreCase) {
        usingStrings.addAll(strings);
        this.stringMatchType = matchType;
        this.stringIgnoreCase = ignoreCase;
        return this;
    }

    public boolean matches(ClassDef cls) {
        if (className != null && !nameMatchType.matches(ClassData.dotted(cls.getType()), className, nameIgnoreCase)) {
            return false;
        }
        if (usingStrings.isEmpty()) return true;
        Set<String> used = new LinkedHashSet<>();
        for (Method method : cls.getMethods()) used.addAll(MethodMatcher.usedStrings(method));
        return stringMatchType.matchesAll(used, usingStrings, stringIgnoreCase);
    }
}
