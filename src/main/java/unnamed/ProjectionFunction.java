/*
 * One Function class whose arity field picks one of many small conversions in apply. These include
 * reading fields or names from node, frame, class and spec objects, turning booleans into yes or
 * no text, parsing that text back, and wrapping values in streams, lists or cursors. The input
 * must have the type the chosen case casts to, or apply throws a ClassCastException.
 */
package unnamed;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.function.Function;

public final class ProjectionFunction implements Function {
    /**
     * Selects the case in apply: values 0 through 28 each have their own case, and any other value
     * treats the input as a map entry whose key is a Named.
     */
    public final int arity;

    public ProjectionFunction(int arity) {
        this.arity = arity;
    }

    @Override
    public final Object apply(Object object) {
        switch (this.arity) {
            case 0:
                return ((SourceNode)object).render();
            case 1:
                // A null Boolean throws a NullPointerException on unboxing.
                return ((Boolean)object).booleanValue() ? "yes" : "no";
            case 2: {
                var rawValue = (String)object;
                // The input is trimmed and lowercased with Locale.ROOT, so " Yes " and "TRUE" both
                // give true. Any text other than yes, true, no or false logs a warning and returns
                // null.
                var value = rawValue.trim().toLowerCase(Locale.ROOT);
                if (value.equals("yes") || value.equals("true")) {
                    return true;
                }
                if (value.equals("no") || value.equals("false")) {
                    return false;
                }
                Logger3.warn(StringConcat.concat("Unknown value '", rawValue, "' for option 'dex-input.verify-checksum', expect: 'yes' or 'no'"));
                return null;
            }
            case 3:
                return ((BlockNode)object).children.stream();
            case 4:
                // requireNonNull throws a NullPointerException at once when no entry matches the
                // frame key, instead of failing later on the value read.
                return Objects.requireNonNull(NodeUtil.findEntry(((Frame)object).key)).value;
            case 5:
                return ((Frame)object).items.stream();
            case 6: {
                Frame frame = (Frame)object;
                return new ArrayList();
            }
            case 7:
                return ((Frame)object).key;
            case 8:
                return ((BlockNode)object).comments;
            case 9:
                return ((Token)object).toString();
            case 10:
                return ((Attribute)object).value;
            case 11:
                return ((ClassInfo)object).getName();
            case 12:
                return ((ClassInfo)object).getFlags();
            case 13:
                return ClassNameRef.of((String)object);
            case 14: {
                String text = (String)object;
                return new ArrayList();
            }
            case 15:
                return new NodeCursor((SourceNode)object);
            case 16: {
                RegistryKey registryKey = (RegistryKey)object;
                return new KeyedRegistry();
            }
            case 17:
                return (Integer)object;
            case 18: {
                Integer number = (Integer)object;
                return 1;
            }
            case 19:
                // Wraps the single item in an immutable one-element list.
                return Collections.singletonList((Item)object);
            case 20:
                return (String)((Record)object).name;
            case 21:
                // Path.toFile throws an UnsupportedOperationException for paths that are not on
                // the default file system.
                return ((Path)object).toFile();
            case 22:
                return ((KeyHolder)object).getKey();
            case 23:
                return ((Config)object).defaultValue;
            case 24:
                return ((BlockNode)object).parameters;
            case 25:
                return ((ClassInfo)object).id;
            case 26:
                return ((Spec)object).key;
            case 27:
                return ((Spec)object).key;
            case 28: {
                Spec spec = (Spec)object;
                return 1;
            }
            default:
                return ((Named)((Map.Entry)object).getKey()).name;
        }
    }
}
