/*
 * Writes a URI as its ASCII string with non-ASCII characters escaped, and passes null through for
 * a null URI.
 */
package unnamed;

import java.io.IOException;
import java.net.URI;

public class UriTypeAdapter extends Writer2 {

  @Override
  public final void write(JsonWriter out, Object value) throws IOException {
    URI uri = (URI) value;
    out.value(uri == null ? null : uri.toASCIIString());
  }
}
