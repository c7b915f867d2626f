/*
 * Each constant holds its kind's default value; ENUM and MESSAGE hold null instead.
 */
package unnamed;

public enum JavaType {
    INT(0),
    LONG(0L),
    FLOAT(0F),
    DOUBLE(0D),
    BOOLEAN(false),
    STRING(""),
    BYTE_STRING(qa0.u),
    ENUM(null),
    MESSAGE(null);

    public final Object defaultValue;

    JavaType(Object defaultValue) {
        this.defaultValue = defaultValue;
    }

}
