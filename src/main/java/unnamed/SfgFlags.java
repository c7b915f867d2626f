/*
 * Reads one system property once, at class initialization; disableSfg is true only when its value
 * equals "true".
 */
package unnamed;

public abstract class SfgFlags {

    public static final boolean disableSfg = ObjectsEquality.areEqual(System.getProperty("io.ktor.internal.disable.sfg"), "true");

}
