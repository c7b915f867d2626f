/*
 * Reads a reflected field from a fixed target object. call validates the arguments first, then
 * returns field.get on the stored value; access failures surface as IllegalAccessException.
 */
package unnamed;

import java.lang.reflect.Field;

public final class FieldValueCall extends FieldCallBase implements Callable2 {

    public final Object value;

    public FieldValueCall(Object value, Field field) {
        super(field, false);
        this.value = value;
    }

    @Override
    public final Object call(Object[] args) throws IllegalAccessException {
        this.validateArgs(args);

        Field field = (Field) this.field;
        Object value = this.value;
        Object rawValue = field.get(value);

        return rawValue;
    }
}
