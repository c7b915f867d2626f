/*
 * Looks values up in one LinkedHashMap, in one of two modes fixed at construction. Mode 0 reads a
 * regex match as a hexadecimal number and returns the string stored under that number as a Long.
 * Any other mode treats the input as a section name and wraps that section's nested map in
 * SectionEntries, but only when both required entries are present. Both modes return null when the
 * input or the entry is missing.
 */
package unnamed;

import java.util.LinkedHashMap;
import java.util.Map;

public final class EntryLookup implements Invokable {
        public final int mode;
        public final LinkedHashMap lookupMap;

        public EntryLookup(LinkedHashMap map, int mode) {
            this.mode = mode;
            this.lookupMap = map;
        }

        @Override
        public final Object apply(Object obj) {
            switch(this.mode) {
                case 0:
                    RegexMatch match = (RegexMatch)obj;
                    // Strip an optional hex prefix and look the parsed number up.
                    String value = StringUtils.removePrefix(StringUtils.removePrefix(StringUtils.trim(match.getValue()).toString(), "0x"), "0X");

                    // A blank remainder, for example the text "0x" alone, is turned into null so
                    // no parse is attempted.
                    if (StringUtils.isBlank(value)) {
                        value = null;
                    }

                    Number number;
                    if (value != null) {
                        // The text is parsed in radix 16, so "1F" becomes 31. Text that does not
                        // parse gives null.
                        number = StartsWithKt.parseLongOrNull(16, value);
                    } else {
                        number = null;
                    }

                    String str;

                    if (number != null) {
                        // Keys must be stored as Long: a Long never equals an Integer, so an
                        // Integer key holding the same number would not be found.
                        str = (String)this.lookupMap.get(Long.valueOf(number.longValue()));
                    } else {
                        str = null;
                    }

                    return str;
                default:
                    String section = (String)obj;

                    Map map = (Map)this.lookupMap.get(section);

                    if (map != null) {
                        // A section lacking either entry is treated as absent and yields null.
                        if (!map.containsKey("libappEntry") || !map.containsKey("libflutterEntry")) {
                            map = null;
                        }

                        return map != null ? new SectionEntries(section, map) : null;
                    }

                    return null;
            }
        }
    }
