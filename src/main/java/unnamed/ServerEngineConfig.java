/*
 * Reads a system property once at class load; the flag is true when the property is unset or
 * exactly "true", and false for any other value.
 */
package unnamed;

public abstract class ServerEngineConfig {
    public static final boolean SHUTDOWN_HOOK_ENABLED = Objects2.areEqual(
            System.getProperty("io.ktor.server.engine.ShutdownHook", "true"), "true");
}
