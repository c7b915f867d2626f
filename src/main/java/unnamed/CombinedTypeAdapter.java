/*
 * Serializes values in one of two modes, chosen by which constructor ran. Kind 1 writes enum
 * constants, using tables built once from the class's fields. Kind 0 wraps a declared-type adapter
 * and may swap in the adapter for the value's runtime class just before writing. The three Object
 * fields are shared by both modes and mean different things in each, so every read casts them
 * according to kind.
 */
package unnamed;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Type;
import java.lang.reflect.TypeVariable;
import java.security.AccessController;
import java.util.HashMap;

public final class CombinedTypeAdapter extends Writer2 {
    // for kind 0 these hold the object writer, the delegate adapter and the declared type
    public final Object constantsByName;
    public final Object constantsByToString;
    public final Object nameByConstant;
    public final int kind;

    /**
     * Reads each field's static value as an enum constant and records it in three maps: serialized
     * name to constant, toString text to constant, and constant to serialized name.
     */
    public CombinedTypeAdapter(Class cls) {
        this.kind = 1;
        int i = 0;

        this.constantsByName = new HashMap();
        this.constantsByToString = new HashMap();
        this.nameByConstant = new HashMap();
        try {
            FieldsAction fieldsAction = new FieldsAction(1, cls);
            Field[] fieldArr = (Field[]) AccessController.doPrivileged(fieldsAction);
            int length = fieldArr.length;
            while (i < length) {
                Field field = fieldArr[i];
                Enum constant = (Enum) field.get(null);
                String name = constant.name();
                String asString = constant.toString();
                NameAlias annotation = field.getAnnotation(NameAlias.class);
                if (annotation != null) {
                    // The annotation's value replaces name() as the written name. Alternate names
                    // only go into the name-to-constant map, so they are accepted for lookup but
                    // never written.
                    name = annotation.value();
                    for (String str : annotation.alternate()) {
                        ((HashMap) this.constantsByName).put(str, constant);
                    }
                }
                ((HashMap) this.constantsByName).put(name, constant);
                ((HashMap) this.constantsByToString).put(asString, constant);
                ((HashMap) this.nameByConstant).put(constant, name);
                i++;
            }
        } catch (IllegalAccessException e) {
            ErrorHelper.failWith(e);
            throw null;
        }
    }

    public CombinedTypeAdapter(ObjectWriter objectWriter, Writer2 writer2, Type type) {
        this.kind = 0;
        this.constantsByName = objectWriter;
        this.constantsByToString = writer2;
        this.nameByConstant = type;
    }

    @Override // unnamed.Writer2
    public final void write(JsonOutput jsonOutput, Object obj) throws IOException {
        switch (this.kind) {
            case 0:
                Writer2 writer2 = (Writer2) this.constantsByToString;
                Type type = (Type) this.nameByConstant;
                Type runtimeType;
                // The runtime class is used only when the declared type is a plain Class or a type
                // variable; other declared types are kept. For example, a declared type of Object
                // with a String value looks up the adapter for String.
                if (obj != null && ((type instanceof Class) || (type instanceof TypeVariable))) {
                    runtimeType = obj.getClass();
                } else {
                    runtimeType = type;
                }
                // prefer the runtime type's adapter unless it is only reflective and the declared one is not
                if (runtimeType != type) {
                    Writer2 adapter = ((ObjectWriter) this.constantsByName).getAdapter(new TypeDescriptor<>(runtimeType));
                    if (adapter instanceof ReflectiveAdapter) {
                        Writer2 delegate;
                        Writer2 next;
                        // Unwraps the declared adapter through its delegates. The loop stops early
                        // when a delegate returns itself, which would otherwise loop forever.
                        for (delegate = writer2; delegate instanceof DelegatingAdapter; delegate = next) {
                            next = ((DelegatingAdapter) delegate).getDelegate();
                            if (next == delegate) {
                                break;
                            }
                        }
                        // When both the runtime and the declared adapters end in reflective ones,
                        // the runtime one wins; a declared non-reflective adapter is kept over a
                        // reflective runtime one.
                        if (delegate instanceof ReflectiveAdapter) {
                            writer2 = adapter;
                        }
                    } else {
                        writer2 = adapter;
                    }
                }
                writer2.write(jsonOutput, obj);
                break;
            default:
                Enum constant = (Enum) obj;
                String name;
                // A null constant, or one missing from the table, is written as null.
                if (constant == null) {
                    name = null;
                } else {
                    name = (String) ((HashMap) this.nameByConstant).get(constant);
                }
                jsonOutput.writeValue(name);
                break;
        }
    }
}
