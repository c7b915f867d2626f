/*
 * Creates one temporary directory with a fixed name prefix during class initialisation and keeps
 * its path in a static field. It also holds a shared lock object and the lowercase hexadecimal
 * digits as ASCII bytes. Failure to create the directory is wrapped in ResourceException.
 */
package unnamed;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

public abstract class TempRoot
{
    public static final Logger4 LOG = LoggerFactory2.getLogger(TempRoot.class);

    public static Path tempRoot;
    public static final Object lock;

    public static final byte[] HEX_DIGITS;

    static {
        final Path tempDirectory;
        try {
            tempDirectory = Files.createTempDirectory("jadx-instance-");
        }
        catch (Exception cause) {
            throw new ResourceException("Failed to create temp root directory", cause);
        }
        TempRoot.tempRoot = tempDirectory;
        lock = new Object();
        new TempRootCleanup();
        HEX_DIGITS = "0123456789abcdef".getBytes(StandardCharsets.US_ASCII);
    }
}
