/*
 * STAND-IN for APKEditor's com.reandroid.apkeditor.CommandExecutor (APKEditor is not served
 * here). Runs one command with ARSCLib; see Options.java.
 */
package com.reandroid.apkeditor;

import android.util.Log;

import com.reandroid.apk.APKLogger;

import java.io.File;
import java.io.IOException;

/** Base of the four executors: checks the input, clears or refuses an existing output, logs. */
public abstract class CommandExecutor<T extends Options> implements APKLogger {
    private static final String TAG = "APKEditor";
    private final T options;

    protected CommandExecutor(T options) {
        this.options = options;
    }

    public T getOptions() {
        return options;
    }

    /** Runs the command; every failure is an IOException whose message says what went wrong. */
    public abstract void runCommand() throws IOException;

    protected File requireInput(boolean directory) throws IOException {
        File input = options.inputFile;
        if (input == null) throw new IOException("Missing input file");
        if (directory ? !input.isDirectory() : !input.isFile()) {
            throw new IOException((directory ? "Input is not a directory: " : "Input is not a file: ") + input);
        }
        return input;
    }

    /**
     * Without force an existing output is refused, as APKEditor does; with force it is deleted
     * first so nothing of an earlier run is mixed into the new output.
     */
    protected File prepareOutput() throws IOException {
        File output = options.outputFile;
        if (output == null) throw new IOException("Missing output file");
        if (output.exists()) {
            if (!options.force) throw new IOException("Output already exists (use force): " + output);
            deleteRecursive(output);
        }
        File parent = output.getAbsoluteFile().getParentFile();
        if (parent != null && !parent.isDirectory() && !parent.mkdirs()) {
            throw new IOException("Cannot create directory: " + parent);
        }
        return output;
    }

    protected static void deleteRecursive(File file) throws IOException {
        File[] children = file.listFiles();
        if (children != null) for (File child : children) deleteRecursive(child);
        if (file.exists() && !file.delete()) throw new IOException("Cannot delete: " + file);
    }

    // What ARSCLib reports while a command runs goes to the app's log; failures reach the caller
    // as the IOException of runCommand.
    @Override public void logMessage(String msg) {
        Log.i(TAG, msg);
    }

    @Override public void logError(String msg, Throwable tr) {
        Log.w(TAG, msg, tr);
    }

    @Override public void logVerbose(String msg) {
        // Verbose lines are per file and would only bloat the message list.
    }
}
