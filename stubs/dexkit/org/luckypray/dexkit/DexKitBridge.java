/*
 * STAND-IN for DexKit's bridge: DexKit's search runs in its native library, which exists only for
 * Android, so dex_search (DexSearchEngine.kt) searches through this class instead. It reads every
 * dex of the APK with dexlib2 and matches classes and methods in Java.
 */
package org.luckypray.dexkit;

import com.android.tools.smali.dexlib2.DexFileFactory;
import com.android.tools.smali.dexlib2.Opcodes;
import com.android.tools.smali.dexlib2.iface.ClassDef;
import com.android.tools.smali.dexlib2.iface.DexFile;
import com.android.tools.smali.dexlib2.iface.Method;
import com.android.tools.smali.dexlib2.iface.MultiDexContainer;

import org.luckypray.dexkit.query.FindClass;
import org.luckypray.dexkit.query.FindMethod;
import org.luckypray.dexkit.result.ClassData;
import org.luckypray.dexkit.result.MethodData;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public final class DexKitBridge implements Closeable {
    private final List<DexFile> dexFiles;

    private DexKitBridge(List<DexFile> dexFiles) {
        this.dexFiles = dexFiles;
    }

    /** The dex files of the APK at apkPath; null when it holds none. */
    public static DexKitBridge create(String apkPath) throws IOException {
        MultiDexContainer<? extends DexFile> container =
                DexFileFactory.loadDexContainer(new File(apkPath), Opcodes.getDefault());
        List<DexFile> dexFiles = new ArrayList<>();
        for (String name : container.getDexEntryNames()) {
            dexFiles.add(container.getEntry(name).getDexFile());
        }
        return dexFiles.isEmpty() ? null : new DexKitBridge(dexFiles);
    }

    public List<MethodData> findMethod(FindMethod query) {
        List<MethodData> found = new ArrayList<>();
        for (DexFile dex : dexFiles) {
            for (ClassDef cls : dex.getClasses()) {
                for (Method method : cls.getMethods()) {
                    if (query.matches(cls, method)) found.add(new MethodData(method));
                }
            }
        }
        return found;
    }

    public List<ClassData> findClass(FindClass query) {
        List<ClassData> found = new ArrayList<>();
        for (DexFile dex : dexFiles) {
            for (ClassDef cls : dex.getClasses()) {
                if (query.matches(cls)) found.add(new ClassData(cls));
            }
        }
        return found;
    }

    @Override
    public void close() {
        dexFiles.clear();
    }
}
