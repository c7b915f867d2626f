/*
 * Writes a java.util.Map as a JSON object through a SerializerSession. Before writing, it may sort
 * the entries and replace repeated objects with references. For each entry it runs the session's
 * filters and this serializer's own filters on the key and value. It then writes the key as a
 * field name or as a converted value, and picks a ValueWriter for the value from the config. The
 * session context is swapped for the duration of the write and restored afterwards.
 */
package unnamed;

import java.io.IOException;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

public final class MapSerializer extends FilterableSerializer implements ValueWriter {
    public static final int defaultFeatures;
    public static final MapSerializer instance;

    static {
        instance = new MapSerializer();
        // A mask of three features. When the writer has it enabled, non-string keys are written as
        // strings.
        defaultFeatures = JsonFeature.toMask(new JsonFeature[]{JsonFeature.BrowserCompatible, JsonFeature.WriteNonStringKeyAsString, JsonFeature.BrowserSecure});
    }

    @Override 
    public final void write(SerializerSession serializer, Object value, Object fieldName, Type type, int fieldKey) throws IOException {
        // Always writes the braces itself, because writeClassName is false.
        this.writeMap(serializer, value, fieldName, type, fieldKey, false);
    }

    public final void writeMap(SerializerSession serializer, Object object, Object fieldName, Type fieldType, int fieldFeatures, boolean writeClassName) throws IOException {
        JsonOutputWriter out = serializer.out;
        WriterConfig config = serializer.config;
        if(object == null) {
            out.writeNull();
            return;
        }
        Map map = (Map)object;
        // Despite its name, the flag is true when MapSortField is enabled on the writer or in
        // fieldFeatures, and it turns on sorting.
        boolean unsorted = (out.features & JsonFeature.MapSortField.mask) != 0;
        if(!unsorted) {
            if((fieldFeatures & JsonFeature.MapSortField.mask) != 0) {
                unsorted = true;
            }
        }
        if(unsorted) {
            // A JsonObjectMap is unwrapped to its inner map, so that map's own type decides
            // whether a copy is needed.
            if(map instanceof JsonObjectMap) {
                map = ((JsonObjectMap)map).innerMap;
            }
            // SortedMap and LinkedHashMap keep their own order. Any other map is copied into a
            // TreeMap. If the copy throws, for example on keys that cannot be compared, the map is
            // written in its original order.
            if(!(map instanceof SortedMap) && !(map instanceof LinkedHashMap)) {
                try {
                    map = new TreeMap(map);
                }
                catch(Exception unused) {
                }
            }
        }
        // An object that is already present in the session is written as a reference and not
        // expanded again.
        if(serializer.containsReference(object)) {
            serializer.writeReference(object);
            return;
        }
        SerialContext context = serializer.context;
        // The previous context is saved so the finally block can restore it even if writing an
        // entry throws.
        serializer.setContext(context, object, fieldName, 0);
        try {
            if(!writeClassName) {
                // Writes '{'. When writeClassName is true, the caller writes the braces, so
                // neither '{' nor the closing '}' is written here.
                out.write(123);
            }
            ++serializer.indent;
            // commaFlag stays true until something has been written inside the object, so the
            // first field gets no leading ',' and every later one does.
            boolean commaFlag = true;
            if(out.isEnabled(JsonFeature.WriteClassName)) {
                String typeKey;
                typeKey = config.typeKey;
                Class clazz = map.getClass();
                // The type key is written with the runtime class name unless the map is a plain
                // JsonObjectMap, HashMap or LinkedHashMap that already holds that key, which
                // avoids writing the key twice.
                if(clazz != JsonObjectMap.class && clazz != HashMap.class && clazz != LinkedHashMap.class || !map.containsKey(typeKey)) {
                    out.writeFieldName(typeKey);
                    out.writeString(object.getClass().getName());
                    commaFlag = false;
                }
            }
            // These two locals cache the last value class and its writer across iterations.
            Class prevClass = null;
            ValueWriter valueWriter = null;
            for(Object entry0: map.entrySet()) {
                Map.Entry entry = (Map.Entry)entry0;
                Object entryValue = entry.getValue();
                Object key;
                key = entry.getKey();
                // Four filter passes follow: the session's pre-filters, this serializer's
                // pre-filters, the session's entry filters and this serializer's entry filters. A
                // false result from any of them skips the entry. String and null keys are passed
                // unchanged. Number keys are first converted with TypeConverter.toStringValue.
                // Keys of any other type bypass the check.
                ArrayList contextNameFilters = serializer.preFilters;
                if(contextNameFilters != null && contextNameFilters.size() > 0) {
                    if(key instanceof String || key == null) {
                        String strKey = (String)key;
                        if(!this.applyPreFilters(serializer, strKey)) {
                            continue;
                        }
                    }
                    else if(!key.getClass().isPrimitive() && !(key instanceof Number)) {
                    }
                    else {
                        String convertedKey = TypeConverter.toStringValue(key);
                        if(!this.applyPreFilters(serializer, convertedKey)) {
                            continue;
                        }
                    }
                }
                ArrayList nameFilters = this.preFilters;
                if(nameFilters != null && nameFilters.size() > 0) {
                    if(key instanceof String || key == null) {
                        String strKey = (String)key;
                        if(!this.applyPreFilters(serializer, strKey)) {
                            continue;
                        }
                    }
                    else if(!key.getClass().isPrimitive() && !(key instanceof Number)) {
                    }
                    else {
                        String convertedKey = TypeConverter.toStringValue(key);
                        if(!this.applyPreFilters(serializer, convertedKey)) {
                            continue;
                        }
                    }
                }
                ArrayList contextValueFilters = serializer.entryFilters;
                if(contextValueFilters != null && contextValueFilters.size() > 0) {
                    if(key instanceof String || key == null) {
                        String strKey = (String)key;
                        if(!this.applyEntryFilters(serializer, strKey, entryValue)) {
                            continue;
                        }
                    }
                    else if(!key.getClass().isPrimitive() && !(key instanceof Number)) {
                    }
                    else {
                        String convertedKey = TypeConverter.toStringValue(key);
                        if(!this.applyEntryFilters(serializer, convertedKey, entryValue)) {
                            continue;
                        }
                    }
                }
                ArrayList valueFilters = this.entryFilters;
                if(valueFilters != null && valueFilters.size() > 0) {
                    if(key instanceof String || key == null) {
                        String strKey = (String)key;
                        if(!this.applyEntryFilters(serializer, strKey, entryValue)) {
                            continue;
                        }
                    }
                    else if(!key.getClass().isPrimitive() && !(key instanceof Number)) {
                    }
                    else {
                        String convertedKey = TypeConverter.toStringValue(key);
                        if(!this.applyEntryFilters(serializer, convertedKey, entryValue)) {
                            continue;
                        }
                    }
                }
                // Key filters can rename the key. A Number key that passes through them is
                // replaced by the filtered string, so it is written later as a String field name.
                ArrayList contextNameFilters2 = serializer.keyFilters;
                if(contextNameFilters2 != null && contextNameFilters2.size() > 0) {
                    if(key instanceof String || key == null) {
                        String strKey = (String)key;
                        key = this.applyKeyFilters(serializer, strKey);
                    }
                    else if(!key.getClass().isPrimitive() && !(key instanceof Number)) {
                    }
                    else {
                        String convertedKey = TypeConverter.toStringValue(key);
                        convertedKey = this.applyKeyFilters(serializer, convertedKey);
                        key = convertedKey;
                    }
                }
                ArrayList nameFilters2 = this.keyFilters;
                if(nameFilters2 != null && nameFilters2.size() > 0) {
                    if(key instanceof String || key == null) {
                        String strKey = (String)key;
                        key = this.applyKeyFilters(serializer, strKey);
                    }
                    else if(!key.getClass().isPrimitive() && !(key instanceof Number)) {
                    }
                    else {
                        String convertedKey = TypeConverter.toStringValue(key);
                        convertedKey = this.applyKeyFilters(serializer, convertedKey);
                        key = convertedKey;
                    }
                }
                // processValue may replace the value. Map and Collection keys are skipped here and
                // keep their value unchanged.
                if(key instanceof String || key == null) {
                    entryValue = this.processValue(serializer, null, (String)key, entryValue, fieldFeatures);
                } else {
                    boolean isEnum = key instanceof Map;
                    if(!isEnum && !(key instanceof Collection)) {
                        String convertedKey = TypeConverter.toStringValue(key);
                        entryValue = this.processValue(serializer, null, convertedKey, entryValue, fieldFeatures);
                    }
                }
                // A null value, whether original or produced by processValue, is dropped unless
                // WriteMapNullValue is enabled on the writer or in fieldFeatures.
                if(entryValue == null) {
                    if(!JsonFeature.isEnabledInEither(out.features, fieldFeatures, JsonFeature.WriteMapNullValue)) {
                        continue;
                    }
                }
                // Only String keys go through writeFieldName. Null keys and all other keys take
                // the else branch.
                if(key instanceof String) {
                    String strKey = (String)key;
                    if(!commaFlag) {
                        out.write(44);
                    }
                    if(out.isEnabled(JsonFeature.PrettyFormat)) {
                        serializer.writeNewLine();
                    }
                    out.writeFieldName(strKey);
                }
                else {
                    if(!commaFlag) {
                        out.write(44);
                    }
                    // Non-enum keys are written as quoted strings when the writer has the
                    // defaultFeatures mask enabled or the field asks for
                    // WriteNonStringKeyAsString. Otherwise the key is written as a JSON value, for
                    // example an Integer key 5 becomes "5" or 5.
                    if((out.isEnabledMask(MapSerializer.defaultFeatures) || JsonFeature.isEnabled(fieldFeatures, JsonFeature.WriteNonStringKeyAsString)) && !(key instanceof Enum)) {
                        String keyString = TypeConverter.toStringValue(key);
                        serializer.writeString(keyString);
                    }
                    else {
                        serializer.writeValue(key);
                    }
                    // Writes ':' between key and value, because this branch does not use
                    // writeFieldName.
                    out.write(58);
                }
                if(entryValue == null) {
                    out.writeNull();
                    commaFlag = false;
                }
                else {
                    Class clazz1 = entryValue.getClass();
                    // The writer is looked up only when the value class changes. For values
                    // Integer, Integer, String, there is one lookup for Integer and a second for
                    // String.
                    if(clazz1 != prevClass) {
                        valueWriter = config.getWriter(clazz1);
                    }
                    else {
                        clazz1 = prevClass;
                    }
                    boolean isTypeDescriptor = valueWriter instanceof TypeDescriptor;
                    // The declared value type is passed only when the field enables WriteClassName
                    // and the writer is a TypeDescriptor.
                    if(!JsonFeature.isEnabled(fieldFeatures, JsonFeature.WriteClassName) || !isTypeDescriptor) {
                        valueWriter.write(serializer, entryValue, key, null, fieldFeatures);
                    }
                    else {
                        Type[] actualTypeArguments;
                        Type mapType = null;
                        // For a fieldType such as Map<String, Foo>, the second type argument Foo
                        // becomes mapType. A raw type or an argument count other than two leaves
                        // it null.
                        boolean isMapType = fieldType instanceof ParameterizedType;
                        if(isMapType) {
                            actualTypeArguments = ((ParameterizedType)fieldType).getActualTypeArguments();
                            if(actualTypeArguments.length == 2) {
                                mapType = actualTypeArguments[1];
                            }
                        }
                        ((TypeDescriptor)valueWriter).writeTyped(serializer, entryValue, key, mapType, fieldFeatures, false);
                    }
                    commaFlag = false;
                    prevClass = clazz1;
                }
            }
        }
        finally {
            serializer.context = context;
        }
        --serializer.indent;
        // The check uses the map's size and not the number of entries written. A map whose entries
        // were all filtered out still gets a newline.
        if(out.isEnabled(JsonFeature.PrettyFormat) && map.size() > 0) {
            serializer.writeNewLine();
        }
        if(writeClassName) {
            return;
        }
        out.write(125);
    }
}
