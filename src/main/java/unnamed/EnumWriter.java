/*
 * Writes enum values through a serializer. With no member it writes the enum as a quoted name, a
 * quoted toString or its ordinal, depending on the writer's flags. With a Field or Method it
 * writes whatever that member reads from the object instead.
 */
package unnamed;

import java.lang.reflect.Field;
import java.lang.reflect.Member;
import java.lang.reflect.Method;
import java.lang.reflect.Type;

public final class EnumWriter implements ValueWriter {
    /**
     * Shared instance without a member, for writing enums directly.
     */
    public static final EnumWriter EMPTY = new EnumWriter();

    public final Member member;

    public EnumWriter() {
        this.member = null;
    }

    public EnumWriter(Member member) {
        this.member = member;
    }

    @Override
    public final void write(SerializeContext serializer, Object object, Object fieldName, Type fieldType, int features) {
        if (member == null) {
            CharWriter out = serializer.writer;
            Enum e = (Enum) object;

            if (e == null) {
                out.writeNull();
                return;
            }

            String text = null;
            // writeEnumToString wins when both flags are set; with neither set, text stays null
            // and the ordinal is written unquoted, e.g. 0 for the first constant.
            if (out.writeEnumName && !out.writeEnumToString) {
                text = e.name();
            } else if (out.writeEnumToString) {
                text = e.toString();
            }

            if (text != null) {
                // Quotes with ' only under UseSingleQuotes, giving 'RED' instead of "RED".
                int quote = out.isEnabled(SerializerFeature.UseSingleQuotes) ? '\'' : '\"';
                out.write(quote);
                out.write(text);
                out.write(quote);
            } else {
                out.writeInt(e.ordinal());
            }
            return;
        }

        if (object == null) {
            serializer.writer.writeNull();
            return;
        }
        Object value;
        try {
            // Any member that is not a Field is taken to be a no-argument Method.
            if (member instanceof Field) {
                value = ((Field) member).get(object);
            } else {
                value = ((Method) member).invoke(object);
            }
        } catch (Exception ex) {
            // A failed read is logged and nothing is written for this value.
            Logger2.error("getEnumValue error", ex);
            return;
        }
        // The value read goes back through the serializer, so the writer for its own type handles
        // it.
        serializer.writeValue(value);
    }
}
