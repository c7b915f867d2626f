/*
 * Media type made of a type and a subtype plus ParameterizedValue parameters. equals and hashCode
 * ignore case in the type and subtype, but compare parameter lists with Objects2.areEqual and
 * List.hashCode. matches treats this as a concrete type and its argument as a pattern that may use
 * * for the type, the subtype, a parameter name or a parameter value.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

/**
 * A media type made of a type, a subtype and parameters.
 */
public final class MimeType extends ParameterizedValue {

    /**
     * Used as a pattern, this accepts every media type, because it has no parameters to check.
     */
    public static final MimeType WILDCARD = new MimeType("*", "*", EmptyList.INSTANCE);

    public final String type;
    public final String subtype;

    public MimeType(String type, String subtype, List parameters) {
        // The content string is built as type/subtype; the second constructor instead takes its
        // content string as given.
        super(type + "/" + subtype, parameters);
        this.type = type;
        this.subtype = subtype;
    }

    public MimeType(String cn, String cn2, String cn3, ArrayList list) {
        super(cn3, list);
        this.type = cn;
        this.subtype = cn2;
    }

    @Override
    public final boolean equals(Object other) {
        return other instanceof MimeType
                && StartsWithKt.textEquals(this.type, ((MimeType) other).type, true) &&
                StartsWithKt.textEquals(this.subtype, ((MimeType) other).subtype, true) &&
                Objects2.areEqual((List) this.parameters, (List) ((MimeType) other).parameters);
    }

    @Override
    public final int hashCode() {
        Locale localeRoot = Locale.ROOT;

        // Lowercasing with Locale.ROOT keeps the hash consistent with the case-insensitive equals.
        String ct = type.toLowerCase(localeRoot);

        int typeHash = ct.hashCode();
        ct = subtype.toLowerCase(localeRoot);

        int subTypeHash = ct.hashCode();
        // Equals subTypeHash + 32 * typeHash; with typeHash 2 and subTypeHash 5 this gives 69, and
        // the parameter hash times 31 is then added.
        int mimeTypeHash = subTypeHash + typeHash * 31 + typeHash;

        return ((List) parameters).hashCode() * 31 + mimeTypeHash;
    }

    public final boolean matches(MimeType mimeType) {

        String globSubtype = mimeType.subtype;

        // The pattern's type must be * or equal to this type ignoring case, and the subtype is
        // checked the same way.
        if (Objects2.areEqual(mimeType.type, "*") || StartsWithKt.textEquals(mimeType.type, this.type, true)) {
            if (Objects2.areEqual(globSubtype, "*") || StartsWithKt.textEquals(globSubtype, this.subtype, true)) {

                // Every pattern parameter must be satisfied, while extra parameters on this type
                // are ignored.
                for (HeaderParam globParameter : (List<HeaderParam>) mimeType.parameters) {
                    boolean matched;

                    // A * name with a * value matches anything, even no parameters; a * name with
                    // a concrete value needs some parameter here with that value, ignoring case.
                    if (Objects2.areEqual(globParameter.name, "*")) {
                        if (Objects2.areEqual(globParameter.value, "*")) {
                            matched = true;
                        } else {
                            // Any parameter of this type with the wanted value matches.
                            matched = false;
                            List list = (List) this.parameters;
                            if (list == null || !list.isEmpty()) {
                                for (Iterator iterator2 = list.iterator(); iterator2.hasNext(); ) {
                                    if (StartsWithKt.textEquals(((HeaderParam) iterator2.next()).value, globParameter.value, true)) {
                                        matched = true;
                                        break;
                                    }
                                }
                            }
                        }
                    } else {
                        String value = parameter(globParameter.name);
                        if (Objects2.areEqual(globParameter.value, "*")) {
                            matched = value != null;
                        } else {
                            matched = StartsWithKt.textEquals(value, globParameter.value, true);
                        }
                    }

                    if (!matched) {
                        return false;
                    }
                }

                return true;
            }
        }

        return false;
    }
}
