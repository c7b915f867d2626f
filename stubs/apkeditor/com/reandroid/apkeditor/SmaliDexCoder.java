/*
 * STAND-IN helper for the APKEditor replacement (APKEditor is not served here): dex <-> smali
 * through ARSCLib's own dex model (com.reandroid.dex), as APKEditor does. See Options.java.
 */
package com.reandroid.apkeditor;

import com.reandroid.apk.ApkModuleEncoder;
import com.reandroid.apk.DexDecoder;
import com.reandroid.apk.DexEncoder;
import com.reandroid.apk.DexFileInputSource;
import com.reandroid.archive.ByteInputSource;
import com.reandroid.archive.InputSource;
import com.reandroid.dex.model.DexFile;
import com.reandroid.dex.smali.SmaliWriterSetting;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Decodes each dex into smali/&lt;dex name&gt;/ (classes.dex -> smali/classes/) and, when building,
 * assembles every folder under smali/ back into a dex of that name. A decoded folder without
 * smali/ still carries its raw dex/ files, which the raw encoder picks up instead.
 */
public class SmaliDexCoder implements DexDecoder, DexEncoder {

    @Override
    public void decodeDex(DexFileInputSource inputSource, File mainDir) throws IOException {
        File smaliRoot = new File(mainDir, SMALI_DIRECTORY_NAME);
        try (InputStream in = inputSource.openStream(); DexFile dexFile = DexFile.read(in)) {
            // The simple name decides the folder (classes2.dex -> smali/classes2) and so the dex
            // name it is rebuilt under.
            dexFile.setSimpleName(inputSource.getAlias());
            dexFile.writeSmali(new SmaliWriterSetting(), new File(smaliRoot, dexFile.buildSmaliDirectoryName()));
        }
    }

    @Override
    public List<InputSource> buildDexFiles(ApkModuleEncoder encoder, File mainDir) throws IOException {
        File smaliRoot = new File(mainDir, SMALI_DIRECTORY_NAME);
        File[] dirs = smaliRoot.listFiles(File::isDirectory);
        if (dirs == null || dirs.length == 0) {
            return encoder.getRawDexEncoder().buildDexFiles(encoder, mainDir);
        }
        Arrays.sort(dirs);
        List<InputSource> results = new ArrayList<>(dirs.length);
        for (File dir : dirs) {
            try (DexFile dexFile = DexFile.createDefault()) {
                dexFile.parseSmaliDirectory(dir);
                // Parsing leaves sections unsorted and offsets unset; without this the written
                // dex points at the wrong ids.
                dexFile.refreshFull();
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                dexFile.write(bytes);
                results.add(new ByteInputSource(bytes.toByteArray(), dir.getName() + ".dex"));
            }
        }
        return results;
    }
}
