/*
 * Named byte source backed by a File. getBytes reads the whole file through FileStream, openStream
 * wraps the file in a new FileStream, and closeStream closes whatever stream it is handed. Any
 * Throwable thrown while opening the stream propagates unchanged.
 */
package unnamed;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public final class FileByteSource extends NamedResource {

    public final File file;

    public FileByteSource(File file, String str) {
        super(str);
        this.file = file;
    }

    @Override
    public final void closeStream(InputStream inputStream) throws IOException {
        inputStream.close();
    }

    @Override
    public final byte[] getBytes() throws IOException {
        return FileStream.readBytes(this.file);
    }

    @Override
    public final InputStream openStream() {
        try {
            return new FileStream(this.file);
        } catch (Throwable thrown) {
            // rethrow never returns; the throw keyword only lets this branch end without a return
            // value.
            throw rethrow(thrown);
        }
    }

    // Rethrows a checked exception without declaring it.
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
