/*
 * Named resource backed by a single emitter. getBytes and writeTo both go through getContent,
 * which first refreshes the emitter when it is Refreshable, so each read reflects the emitter's
 * current state.
 */
package unnamed;

import java.io.IOException;
import java.io.OutputStream;

public class RefreshingResource extends BaseResource {
    public final Emitter2 content;

    public RefreshingResource(String str, SizedBlockItem block) {
        super(str);
        this.content = block;
    }

    @Override 
    public final byte[] getBytes() {
        return getContent().toByteArray();
    }

    @Override 
    public long writeTo(OutputStream outputStream) throws IOException {
        return getContent().writeTo(outputStream);
    }

    public Emitter2 getContent() {
        // The refresh runs on every call, so calling getBytes and then writeTo refreshes twice.
        Emitter2 emitter = this.content;
        if (emitter instanceof Refreshable) {
            ((Refreshable) emitter).refresh();
        }
        return emitter;
    }
}
