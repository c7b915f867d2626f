/*
 * A tool contract: a schema plus a context-aware transform from one JSON object to another.
 */
package unnamed;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public interface JsonTransform {
    ToolDescriptor getSchema();
    JSONObject transform(ToolContext context, JSONObject jsonObject) throws IOException, JSONException;
}
