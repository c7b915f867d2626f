/*
 * Exception carrying two files and a reason, all passed unchanged to FileIoException.
 */
package unnamed;

import java.io.File;

public final class FileEntry extends FileIoException {
    public FileEntry(File file, File other, String reason) {
        super(file, other, reason);
    }
}
