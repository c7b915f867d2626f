/*
 * Holds the shared state for one run: lookup tables for classes, fields and resource package
 * nodes, a fixed list of prepasses, and a pass list built from the mode and switches in the
 * arguments. Lookups start in classesByName and, when a class has no direct match, walk its
 * superclass chain and then its interfaces depth-first. attachRClass links the resource id
 * container to an R class, creating one when none can be picked, and stores the result in rClass.
 * The resource table is created lazily under the instance lock, and resource file names can be
 * rewritten from their entries' type, qualifiers and key.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public final class ResourceProcessor {
    public static final Logger4 LOG = LoggerFactory2.getLogger(ResourceProcessor.class);
    public final DecompilerArgs appInfo;
    public final KindState idTable = new KindState(6);
    public final ClassFinder classFinder;
    public final HashMap classesByName;
    public ArrayList classList;
    public final MemberFinder fieldFinder;
    public final HashMap fieldsByKey;
    public final PassList decompilePasses;
    public final IdResolver resolver;
    public final HashMap resourceMap;
    public final ArrayList nodeList;
    public final ArrayList passes;
    public ClassContext rClass;
    public ResourceTable resourceTable;
    public final ClassCache rClassCache;
    public SourceRef sourceRef;
    public final MemberFinder methodFinder;
    public final KindDispatcher keyIndex;
    public final TaggedWrapper nodeIndex;
    public final ArrayList pendingNodes;
    public final LockObject lock;

    public ResourceProcessor(DecompilerArgs jadxArgs) {
        LockObject lockObject = new LockObject();
        this.lock = lockObject;
        // The node index starts with an immutable empty value set.
        TaggedWrapper wrapper = new TaggedWrapper(10, false);
        wrapper.values = Collections.emptySet();
        this.nodeIndex = wrapper;
        new ChangeStore();
        this.pendingNodes = new ArrayList();
        this.keyIndex = new KindDispatcher(26);
        this.classesByName = new HashMap();
        this.fieldsByKey = new HashMap();
        this.classList = new ArrayList();
        this.resourceMap = new HashMap();
        this.nodeList = new ArrayList();
        this.appInfo = jadxArgs;
        Logger4 logger = PassRegistry.LOG;
        // Prepasses in a fixed order that does not depend on any argument.
        ArrayList arrayList = new ArrayList();
        arrayList.add(new BlockKindPass(4));
        arrayList.add(new KindPass(20));
        arrayList.add(new KindPass(2));
        arrayList.add(new KindPass(8));
        arrayList.add(new KindPass(12));
        arrayList.add(new KindPass(27));
        arrayList.add(new ClassPrepass());
        arrayList.add(new UsagePrepass());
        arrayList.add(new SignaturePrepass());
        arrayList.add(new PrepareKindPass(0));
        arrayList.add(new PrepareKindPass(1));
        this.passes = arrayList;
        Object defaultPasses = PassList.DEFAULT;
        int decompMode = jadxArgs.decompilationMode;
        OverrideMode overrideMode = jadxArgs.overrideMode;
        boolean shouldValidate = jadxArgs.validate;
        ArrayList stages;
        // Build the pass list for the configured decompilation mode.
        switch (ModeUtils.ordinalOf(decompMode)) {
            // Ordinals 0 and 1 share the full pipeline; optional stages go in at fixed points, so
            // turning a switch off drops one stage without moving the others.
            case 0:
            case 1:
                stages = new ArrayList();
                stages.add(new KindPass(5));
                // This flag gates two stages: InlinePass after code shrinking and KindPass(18)
                // just before code generation.
                boolean runFinal = jadxArgs.runFinal;
                if (shouldValidate) {
                    stages.add(new KindPass(11));
                }
                stages.add(new BlockSplitPass());
                if (overrideMode != OverrideMode.NONE) {
                    stages.add(new OverridePass());
                }
                stages.add(new BlockKindPass(0));
                stages.add(new KindPass(22));
                stages.add(new BlockProcessPass());
                stages.add(new BlockFinishPass());
                stages.add(new KindPass(4));
                stages.add(new KindPass(26));
                stages.add(new KindPass(19));
                stages.add(new KindPass(10));
                stages.add(new KindPass(17));
                if (jadxArgs.mergeEnabled) {
                    stages.add(new MergePass());
                }
                stages.add(new KindPass(9));
                stages.add(new TypeInferencePass());
                if (shouldValidate) {
                    stages.add(new DebugInfoPass());
                }
                stages.add(new FinishTypePass());
                stages.add(new KindPass(15));
                // A return mode of 1 leaves ReturnPass out; every other value includes it.
                if (jadxArgs.returnMode != 1) {
                    stages.add(new ReturnPass());
                }
                stages.add(new CodeShrinkPass());
                if (runFinal) {
                    stages.add(new InlinePass());
                }
                stages.add(new LoopPass());
                stages.add(new BlockKindPass(3));
                stages.add(new BlockKindPass(1));
                stages.add(new KindPass(3));
                stages.add(new RegionPass());
                stages.add(new KindPass(7));
                stages.add(new KindPass(24));
                stages.add(new KindPass(23));
                stages.add(new KindPass(1));
                if (jadxArgs.extendedPass) {
                    stages.add(new KindPass(28));
                }
                stages.add(new KindPass(25));
                stages.add(new KindPass(0));
                stages.add(new KindPass(7));
                stages.add(new RegionCleanPass());
                stages.add(new RegionFinishPass());
                stages.add(new ClassModifierPass());
                stages.add(new NamedPass());
                stages.add(new KindPass(16));
                stages.add(new KindPass(13));
                stages.add(new BlockKindPass(2));
                stages.add(new KindPass(6));
                stages.add(new PostprocessPass());
                if (runFinal) {
                    stages.add(new KindPass(18));
                }
                stages.add(new CodeGenPass());
                stages.add(new KindPass(21));
                break;
            // Ordinal 2 builds a shorter list with no merge, return, inline, loop or
            // code-generation stage, and adds the named DisableBlockLock and ForceGenerateAll
            // actions instead.
            case 2:
                stages = new ArrayList();
                if (shouldValidate) {
                    stages.add(new KindPass(11));
                }
                stages.add(new BlockSplitPass());
                if (overrideMode != OverrideMode.NONE) {
                    stages.add(new OverridePass());
                }
                stages.add(new BlockKindPass(0));
                stages.add(new KindPass(22));
                stages.add(new BlockProcessPass());
                PassAction disableBlockLock = new PassAction(14);
                stages.add(new NamedPass("DisableBlockLock", disableBlockLock));
                stages.add(new BlockFinishPass());
                stages.add(new KindPass(26));
                stages.add(new KindPass(19));
                stages.add(new KindPass(10));
                stages.add(new KindPass(17));
                stages.add(new KindPass(9));
                stages.add(new TypeInferencePass());
                if (shouldValidate) {
                    stages.add(new DebugInfoPass());
                }
                stages.add(new FinishTypePass());
                stages.add(new KindPass(15));
                stages.add(new CodeShrinkPass());
                stages.add(new BlockKindPass(1));
                stages.add(new RegionPass());
                stages.add(new KindPass(7));
                stages.add(new KindPass(24));
                stages.add(new RegionFinishPass());
                PassAction forceGenerateAll = new PassAction(15);
                stages.add(new NamedPass("ForceGenerateAll", forceGenerateAll));
                break;
            case 3:
                // Ordinal 3 takes its whole list from the registry's simple pass set.
                stages = PassRegistry.simplePasses();
                break;
            default:
                // Any other ordinal reports the mode's name, and construction ends with an
                // exception.
                Log3.fail("Unknown decompilation mode: ".concat(StringConcat.nameOf(jadxArgs.decompilationMode)));
                throw null;
        }
        // The ArrayList hands the stages over in exactly the order they were added above.
        this.decompilePasses = new PassList(stages);
        this.rClassCache = new ClassCache(jadxArgs);
        this.resolver = new IdResolver(jadxArgs);
        // The finders are created last and receive this processor, after every table and pass list
        // has been assigned.
        this.classFinder = new ClassFinder(this);
        this.fieldFinder = new MemberFinder(this);
        this.methodFinder = new MemberFinder(this);
    }

    public FieldNode findResourceField(ClassContext clsCtx, NamedRef key) {
        FieldNode result = null;
        Iterator it = clsCtx.fields.iterator();
        while (true) {
            if (it.hasNext()) {
                FieldNode field = (FieldNode) it.next();
                NamedRef finfo = field.fieldInfo;
                // Name and type must both match; a field with the right name but another type is
                // passed over.
                if (finfo.name.equals(key.name) && finfo.type.equals(key.type)) {
                    result = field;
                    break;
                }
            } else {
                break;
            }
        }
        if (result != null) {
            return result;
        }
        if (clsCtx.superClass != null) {
            ClassContext clsCtx2 = resolveTargetClass(clsCtx.superClass);
            if (clsCtx2 != null) {
                FieldNode f = findResourceField(clsCtx2, key);
                if (f != null) {
                    return f;
                }
            }
        }
        Iterator it2 = clsCtx.interfaces.iterator();
        while (it2.hasNext()) {
            ClassContext clsCtx3 = resolveTargetClass((ClassNameRef) it2.next());
            if (clsCtx3 != null) {
                FieldNode f2 = findResourceField(clsCtx3, key);
                if (f2 != null) {
                    return f2;
                }
            }
        }
        return null;
    }

    /**
     * Searches methods, not fields: the first method in the class's list whose short id starts
     * with the prefix is returned, otherwise the superclass chain and then the interfaces are
     * searched in the same order as findResourceField; null means nothing matched.
     */
    public MethodContext2 findFieldByPrefix(ClassContext clsCtx, String prefix) {
        MethodContext2 f = null;
        Iterator it = clsCtx.methods.iterator();
        while (it.hasNext()) {
            MethodContext2 method = (MethodContext2) it.next();
            if (method.info.shortId.startsWith(prefix)) {
                f = method;
                break;
            }
        }
        if (f != null) {
            return f;
        }
        if (clsCtx.superClass != null) {
            ClassContext clsCtx2 = resolveTargetClass(clsCtx.superClass);
            if (clsCtx2 != null) {
                MethodContext2 f2 = findFieldByPrefix(clsCtx2, prefix);
                if (f2 != null) {
                    return f2;
                }
            }
        }
        Iterator it2 = clsCtx.interfaces.iterator();
        while (it2.hasNext()) {
            ClassContext clsCtx3 = resolveTargetClass((ClassNameRef) it2.next());
            if (clsCtx3 != null) {
                MethodContext2 f3 = findFieldByPrefix(clsCtx3, prefix);
                if (f3 != null) {
                    return f3;
                }
            }
        }
        return null;
    }

    /**
     * Creating the table under the instance lock makes concurrent first calls share one table;
     * later calls return it without creating another.
     */
    public synchronized ResourceTable getResourceTable() {
        ResourceTable table = this.resourceTable;
        if (table != null) {
            return table;
        }
        ResourceTable created = new ResourceTable(this.appInfo.resourceOptions);
        this.resourceTable = created;
        return created;
    }

    public CodeWriter createCodeWriter() {
        DecompilerArgs args = this.appInfo;
        // Each call asks the configured factory for a writer, passing the arguments it belongs to.
        return (CodeWriter) args.codeWriterFactory.apply(args);
    }

    public void attachRClass(ResContainer resContainer) {
        // The resolver's ids are replaced before the R class lookup, so they come from this
        // container whichever class ends up chosen.
        this.resolver.ids = resContainer.idMap();
        String appPkg = resContainer.appPackage;
        Logger4 logger = RClassLinker.LOG;
        // Example: package "com.example.app" gives "com.example.app.R", and a null package gives a
        // bare "R".
        String rClsName = appPkg != null ? appPkg.concat(".R") : "R";
        ClassInfo rClsInfo = ClassInfo.fromType(this, ClassNameRef.objectType(rClsName));
        ClassContext rCls = findClassByName(rClsInfo);
        if (rCls != null) {
            RClassLinker.attach(rCls, resContainer, true);
        } else {
            logger.warn("Can't find 'R' class in app package: {}", appPkg);
            // Fallback when the expected class is missing: every loaded class whose short name is
            // "R" becomes a candidate.
            ArrayList<ClassContext> rClsCandidates = new ArrayList<ClassContext>();
            Iterator it = this.classList.iterator();
            while (it.hasNext()) {
                ClassContext classRef = (ClassContext) it.next();
                if (classRef.info.shortName.equals("R")) {
                    rClsCandidates.add(classRef);
                }
            }
            // Exactly one candidate is used as is; none or several fall through to a newly created
            // class under the expected name, attached with false instead of true.
            if (rClsCandidates.size() == 1) {
                rCls = rClsCandidates.get(0);
                RClassLinker.attach(rCls, resContainer, true);
            } else {
                if (!rClsCandidates.isEmpty()) {
                    logger.warn("Found several 'R' class candidates: {}", rClsCandidates);
                }
                logger.warn("App 'R' class not found, put all resources ids into : '{}'", rClsName);
                rCls = ClassContext.create(this, rClsInfo, 17);
                rCls.addComment("This class is generated by JADX");
                RClassLinker.attach(rCls, resContainer, false);
            }
        }
        // rClass is set on every path, to the found, picked or created class.
        this.rClass = rCls;
    }

    /**
     * Unregisters a package node by full name and prunes the tree around it: the parent loses this
     * child and is removed too once it has no children and no pending refs, then every child is
     * removed in turn. The resourceMap check turns a second call for the same node into a no-op,
     * which ends the recursion when a child's removal reaches back to this node.
     */
    public void removeResourceNode(PackageNode node) {
        if (this.resourceMap.remove(node.fqName.fullName) != null) {
            this.nodeList.remove(node);
            PackageNode parent = node.parent;
            if (parent != null) {
                ArrayList<PackageNode> children = parent.children;
                children.remove(node);
                // A parent that still has pending refs or other children is kept.
                if (parent.pendingRefs.isEmpty() && children.isEmpty()) {
                    removeResourceNode(parent);
                }
            }
            // Iterate a copy: removing a child also removes it from this node's children.
            Iterator it = new ArrayList(node.children).iterator();
            while (it.hasNext()) {
                removeResourceNode((PackageNode) it.next());
            }
        }
    }

    public ClassContext resolveTargetClass(ClassNameRef clsName) {
        ClassInfo targetCls;
        // Non-object types, type variables and references of kind 2 have no class to resolve, so
        // null is returned.
        if (!clsName.isObject() || (clsName instanceof TypeVariable) || clsName.kind() == 2) {
            return null;
        }
        // A generic reference is looked up through its base name, so every parameterization maps
        // to the same class.
        if (clsName.isGeneric()) {
            targetCls = ClassInfo.fromType(this, ClassNameRef.objectType(clsName.baseName()));
        } else {
            targetCls = ClassInfo.fromType(this, clsName);
        }
        return findClassByName(targetCls);
    }

    public ClassContext findClassByName(ClassInfo classInfo) {
        return (ClassContext) this.classesByName.get(classInfo);
    }

    public FieldNode findResourceByKey(NamedRef key) {
        ClassContext clsCtx = findClassByName(key.ref);
        if (clsCtx == null) {
            return null;
        }
        // The class's own direct search runs first; the hierarchy walk runs only when it fails,
        // and it checks this class's fields again by name and type before moving up.
        FieldNode found = clsCtx.searchField(key);
        if (found != null) {
            return found;
        }
        return findResourceField(clsCtx, key);
    }

    public MethodContext2 findFieldByRef(MethodSignature4 signature) {
        ClassContext clsCtx = findClassByName(signature.owner);
        if (clsCtx == null) {
            return null;
        }
        // An exact signature hit in the method map wins; otherwise the hierarchy is searched with
        // the prefix from nameOf(false).
        MethodContext2 method = (MethodContext2) clsCtx.methodMap.get(signature);
        if (method != null) {
            return method;
        }
        return findFieldByPrefix(clsCtx, signature.nameOf(false));
    }

    /**
     * Gives resource files readable paths built from their table entries: entries are indexed by
     * their resolved file path, and each resource file whose original name matches one gets a new
     * name. The renamed count and the time taken are logged only when debug logging is on.
     */
    public void renameObfuscatedResources(ResourcesData res, List ris) {
        this.appInfo.getClass();
        long startTime = System.currentTimeMillis();
        ResContainer resContainer = res.container;
        StringPoolReader resMap = new StringPoolReader(res.stringPool, resContainer.idMap());
        HashMap hashMap = new HashMap();
        Iterator it = resContainer.entries.iterator();
        while (it.hasNext()) {
            ResourceEntry resEntry = (ResourceEntry) it.next();
            StringRef resStrRef = resEntry.fileRef;
            // Entries with no file ref, or whose ref does not resolve, are left out; when two
            // entries resolve to the same path, the later one replaces the earlier in the map.
            String key = resStrRef == null ? null : resMap.resolve(resStrRef.pool, resStrRef.index);
            if (key != null) {
                hashMap.put(key, resEntry);
            }
        }
        int renamedCount = 0;
        Iterator it2 = ris.iterator();
        while (it2.hasNext()) {
            ResourceFile ri = (ResourceFile) it2.next();
            ResourceEntry resEntry2 = (ResourceEntry) hashMap.get(ri.originalName);
            if (resEntry2 != null) {
                StringBuilder sb = new StringBuilder("res/");
                sb.append(resEntry2.typeName);
                sb.append(resEntry2.qualifiers);
                sb.append("/");
                sb.append(resEntry2.keyName);
                String str = ri.originalName;
                // Example: type "drawable", qualifiers "-hdpi", key "icon" and original name
                // "res/a1.png" give "res/drawable-hdpi/icon.png"; the extension is copied from the
                // last dot, and a name with no dot gets none.
                int dotIdx = str.lastIndexOf(46);
                if (dotIdx != -1) {
                    sb.append(str.substring(dotIdx));
                }
                String newFileName = sb.toString();
                // A name that already equals the built path is not counted, and its deobfName is
                // left as it was.
                if (!newFileName.equals(str)) {
                    ri.deobfName = newFileName;
                    renamedCount++;
                }
            }
        }
        Logger4 logger = LOG;
        if (logger.isDebugEnabled()) {
            logger.debug("Renamed obfuscated resources: {}, duration: {}ms", Integer.valueOf(renamedCount), Long.valueOf(System.currentTimeMillis() - startTime));
        }
    }
}
