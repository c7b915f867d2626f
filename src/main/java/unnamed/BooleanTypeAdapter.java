/*
 * Writes a Boolean as a raw JSON value: the text true or false, or the literal null when the
 * object is null.
 */
package unnamed;

import java.io.IOException;

public class BooleanTypeAdapter extends Writer2 {
    @Override // unnamed.Writer2
    public final void write(JsonOutput jsonOutput, Object obj) throws IOException {
        Boolean bool = (Boolean) obj;
        String str;
        if (bool == null) {
            str = "null";
        } else {
            str = bool.toString();
        }
        jsonOutput.writeValue(str);
    }
}
