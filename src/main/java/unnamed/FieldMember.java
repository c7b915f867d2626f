/*
 * Wraps a reflective Field as a BaseMember, exposing it through the general Member type.
 */
package unnamed;

import java.lang.reflect.Field;
import java.lang.reflect.Member;

public final class FieldMember extends BaseMember {

    public final Field field;

    public FieldMember(final Field field) {
        this.field = field;
    }

    @Override
    public final Member getMember() {
        return this.field;
    }
}
