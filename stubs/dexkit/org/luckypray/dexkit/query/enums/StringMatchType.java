/*
 * STAND-IN for DexKit's string match types (see DexKitBridge): how a name or a string constant is
 * compared with what the query asks for.
 */
package org.luckypray.dexkit.query.enums;

import java.util.Collection;
import java.util.Locale;

public enum StringMatchType {
    Contains, Equals, StartsWith, EndsWith;

    public boolean matches(String text, String wanted, boolean ignoreCase) {
        if (ignoreCase) {
            text = text.toLowerCase(Locale.ROOT);
            wanted = wanted.toLowerCase(Locale.ROOT);
        }
        switch (this) {
            case Equals: return text.equals(wanted);
            case StartsWith: return text.startsWith(wanted);
            case EndsWith: return text.endsWith(wanted);
            default: return text.contains(wanted);
        }
    }

    /** Whether every wanted string matches one of the texts. */
    public boolean matchesAll(Collection<String> texts, Collection<String> wanted, boolean ignoreCase) {
        for (String w : wanted) {
            boolean found = false;
            for (String text : texts) {
                if (matches(text, w, ignoreCase)) {
                    found = true;
                    break;
                }
            }
            if (!found) return false;
        }
        return true;
    }
}
