/*
 * A single Function class whose behaviour is picked by kind, applying a captured target object to
 * the argument. Each case casts target and arg to the types that kind expects, so a mismatched
 * pairing ends in a ClassCastException. Every case returns or throws, so any kind not listed falls
 * to the final statement, which indexes target as a List by an Integer argument.
 */
package unnamed;

import com.reandroid.dex.model.DexFile;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;
import java.util.stream.Collectors;

public final class MappingFunction implements Function {
    public final Object target;
    public final int kind;

    public MappingFunction(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final Object apply(Object arg) {
        switch (this.kind) {
            case 8:
                Map map = (Map) this.target;
                // Kind 8 looks up arg in the target map and gives null when it is absent.
                return (String) map.get((NodeVisitor) arg);
            case 7:
                CodeCommenter v = (CodeCommenter) this.target;
                ClassContext context = (ClassContext) arg;
                return v.process(context);
            case 6:
                Opcode opcode = (Opcode) this.target;
                Instruction2 insn = (Instruction2) arg;
                // Kind 6 passes the instruction through only when its opcode matches, else null; a
                // null input also gives null.
                if (insn != null && insn.getOpcode() == opcode) return insn;
                return null;
            case 5:
                 // Kind 5 returns the captured entry's key.
                 Map.Entry entry = (Map.Entry) this.target;
                 String key = (String) arg;
                 String value = (String) entry.getKey();
                 return value;
            case 4:
                DexFileLoader dexFileLoader = (DexFileLoader) this.target;
                File jarFile = (File) arg;
                // getClass() throws a NullPointerException here when the loader is null, before
                // the file is opened.
                dexFileLoader.getClass();

                List<DexFile> openedDexFile;
                // Try-with-resources closes the stream whether opening succeeds or fails.
                try (InputStream inputStream = new FileInputStream(jarFile)) {
                    openedDexFile = dexFileLoader.openDexFiles(jarFile, inputStream, jarFile.getAbsolutePath());
                } catch (Exception e) {
                    DexFileLoader.logger.error("File open error: {}", jarFile.getAbsolutePath(), e);
                    openedDexFile = Collections.emptyList();
                }

                return openedDexFile;
            case 3:
                DexFile f1 = (DexFile) this.target;
                Lookup NameLookup = (Lookup) arg;
                return new DexClassLookup(f1, NameLookup);
            case 2:
                TypeInterner typeInterner = (TypeInterner) this.target;
                CharSequence typeName = (CharSequence) arg;
                // Kind 2 canonicalises the text through the factory's typeInterner.
                return ((StreamFactory) typeInterner.factory).typeInterner.canonicalType(typeName.toString());
            case 1:
                StreamFactory f = (StreamFactory) ((TypeInterner) this.target).factory;
                OrderedEntry orderedEntry = (OrderedEntry) arg;
                TypeInterner interner = f.interner;
                final StreamFactory encoder = (StreamFactory) interner.factory;
                final ConcurrentHashMap cache = interner.cache;
                CachedType cached = (CachedType) cache.get(orderedEntry);
                // Kind 1 builds a CachedType from the order, the canonical type and an
                // unmodifiable set of mapped attributes, but only on a cache miss.
                if (cached == null) {
                        final CachedType instance = new CachedType(orderedEntry.getOrder(),
                            encoder.typeInterner.canonicalType(orderedEntry.getType()),
                            Collections.unmodifiableSet(
                                (Set) orderedEntry.getAttributes().stream().map(new AttributeMapper(encoder, 0))
                                .collect(Collectors.toSet())));
                        // If another thread stored an equal key first, putIfAbsent returns that
                        // value and the new instance is dropped, so racing callers get the same
                        // object.
                        cached = (CachedType) cache.putIfAbsent(instance, instance);
                    if (cached == null) {
                        cached = instance;
                    }
                }
                return cached;
            case 0:
                Converter converter = (Converter)target;
                ConvertInput inputValue = (ConvertInput) arg;
                return converter.convert(inputValue);
            case 10:
                ToolSchemaFunction function = (ToolSchemaFunction) target;
                Object value2 = arg;
                return (ToolSchema)function.apply(value2);
            case 9:
              Function function2 = (Function) target;
              // Kind 9 never returns: a null arg calls the function and then throws a
              // NullPointerException, and any other arg throws a ClassCastException.
              if (arg == null) {
                NodeVisitor nodeVisitor2 = (NodeVisitor) function2.apply(null);
                throw null;
              }
              throw new ClassCastException();

        }
        // Reached for any kind the switch does not handle, such as 11 or -1.
        return (ClassNameRef) ((List) target).get((Integer) arg);
    }
}
