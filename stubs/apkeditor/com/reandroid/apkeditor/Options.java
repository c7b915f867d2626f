/*
 * STAND-IN for APKEditor's com.reandroid.apkeditor.Options. APKEditor (com.reandroid.apkeditor.*)
 * is not served by any registry reachable here, so this small replacement keeps only the members
 * that dexmodule/ApkRebuildEngine.kt uses and hands the real work on to ARSCLib
 * (io.github.reandroid:ARSCLib), the library APKEditor itself is built on.
 */
package com.reandroid.apkeditor;

import java.io.File;

/** Options shared by the four commands: where to read, where to write, and whether to overwrite. */
public abstract class Options {
    public File inputFile;
    public File outputFile;
    public boolean force;

    /** Creates the executor that carries out this command with the options as they are now. */
    public abstract CommandExecutor<?> newCommandExecutor();
}
