/*
 * STAND-IN for APKEditor's com.reandroid.apkeditor.decompile.DecompileOptions (APKEditor is not
 * served here). Decodes an APK into a folder with ARSCLib; see ../Options.java.
 */
package com.reandroid.apkeditor.decompile;

import com.reandroid.apk.ApkModule;
import com.reandroid.apk.ApkModuleDecoder;
import com.reandroid.apk.ApkModuleJsonDecoder;
import com.reandroid.apk.ApkModuleRawDecoder;
import com.reandroid.apk.ApkModuleXmlDecoder;
import com.reandroid.apkeditor.CommandExecutor;
import com.reandroid.apkeditor.Options;
import com.reandroid.apkeditor.OriginalFiles;
import com.reandroid.apkeditor.SmaliDexCoder;

import java.io.File;
import java.io.IOException;

public class DecompileOptions extends Options {
    /** Resource format: json (rebuilds exactly), xml (readable, for unobfuscated APKs) or raw. */
    public String type = "json";
    /** Also turn dex into smali (smali/classes*); otherwise the dex files are copied as they are. */
    public boolean dex;

    @Override
    public CommandExecutor<DecompileOptions> newCommandExecutor() {
        return new Decompiler(this);
    }

    public static class Decompiler extends CommandExecutor<DecompileOptions> {
        public Decompiler(DecompileOptions options) {
            super(options);
        }

        @Override
        public void runCommand() throws IOException {
            DecompileOptions options = getOptions();
            File input = requireInput(false);
            File output = prepareOutput();
            try (ApkModule module = ApkModule.loadApkFile(this, input)) {
                ApkModuleDecoder decoder = newDecoder(module, options.type);
                decoder.setApkLogger(this);
                if (options.dex) decoder.setDexDecoder(new SmaliDexCoder());
                decoder.decode(output);
                OriginalFiles.save(input, output);
            }
        }

        private static ApkModuleDecoder newDecoder(ApkModule module, String type) throws IOException {
            String t = type == null || type.isEmpty() ? "json" : type;
            switch (t) {
                case "json": return new ApkModuleJsonDecoder(module);
                case "xml": return new ApkModuleXmlDecoder(module);
                case "raw": return new ApkModuleRawDecoder(module);
                default: throw new IOException("Unknown type: " + type + " (json, xml or raw)");
            }
        }
    }
}
