/*
 * STAND-IN for APKEditor's com.reandroid.apkeditor.compile.BuildOptions (APKEditor is not served
 * here). Builds a decoded folder back into an APK with ARSCLib; see ../Options.java.
 */
package com.reandroid.apkeditor.compile;

import com.reandroid.apk.ApkModule;
import com.reandroid.apk.ApkModuleEncoder;
import com.reandroid.apk.ApkModuleJsonEncoder;
import com.reandroid.apk.ApkModuleRawEncoder;
import com.reandroid.apk.ApkModuleXmlEncoder;
import com.reandroid.apkeditor.CommandExecutor;
import com.reandroid.apkeditor.Options;
import com.reandroid.apkeditor.OriginalFiles;
import com.reandroid.apkeditor.SmaliDexCoder;

import java.io.File;
import java.io.IOException;

public class BuildOptions extends Options {
    /** The format the folder was decoded in: json, xml or raw. */
    public String type = "json";

    @Override
    public CommandExecutor<BuildOptions> newCommandExecutor() {
        return new Builder(this);
    }

    public static class Builder extends CommandExecutor<BuildOptions> {
        public Builder(BuildOptions options) {
            super(options);
        }

        @Override
        public void runCommand() throws IOException {
            File input = requireInput(true);
            File output = prepareOutput();
            ApkModuleEncoder encoder = newEncoder(getOptions().type);
            encoder.setApkLogger(this);
            // smali/ folders, if any, are assembled back into dex; otherwise dex/ is taken raw.
            encoder.setDexEncoder(new SmaliDexCoder());
            encoder.scanDirectory(input);
            try (ApkModule module = encoder.getApkModule()) {
                OriginalFiles.restore(module, input);
                module.writeApk(output);
            }
        }

        private static ApkModuleEncoder newEncoder(String type) throws IOException {
            String t = type == null || type.isEmpty() ? "json" : type;
            switch (t) {
                case "json": return new ApkModuleJsonEncoder();
                case "xml": return new ApkModuleXmlEncoder();
                case "raw": return new ApkModuleRawEncoder();
                default: throw new IOException("Unknown type: " + type + " (json, xml or raw)");
            }
        }
    }
}
