package unnamed;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

/**
 * The extractor is chosen once, when the class loads.
 */
public abstract class NativeLibraryLoader {
    public static LibraryExtractor loader;

    /**
     * Loads a native library, first through the system library path and then from resources
     * that are visible to the {@link ClassLoader} used for this class.
     *
     * @param name               The name of the library you want - This will be constructed to suit the operating system.
     * @param diffDeploymentPath Additional relative paths that are searched for the library
     * @throws java.io.IOException If the process of extracting and loading the library fails in some way
     */
    public static void loadLibrary(String name, String... diffDeploymentPath) throws IOException {

        // The system library path is tried first; extraction happens only if that fails.
        try {
            System.loadLibrary(name);
            return;
        } catch (UnsatisfiedLinkError unsatisfiedLinkError) {
            // try to load the library from classpath

            LibraryExtractor loader = NativeLibraryLoader.loader;

            Logger4 logger = NativePlatform.LOGGER;
            // An unsupported platform only logs, then falls through to the IOException.
            boolean isUnsupportedOperatingSystem = (1 == NativePlatform.detect());
            if (isUnsupportedOperatingSystem) {
                logger.error("No native library available for this platform.");
            } else {
                try {
                    // try to use the natives from the built-in jar

                    List<String> paths = new LinkedList<>(Arrays.asList(diffDeploymentPath));
                    // Search order is "natives/", "", "META-INF/lib", then the caller's paths;
                    // with one extra path "x", x is tried fourth.
                    paths.add(0, "natives/");
                    paths.add(1, "");
                    paths.add(2, "META-INF/lib");

                    for (String path : paths) {
                        String platformDir = NativePlatform.resolvePath(path);
                        // A null file means nothing was found under that path, so the next is
                        // tried.
                        File file = loader.extract(platformDir, name);
                        if (file != null) {
                            System.load(file.getAbsolutePath());
                            return;
                        }
                    }
                } catch (UnsatisfiedLinkError error2) {
                    logger.warn("Problem with library", error2);
                } catch (IOException error2) {
                    logger.warn("Problem with extracting the library", error2);
                }
            }
            // Reached on every failure path; the first UnsatisfiedLinkError is kept as the cause.
            throw new IOException("Couldn't load library library " + name, unsatisfiedLinkError);
        }
    }

    static {
        try {
            // keeps the IOException handler below reachable for the compiler
            if (false) {
                throw (IOException) null;
            }
            // Classes loaded by the system class loader use NativeLibraryDirectory; any other
            // loader uses resource extraction.
            if (NativeLibraryLoader.class.getClassLoader() == ClassLoader.getSystemClassLoader()) {
                NativeLibraryLoader.loader = new NativeLibraryDirectory();
            } else {
                NativeLibraryLoader.loader = new ResourceLibraryExtractor();
            }
        } catch (IOException e) {
            // Wrapping makes class initialization fail, so later uses of this class fail too.
            throw new ExceptionInInitializerError(e);
        }
    }
}
