/*
 * STAND-IN for APKEditor's com.reandroid.apkeditor.refactor.RefactorOptions (APKEditor is not
 * served here). Restores obfuscated resource names with ARSCLib; see ../Options.java.
 */
package com.reandroid.apkeditor.refactor;

import com.reandroid.apk.ApkModule;
import com.reandroid.apkeditor.CommandExecutor;
import com.reandroid.apkeditor.MetaCleaner;
import com.reandroid.apkeditor.Options;
import com.reandroid.arsc.chunk.PackageBlock;
import com.reandroid.arsc.chunk.TableBlock;
import com.reandroid.arsc.model.ResourceEntry;
import com.reandroid.arsc.model.ResourceType;
import com.reandroid.arsc.value.Entry;
import com.reandroid.arsc.value.ResTableMapEntry;
import com.reandroid.arsc.value.ResValue;
import com.reandroid.arsc.value.ValueType;
import com.reandroid.arsc.value.array.ArrayBag;
import com.reandroid.arsc.value.attribute.AttributeBag;
import com.reandroid.arsc.value.plurals.PluralsBag;
import com.reandroid.arsc.value.style.StyleBag;
import com.reandroid.identifiers.PackageIdentifier;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class RefactorOptions extends Options {
    /** Remove old signatures, which no longer match the renamed table. */
    public boolean cleanMeta = true;
    /** Also give obfuscated type names (e.g. "a", "b") the standard name their entries show. */
    public boolean fixTypeNames;

    @Override
    public CommandExecutor<RefactorOptions> newCommandExecutor() {
        return new Refactor(this);
    }

    public static class Refactor extends CommandExecutor<RefactorOptions> {
        private static final Set<String> TYPE_NAMES = new HashSet<>(Arrays.asList(
                "anim", "animator", "array", "attr", "bool", "color", "dimen", "drawable", "font",
                "fraction", "id", "integer", "interpolator", "layout", "menu", "mipmap", "navigation",
                "plurals", "raw", "string", "style", "styleable", "transition", "xml"));

        public Refactor(RefactorOptions options) {
            super(options);
        }

        @Override
        public void runCommand() throws IOException {
            File input = requireInput(false);
            File output = prepareOutput();
            try (ApkModule module = ApkModule.loadApkFile(this, input)) {
                if (!module.hasTableBlock()) throw new IOException("No resources.arsc in: " + input);
                TableBlock table = module.getTableBlock();
                for (PackageBlock packageBlock : table.listPackages()) {
                    if (getOptions().fixTypeNames) fixTypeNames(packageBlock);
                    // Duplicate and invalid entry names get names built from type and id, which
                    // is what "restoring" obfuscated names can honestly do.
                    PackageIdentifier identifier = new PackageIdentifier();
                    identifier.load(packageBlock);
                    logMessage(identifier.validateSpecNames());
                    identifier.setResourceNamesToPackage(packageBlock);
                }
                table.refresh();
                if (getOptions().cleanMeta) MetaCleaner.clean(module);
                module.writeApk(output);
            }
        }

        /** Renames a non-standard type name when its entries show one free standard name. */
        private void fixTypeNames(PackageBlock packageBlock) {
            List<ResourceType> types = new ArrayList<>();
            Set<String> used = new HashSet<>();
            Iterator<ResourceType> iterator = packageBlock.getTypes();
            while (iterator.hasNext()) {
                ResourceType type = iterator.next();
                types.add(type);
                used.add(type.getName());
            }
            for (ResourceType type : types) {
                String name = type.getName();
                if (TYPE_NAMES.contains(name)) continue;
                String guess = guessTypeName(type);
                if (guess != null && !used.contains(guess)) {
                    logMessage("Type " + name + " -> " + guess);
                    type.setName(guess);
                    used.add(guess);
                }
            }
        }

        /** Looks at the first defined value: bags tell their kind, files their res/ folder. */
        static String guessTypeName(ResourceType type) {
            for (ResourceEntry resource : type) {
                for (Entry entry : resource) {
                    if (entry == null || entry.isNull()) continue;
                    if (entry.isComplex()) {
                        if (ArrayBag.isArray(entry)) return "array";
                        if (PluralsBag.isPlurals(entry)) return "plurals";
                        if (AttributeBag.isAttribute((ResTableMapEntry) entry.getTableEntry())) return "attr";
                        if (StyleBag.isStyle(entry)) return "style";
                        return null;
                    }
                    ResValue value = entry.getResValue();
                    if (value == null) continue;
                    ValueType valueType = value.getValueType();
                    if (valueType == ValueType.STRING) {
                        String text = value.getValueAsString();
                        if (text != null && text.startsWith("res/") && text.indexOf('/', 4) > 4) {
                            String dir = text.substring(4, text.indexOf('/', 4));
                            int dash = dir.indexOf('-');
                            String folder = dash > 0 ? dir.substring(0, dash) : dir;
                            return TYPE_NAMES.contains(folder) ? folder : null;
                        }
                        return "string";
                    }
                    if (valueType == ValueType.DIMENSION) return "dimen";
                    if (valueType == ValueType.FRACTION) return "fraction";
                    if (valueType == ValueType.BOOLEAN) return "bool";
                    if (valueType == ValueType.DEC || valueType == ValueType.HEX) return "integer";
                    if (valueType == ValueType.COLOR_ARGB8 || valueType == ValueType.COLOR_RGB8
                            || valueType == ValueType.COLOR_ARGB4 || valueType == ValueType.COLOR_RGB4) return "color";
                    return null;
                }
            }
            return null;
        }
    }
}
