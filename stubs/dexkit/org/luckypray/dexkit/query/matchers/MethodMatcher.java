/*
 * STAND-IN for DexKit's method matcher (see DexKitBridge): a method's name, and the strings that
 * its code loads as constants (const-string and const-string/jumbo).
 */
package org.luckypray.dexkit.query.matchers;

import com.android.tools.smali.dexlib2.Opcode;
import com.android.tools.smali.dexlib2.iface.Method;
import com.android.tools.smali.dexlib2.iface.MethodImplementation;
import com.android.tools.smali.dexlib2.iface.instruction.Instruction;
import com.android.tools.smali.dexlib2.iface.instruction.ReferenceInstruction;
import com.android.tools.smali.dexlib2.iface.reference.StringReference;

import org.luckypray.dexkit.query.enums.StringMatchType;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public final class MethodMatcher {
    private String name;
    private StringMatchType nameMatchType;
    private boolean nameIgnoreCase;
    private final List<String> usingStrings = new ArrayList<>();
    private StringMatchType stringMatchType = StringMatchType.Contains;
    private boolean stringIgnoreCase;

    public static MethodMatcher create() {
        return new MethodMatcher();
    }

    public MethodMatcher name(String name, StringMatchType matchType, boolean ignoreCase) {
        this.name = name;
        this.nameMatchType = matchType;
        this.nameIgnoreCase = ignoreCase;
        return this;
    }

    public MethodMatcher usingStrings(List<String> strings, StringMatchType matchType, boolean ignoreCase) {
        usingStrings.addAll(strings);
        this.stringMatchType = matchType;
        this.stringIgnoreCase = ignoreCase;
        return this;
    }

    public boolean matches(Method method) {
        if (name != null && !nameMatchType.matches(method.getName(), name, nameIgnoreCase)) return false;
        return usingStrings.isEmpty()
                || stringMatchType.matchesAll(usedStrings(method), usingStrings, stringIgnoreCase);
    }

    /** The strings that the method's code loads as constants. */
    public static Set<String> usedStrings(Method method) {
        Set<String> strings = new LinkedHashSet<>();
        MethodImplementation impl = method.getImplementation();
        if (impl == null) return strings;
        for (Instruction insn : impl.getInstructions()) {
            Opcode op = insn.getOpcode();
            if (op == Opcode.CONST_STRING || op == Opcode.CONST_STRING_JUMBO) {
                strings.add(((StringReference) ((ReferenceInstruction) insn).getReference()).getString());
            }
        }
        return strings;
    }
}
