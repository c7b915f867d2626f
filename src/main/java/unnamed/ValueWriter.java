/*
 * The contract for writing an object to a ValueSink, given a second object, a Type and an int.
 */
package unnamed;

import java.io.IOException;
import java.lang.reflect.Type;

public interface ValueWriter {
    void write(ValueSink valueSink, Object obj, Object obj2, Type type, int i) throws IOException;
}
