package unnamed;

public abstract class DevelopmentFlags {

    /**
     * True when the system property "io.ktor.development" is set to `true`.
     */
    public static final boolean isDevelopment;

    static {
        // Read once when the class loads, so later changes to the property have no effect.
        String flag = System.getProperty("io.ktor.development");
        isDevelopment = flag != null && Boolean.parseBoolean(flag);
    }
}
