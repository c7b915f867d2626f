/*
 * Holds two untyped slots, first and second, whose meaning is fixed by the constructor chosen and
 * recorded in kind; each method casts the slots to the types it needs. One group reads compiled
 * annotation messages: a BuiltInsPathResolver in first picks extension keys, and every lookup
 * funnels into mapAnnotations, which decodes entries through the InstructionFactory in second.
 * Type-system queries mostly delegate to RouteBuilder statics, some passing this back so
 * RouteBuilder can call further methods here. Other roles load framework APKs from classpath
 * resources, compose view-to-window matrices, attach spans lazily, run a one-shot cancel task and
 * compare leaves through a remap table.
 */
package unnamed;

import android.graphics.Matrix;
import android.os.Build;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.View;
import android.view.ViewParent;
import android.view.autofill.AutofillId;
import android.view.contentcapture.ContentCaptureSession;

import com.reandroid.archive.ZipEntryMap;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The constructors fix kind as follows: 14 for the leaf-equivalence role, 1 from copyWith and
 * DEFAULT, 2 for annotation reading, 3, 4 for matrices, 6, 8 for paired value fields, 13 for
 * cancel, and 17, 18 or any other value from the int constructor.
 */
public final class TypeContext implements TypeResolver, ElementLookup, TypeMapper, TypeProjector,
        Pair4, TypeChecker, GraphicsFactory, TypeFactory {

    /**
     * Untyped slot. Its type depends on the constructor used, and methods cast it without checking
     * kind, so calling a method meant for another role throws ClassCastException.
     */
    public Object first;
    /**
     * Second untyped slot, cast the same way as first.
     */
    public Object second;
    // Selects which role this instance plays; the meaning of first/second depends on it.
    public final int kind;

    /**
     * Leaf-equivalence role used by isSibling. The getClass call rejects a null checker with
     * NullPointerException, while the map may be null because isSibling tests it before use.
     */
    public TypeContext(HashMap hashMap, EqualityChecker checker) {
        this.kind = 14;
        checker.getClass();
        this.first = hashMap;
        this.second = checker;
    }

    /**
     * Reads first under this instance's monitor and calls retain() on the ApkResources before
     * returning it; returns null when nothing is stored there.
     */
    public ApkResources getCachedHolder() {
        synchronized (this) {
            ApkResources holder = (ApkResources) this.first;
            if (holder != null) {
                holder.retain();
                return holder;
            }
            return null;
        }
    }

    /**
     * Bit 0 of mask keeps original.first instead of vu, and bit 1 keeps original.second instead of
     * wr. For example, mask 3 copies both slots, mask 0 uses both arguments, and mask 2 pairs vu
     * with original.second. The result always has kind 1.
     */
    public static TypeContext copyWith(TypeContext original, LayoutNode vu, TypeSettings wr, int mask) {
        DataHolder typeTag = (mask & 1) != 0 ? (DataHolder) original.first : vu;
        TypeSettings typeSettings = (mask & 2) != 0 ? (TypeSettings) original.second : wr;
        return new TypeContext(1, typeTag, typeSettings);
    }

    /**
     * Lazily builds and caches in second a map from API level to a classpath resource path. Once
     * the map is stored, the fast path returns it without taking the lock.
     */
    public Map getVersionResources() {
        HashMap map = (HashMap) this.second;
        if (map != null) return map;
        synchronized (this) {
            map = new HashMap();
            // The exclusive upper bound starts at 35 but moves up by one each time the level just
            // below it is found. With resources for 21 to 36, the bound reaches 36 at i=34, 37 at
            // i=35 and 38 at i=36; i=37 is missing, so the loop ends. Gaps below 34 never stop the
            // scan.
            int maxVersion = 35;
            for (int i = 21; i < maxVersion; i++) {
                String resourcePath = "/frameworks/android/android-" + i + ".apk";
                // The stream is opened only to test that the resource exists, and is closed at
                // once; a failure while closing is ignored.
                InputStream in = TypeContext.class.getResourceAsStream(resourcePath);
                if (in != null) {
                    try {
                        in.close();
                    } catch (IOException ignored) {
                    }
                    map.put(i, resourcePath);
                    // keep probing past the upper bound while versions are still found
                    int next = i + 1;
                    if (next == maxVersion) {
                        maxVersion++;
                    }
                }
            }
            this.second = map;
            return map;
        }
    }

    /**
     * Looks up the path for the level and logs, then returns null, for an unknown level. The id is
     * the file name without its extension, so "/frameworks/android/android-30.apk" gives
     * "android-30". The whole resource is read into memory, parsed as zip entries, wrapped in
     * ApkResources and loaded. Read failures propagate as IOException.
     */
    public ApkResources loadAndroidJar(int version) throws IOException {
        String path = (String) getVersionResources().get(version);
        if (path == null) {
            Logger2.logError(HashUtil2.concatInt(version, "No resource found for version: "));
            return null;
        }
        int slash = path.lastIndexOf('/');
        // Falls back to the platform separator only when the path has no '/'.
        if (slash < 0) slash = path.lastIndexOf(File.separatorChar);
        String fileName = slash > 0 ? path.substring(slash + 1) : path;
        int dot = fileName.lastIndexOf('.');
        String id = dot >= 0 ? fileName.substring(0, dot) : fileName;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // try-with-resources closes the stream even if the copy fails.
        try (InputStream in = Comparators.class.getResourceAsStream(path)) {
            Navigation.copy(in, out);
        }
        byte[] bytes = out.toByteArray();
        ByteSource source = new ByteSource(bytes);
        ZipEntryMap zipEntryMap = new ZipReader(source).read();
        ApkResources pool = new ApkResources(id, zipEntryMap);
        pool.load();
        return pool;
    }

    @Override
    public String toString() {
        // Kind 8 prints its two value fields as a pair, and kind 18 prints the type name with its
        // bound set. Every other kind uses Object's identity string.
        switch (this.kind) {
            case 8:
                return "(" + (PrimitiveValueField) this.first + ", " + (PrimitiveValueField) this.second + ')';
            case 18:
                ClassNameRef nameRef = (ClassNameRef) this.first;
                LinkedHashSet classes = (LinkedHashSet) this.second;
                return "TypeInfo{type=" + nameRef + ", bounds=" + classes + '}';
            default:
                return super.toString();
        }
    }

    @Override
    public int count(TypeBase type) {
        return RouteBuilder.countOf(type);
    }

    @Override
    public Object transformValue(SaveableContext acquiredContext, Object o) {
        return ((SuspendFunction) this.first).transform(acquiredContext, o);
    }

    /**
     * A non-empty list1 wins; otherwise list2 is used, or the empty list when list2 is null. For
     * example, list1 empty and list2 [a, b] yields two decoded entries. Each entry is decoded by
     * the InstructionFactory in second with the given context, and a null entry or context throws
     * NullPointerException through getClass.
     */
    public ArrayList<AnnotatedType> mapAnnotations(List<AnnotationProto> list1, List<AnnotationProto> list2, ResolutionContext resolutionContext) {
        List<AnnotationProto> effectiveList = list1.isEmpty() ? (list2 == null ? EmptyList.INSTANCE : list2) : list1;
        ArrayList<AnnotatedType> result = new ArrayList<>(CollectionUtils2.initialCapacity(10, effectiveList));
        Iterator<AnnotationProto> it = effectiveList.iterator();
        while (it.hasNext()) {
            AnnotationProto item = it.next();
            item.getClass();
            resolutionContext.getClass();
            result.add(((InstructionFactory) this.second).readAnnotation(item, resolutionContext));
        }
        return result;
    }

    /**
     * Primary annotations come from option.options, with a fallback list stored under the
     * resolver's matchExtension. The other find methods follow the same pattern and differ only in
     * which list and which extension key they use.
     */
    @Override
    public ArrayList<AnnotatedType> findMatches(Option option, ResolutionContext resolutionContext) {
        option.getClass();
        resolutionContext.getClass();
        List<AnnotationProto> annotations = option.options;
        annotations.getClass();
        BuiltInsPathResolver pathResolver = (BuiltInsPathResolver) this.first;
        List<AnnotationProto> deprecated = (List<AnnotationProto>) option.getExtension(pathResolver.matchExtension);
        return this.mapAnnotations(annotations, deprecated, resolutionContext);
    }

    @Override
    public ArrayList<AnnotatedType> findNamedMatches(NamedOptionList namedOptionList, ResolutionContext resolutionContext) {
        namedOptionList.getClass();
        resolutionContext.getClass();
        List<AnnotationProto> annotations = namedOptionList.namedOptions;
        annotations.getClass();
        BuiltInsPathResolver pathResolver = (BuiltInsPathResolver) this.first;
        List<AnnotationProto> deprecated = (List<AnnotationProto>) namedOptionList.getExtension(pathResolver.namedExtension);
        return this.mapAnnotations(annotations, deprecated, resolutionContext);
    }

    @Override
    public List<AnnotatedType> findChildren(ReferenceTarget referenceTarget, MessageBase messageBase, int kindParam) {
        BuiltInsPathResolver pathResolver = (BuiltInsPathResolver) this.first;
        ResolutionContext resolutionContext = referenceTarget.context;
        messageBase.getClass();
        // throw null raises NullPointerException, so a zero kind is rejected before any dispatch.
        if (kindParam == 0) {
            throw null;
        }
        if (messageBase instanceof ClassProto) {
            List<AnnotationProto> annotations = ((ClassProto) messageBase).annotationList;
            annotations.getClass();
            pathResolver.getClass();
            return this.mapAnnotations(annotations, null, resolutionContext);
        } else if (messageBase instanceof BuiltMessage) {
            int kind = Formatter.kindOf(kindParam);
            if (kind != 1 && kind != 2 && kind != 3) {
                String label;
                // The label comes from the raw kindParam: 1 to 4 have names, and any other value
                // prints "null".
                switch (kindParam) {
                    case 1:
                        label = "FUNCTION";
                        break;
                    case 2:
                        label = "PROPERTY";
                        break;
                    case 3:
                        label = "PROPERTY_GETTER";
                        break;
                    case 4:
                        label = "PROPERTY_SETTER";
                        break;
                    default:
                        label = "null";
                        break;
                }
                throw new IllegalStateException(("Unsupported callable kind with property proto for receiver annotations: " + label).toString());
            }
            List<AnnotationProto> receiverAnnotations = ((BuiltMessage) messageBase).extensionReceiverAnnotations;
            receiverAnnotations.getClass();
            pathResolver.getClass();
            return this.mapAnnotations(receiverAnnotations, null, resolutionContext);
        } else {
            Logger2.log("Unknown message: ", messageBase);
        }
        return null;
    }

    @Override
    public Object getDefaultValue(ReferenceTarget referenceTarget, BuiltMessage builtMessage, ValueType valueType) {
        builtMessage.getClass();
        BuiltInsPathResolver pathResolver = (BuiltInsPathResolver) this.first;
        Object defaultMessage = Hasher.findField(builtMessage, pathResolver.defaultValueExtension);
        FieldDescriptor2 fd = (FieldDescriptor2) defaultMessage;
        if (fd == null) {
            return null;
        }
        InstructionFactory factory = (InstructionFactory) this.second;
        return factory.readValue(valueType, fd, referenceTarget.context);
    }

    @Override
    public List<AnnotatedType> findByKey(ReferenceTarget referenceTarget, ProtoOption option) {
        referenceTarget.getClass();
        List<AnnotationProto> annotations = option.items;
        annotations.getClass();
        BuiltInsPathResolver pathResolver = (BuiltInsPathResolver) this.first;
        List<AnnotationProto> deprecated = (List<AnnotationProto>) option.getExtension(pathResolver.optionExtension);
        return this.mapAnnotations(annotations, deprecated, referenceTarget.context);
    }

    @Override
    public List<AnnotatedType> findByTag(ReferenceTarget referenceTarget, BuiltMessage builtMessage) {
        builtMessage.getClass();
        List<AnnotationProto> classifierAnnotations = builtMessage.fieldAnnotations;
        classifierAnnotations.getClass();
        BuiltInsPathResolver pathResolver = (BuiltInsPathResolver) this.first;
        pathResolver.getClass();
        return this.mapAnnotations(classifierAnnotations, null, referenceTarget.context);
    }

    @Override
    public List<AnnotatedType> findByTagAll(ReferenceTarget referenceTarget, BuiltMessage builtMessage) {
        builtMessage.getClass();
        List<AnnotationProto> classifierAnnotations = builtMessage.delegateAnnotations;
        classifierAnnotations.getClass();
        BuiltInsPathResolver pathResolver = (BuiltInsPathResolver) this.first;
        pathResolver.getClass();
        return this.mapAnnotations(classifierAnnotations, null, referenceTarget.context);
    }

    @Override
    public List<AnnotatedType> findRoots(RootHolder rootHolder) {
        rootHolder.getClass();
        FunctionProto callableProto = rootHolder.proto;
        List<AnnotationProto> annotations = callableProto.annotations;
        annotations.getClass();
        BuiltInsPathResolver pathResolver = (BuiltInsPathResolver) this.first;
        List<AnnotationProto> returnTypeAnnotations = (List<AnnotationProto>) callableProto.getExtension(pathResolver.rootExtension);
        return this.mapAnnotations(annotations, returnTypeAnnotations, rootHolder.context);
    }

    @Override
    public List<AnnotatedType> findAncestors(ReferenceTarget referenceTarget, MessageBase messageBase, int kindParam) {
        BuiltInsPathResolver pathResolver = (BuiltInsPathResolver) this.first;
        ResolutionContext resolutionContext = referenceTarget.context;
        messageBase.getClass();
        if (kindParam == 0) {
            throw null;
        }
        if (messageBase instanceof ConstructorProto) {
            ConstructorProto constructorProto = (ConstructorProto) messageBase;
            List<AnnotationProto> annotations = constructorProto.parameterAnnotations;
            annotations.getClass();
            List<AnnotationProto> deprecated = (List<AnnotationProto>) constructorProto.getExtension(pathResolver.constructorExtension);
            return this.mapAnnotations(annotations, deprecated, resolutionContext);
        } else if (messageBase instanceof ClassProto) {
            ClassProto classProto = (ClassProto) messageBase;
            List<AnnotationProto> annotations = classProto.moduleAnnotations;
            annotations.getClass();
            List<AnnotationProto> deprecated = (List<AnnotationProto>) classProto.getExtension(pathResolver.classExtension);
            return this.mapAnnotations(annotations, deprecated, resolutionContext);
        } else if (messageBase instanceof BuiltMessage) {
            int kind = Formatter.kindOf(kindParam);
            if (kind == 1) {
                BuiltMessage callable = (BuiltMessage) messageBase;
                List<AnnotationProto> contextAnnotations = callable.functionAnnotations;
                contextAnnotations.getClass();
                List<AnnotationProto> deprecated = (List<AnnotationProto>) callable.getExtension(pathResolver.functionExtension);
                return this.mapAnnotations(contextAnnotations, deprecated, resolutionContext);
            } else if (kind == 2) {
                BuiltMessage callable = (BuiltMessage) messageBase;
                List<AnnotationProto> contextAnnotations = callable.setterAnnotations;
                contextAnnotations.getClass();
                List<AnnotationProto> deprecated = (List<AnnotationProto>) callable.getExtension(pathResolver.setterExtension);
                return this.mapAnnotations(contextAnnotations, deprecated, resolutionContext);
            } else if (kind != 3) {
                Logger3.requireCondition("Unsupported callable kind with property proto");
                return null;
            } else {
                BuiltMessage callable = (BuiltMessage) messageBase;
                List<AnnotationProto> contextAnnotations = callable.contextParameterAnnotations;
                contextAnnotations.getClass();
                List<AnnotationProto> deprecated = (List<AnnotationProto>) callable.getExtension(pathResolver.contextParameterExtension);
                return this.mapAnnotations(contextAnnotations, deprecated, resolutionContext);
            }
        } else {
            Logger2.log("Unknown message: ", messageBase);
        }
        return null;
    }

    @Override
    public List<AnnotatedType> findRangeChildren(ReferenceTarget referenceTarget, MessageBase messageBase, int kindParam, int index, OptionList optionList) {
        messageBase.getClass();
        if (kindParam == 0) {
            throw null;
        }
        optionList.getClass();
        List<AnnotationProto> annotations = optionList.optionItems;
        annotations.getClass();
        BuiltInsPathResolver pathResolver = (BuiltInsPathResolver) this.first;
        List<AnnotationProto> deprecated = (List<AnnotationProto>) optionList.getExtension(pathResolver.rangeExtension);
        return this.mapAnnotations(annotations, deprecated, referenceTarget.context);
    }

    @Override
    public List<AnnotatedType> findRangeAncestors(ReferenceTarget referenceTarget, MessageBase messageBase, int kindParam, int index, OptionList optionList) {
        List<AnnotatedType> list;
        messageBase.getClass();
        if (kindParam == 0) {
            throw null;
        }
        if (optionList != null) {
            list = this.findRangeChildren(referenceTarget, messageBase, kindParam, index, optionList);
        } else {
            list = null;
        }
        if (list == null) {
            return EmptyList.INSTANCE;
        }
        return list;
    }

    @Override
    public TypeBase normalize(TypeBase type) {
        return RouteBuilder.normalizeType(this, type);
    }

    @Override
    public boolean isAbstract(TypeBase type) {
        // getOwner takes the spec side of an abbreviation and resolve takes the config side. For a
        // plain type both fall back to the same annotated view, so the entries match and the
        // result is false; it is true only when the two sides lead to different entries.
        type.getClass();
        return !Objects2.areEqual(RouteBuilder.toEntry(getOwner(type)), RouteBuilder.toEntry(resolve(type)));
    }

    @Override
    public boolean isBound(TypeArg arg) {
        return RouteBuilder.isBoundArg(arg);
    }

    @Override
    public ConvertedArg convertArg(TypeArg arg) {
        return RouteBuilder.convertArgOf(arg);
    }

    @Override
    public boolean isLeaf(TypeEntry node) {
        return RouteBuilder.isLeafEntry(node);
    }

    @Override
    public TypeBase simplify(TypeBase type) {
        return RouteBuilder.simplifyType(type);
    }

    @Override
    public void invalidate(TypeNode type) {
        RouteBuilder.invalidateNode(type);
    }

    @Override
    public TypeBase unwrap(TypeArg typeArg) {
        return RouteBuilder.unwrapArg(this, typeArg);
    }

    @Override
    public TypeArg toArg(TypeArgument argument) {
        return RouteBuilder.toArgOf(argument);
    }

    @Override
    public TypeNode copyNode(TypeNode node) {
        return RouteBuilder.copyNodeWith(node, false);
    }

    @Override
    public TypeBase join(ArrayList<AnnotatedValue> types) {
        int size = types.size();
        if (size != 0) {
            if (size == 1) {
                return (AnnotatedValue) CollectionUtils.singleOf(types);
            } else {
                ArrayList<AnnotatedType> compatibleTypes = new ArrayList<>(CollectionUtils2.initialCapacity(10, types));
                boolean isErrorPresent = false;
                boolean isAbbreviated = false;
                for (AnnotatedValue type : types) {
                    AnnotatedType compatible;
                    // Sticky flag: once Arrays2.isNullableValue is true for any element, it stays
                    // set for the rest of the loop.
                    if (!isErrorPresent && !Arrays2.isNullableValue(type)) {
                        isErrorPresent = false;
                    } else {
                        isErrorPresent = true;
                    }

                    // Plain annotated types are used as they are, and abbreviations contribute
                    // their expansion. Any other kind logs a warning and returns null immediately,
                    // even when the error flag is already set, because the error check runs only
                    // after the loop.
                    if (type instanceof AnnotatedType) {
                        compatible = (AnnotatedType) type;
                    } else if (type instanceof AbbreviatedType) {
                        isAbbreviated = true;
                        compatible = ((AbbreviatedType) type).expanded;
                    } else {
                        Log3.warn();
                        return null;
                    }
                    compatibleTypes.add(compatible);
                }

                String[] args = {types.toString()};
                if (isErrorPresent) {
                    return ErrorTypes.create(ErrorKind.INTERSECTION_OF_ERROR_TYPES, args);
                }

                TypeUnions unions = TypeUnions.INSTANCE;
                // Without abbreviations the result is just the union. Otherwise two unions are
                // intersected: one over expansions and one over Hasher.toClassType of the original
                // elements. For [A, Abbr(B)], that is union(A, B expanded) intersected with
                // union(toClassType(A), toClassType(Abbr(B))).
                if (!isAbbreviated) {
                    return unions.create(compatibleTypes);
                } else {
                    ArrayList<AnnotatedType> unwrapped = new ArrayList<>(CollectionUtils2.initialCapacity(10, types));
                    for (AnnotatedValue type : types) {
                        unwrapped.add(Hasher.toClassType(type));
                    }
                    AnnotatedType union1 = unions.create(compatibleTypes);
                    AnnotatedType union2 = unions.create(unwrapped);
                    return Ripples.intersect(union1, union2);
                }
            }
        } else {
            Logger3.requireCondition("Expected some types");
        }
        return null;
    }

    @Override
    public void setOwner(TypeNode node, TypeEntry type) {

    }

    @Override
    public boolean isPinned(TypeNode type) {
        // True when RouteBuilder holds a ClassifiedType for the node.
        type.getClass();
        return (RouteBuilder.getNodeOf(type)) != null;
    }

    @Override
    public TypeArg getSlot(TypeBase type) {
        return RouteBuilder.getArgsOf(type);
    }

    @Override
    public Object getAnnotationDefault(ReferenceTarget referenceTarget, BuiltMessage method, ValueType type) {
        method.getClass();
        return null;
    }

    @Override
    public boolean isReady(TypeNode type) {
        AnnotatedType node = RouteBuilder.asAnnotated(type);
        return (node != null ? RouteBuilder.buildKey(this, unwrapAbbreviation(node)) : null) != null;
    }

    @Override
    public Bounds getBounds(TypeNode node) {
        return RouteBuilder.buildBounds(this, node);
    }

    @Override
    public TypeNode resolve(TypeBase type) {
        type.getClass();
        AbbreviatedType resolved = RouteBuilder.getTypeNode(type);
        if (resolved != null) {
            AnnotatedType typeNode = RouteBuilder.resolveConfig(resolved);
            if (typeNode != null)
                return typeNode;
        }
        AnnotatedType node = RouteBuilder.asAnnotated(type);
        node.getClass();
        return node;
    }

    @Override
    public TypeEntry getParent(TypeNode node) {
        return RouteBuilder.toEntry(node);
    }

    @Override
    public boolean isEnabled(TypeNode node) {
        node.getClass();
        return RouteBuilder.isOpenEntry(getNode(node)) && !RouteBuilder.isFrozenNode(node);
    }

    @Override
    public boolean isFrozen(TypeNode type) {
        type.getClass();
        return RouteBuilder.isMarkedEntry(RouteBuilder.toEntry(type));
    }

    @Override
    public void clearCache(TypeNode node) {
        RouteBuilder.clearEntryCache(node);
    }

    @Override
    public AnnotatedType resolveConfig(ScopeMarker marker) {
        return RouteBuilder.resolveConfig(marker);
    }

    @Override
    public AnnotatedType resolveSpec(ScopeMarker marker) {
        return RouteBuilder.resolveSpec(marker);
    }

    @Override
    public AnnotatedType copyNodeFlagged(TypeNode node) {
        return RouteBuilder.copyNodeWith(node, true);
    }

    @Override
    public boolean isMarked(TypeEntry node) {
        return RouteBuilder.isMarkedEntry(node);
    }

    @Override
    public TypeConverter getLink(TypeEntry node, int index) {
        return RouteBuilder.getLinkOf(node, index);
    }

    @Override
    public Object getRawValue() {
        return (SpannableHolder) this.first;
    }

    @Override
    public Object applyTransform(Object o) {
        Invokable invokable = (Invokable) this.second;
        return invokable.apply(o);
    }

    @Override
    public void cancel() {
        if (((AtomicFlag) this.second).compareAndSet(0, 1))
            ((ActionTask2) this.first).run();
    }

    @Override
    public TypeArgList getArgList(TypeNode node) {
        return RouteBuilder.argListOf(node);
    }

    @Override
    public int sizeOf(TypeArgList list) {
        list.getClass();
        if (list instanceof TypeNode) {
            return RouteBuilder.countOf((TypeBase) list);
        } else if (list instanceof TypeArgumentList) {
            return ((TypeArgumentList) list).size();
        } else {
            StringBuilder sb = new StringBuilder("unknown type argument list type: ").append(list);
            Class type = list.getClass();
            Log3.append(sb, TypeSystemFactory.TYPE_SYSTEM.nameOf(type));
            return 0;
        }
    }

    @Override
    public TypeArg getAt(TypeArgList list, int index) {
        list.getClass();
        if (list instanceof TypeSource) {
            return RouteBuilder.getArgAt((TypeBase) list, index);
        } else if (list instanceof TypeArgumentList) {
            Object item = ((TypeArgumentList) list).get(index);
            item.getClass();
            return (TypeArg) item;
        } else {
            StringBuilder sb = new StringBuilder("unknown type argument list type: ").append(list);
            Class type = list.getClass();
            Log3.append(sb, TypeSystemFactory.TYPE_SYSTEM.nameOf(type));
            return null;
        }
    }

    /**
     * Returns the ClassifiedType's type when RouteBuilder knows one. Otherwise it casts owner to
     * TypeSource, which throws ClassCastException for other node kinds.
     */
    public TypeSource unwrapAbbreviation(TypeNode owner) {
        ClassifiedType helper = RouteBuilder.getNodeOf(owner);
        if (helper != null) {
            AnnotatedType node = helper.type;
            if (node != null) return node;
        }
        return (TypeSource) owner;
    }

    @Override
    public int getDepth(TypeEntry type) {
        return RouteBuilder.depthOf(type);
    }

    @Override
    public Collection getSupertypes(TypeNode node) {
        return RouteBuilder.collectSuper(this, node);
    }

    @Override
    public boolean isDirty(TypeBase type) {
        type.getClass();
        return (type instanceof NullableType);
    }

    @Override
    public AnnotatedValue createMaterial(TypeSource type, TypeSource type1) {
        return RouteBuilder.createMaterialFor(this, type, type1);
    }

    @Override
    public AnnotatedType createPaint(ValueType source) {
        return RouteBuilder.asAnnotated(source);
    }

    /**
     * Recurses to the topmost View ancestor first, so each parent's offsets reach targetMatrix
     * before the child's. Each level maps the negated scroll offset and then a translation: the
     * child's left and top, or the window location at the top. For example, a root at window (0,
     * 100) with a child at left 10 and top 20, and no scroll, adds up to an offset of (10, 120). A
     * non-identity view matrix is applied last.
     */
    public void applyViewTransform(View view, float[] targetMatrix) {
        // first and second are scratch buffers shared by every call on this instance, so
        // concurrent calls overwrite each other's intermediate values.
        float[] matrix = (float[]) this.first;
        ViewParent parent = view.getParent();
        if (parent instanceof View) {
            View parentView = (View) parent;
            this.applyViewTransform(parentView, targetMatrix);
            MatrixOps.reset(matrix);
            MatrixOps.translate(matrix, -view.getScrollX(), -view.getScrollY());
            ResultPublisher.mapPoints(targetMatrix, matrix);
            MatrixOps.reset(matrix);
            MatrixOps.translate(matrix, view.getLeft(), view.getTop());
            ResultPublisher.mapPoints(targetMatrix, matrix);
        } else {
            int[] location = (int[]) this.second;
            view.getLocationInWindow(location);
            MatrixOps.reset(matrix);
            MatrixOps.translate(matrix, -view.getScrollX(), -view.getScrollY());
            ResultPublisher.mapPoints(targetMatrix, matrix);
            MatrixOps.reset(matrix);
            MatrixOps.translate(matrix, location[0], location[1]);
            ResultPublisher.mapPoints(targetMatrix, matrix);
        }
        Matrix viewMatrix = view.getMatrix();
        if (!viewMatrix.isIdentity()) {
            Ripples.multiply(viewMatrix, matrix);
            ResultPublisher.mapPoints(targetMatrix, matrix);
        }
    }

    @Override
    public void computeWindowMatrix(View view, float[] targetMatrix) {
        // Resets targetMatrix first, so the accumulation starts from the identity rather than from
        // a previous result.
        MatrixOps.reset(targetMatrix);
        this.applyViewTransform(view, targetMatrix);
    }

    @Override
    public Canvas getCanvas() {
        throw new UnsupportedOperationException("Not supported");
    }

    @Override
    public ValueSpec createKey(TypeSource paint) {
        return RouteBuilder.buildKey(this, paint);
    }

    @Override
    public TypeArg getSlotAt(TypeBase type, int position) {
        return RouteBuilder.getArgAt(type, position);
    }

    @Override
    public boolean isLocked(TypeNode type) {
        return RouteBuilder.isLockedEntry(RouteBuilder.toEntry(type));
    }

    @Override
    public boolean isEmpty(TypeBase type) {
        return RouteBuilder.isEmptyType(type);
    }

    @Override
    public TypeNode findNode(TypeBase arg) {
        return RouteBuilder.asAnnotated(arg);
    }

    @Override
    public boolean isConvertible(ValueSpec other) {
        return other instanceof ErrorSpec;
    }

    @Override
    public boolean isValid(TypeBase type) {
        type.getClass();
        return RouteBuilder.isValidState(getOwner(type)) != RouteBuilder.isValidState(resolve(type));
    }

    @Override
    public TypeArgument toSpec(ValueSpec spec) {
        return RouteBuilder.toSpecOf(spec);
    }

    @Override
    public boolean isReachable(TypeEntry type) {
        return RouteBuilder.isReachableEntry(type);
    }

    @Override
    public ConvertedArg convert(TypeConverter converter) {
        return RouteBuilder.convertMapping(converter);
    }

    @Override
    public boolean applySpanStyle(CharSequence text, int start, int end, SpanStyle style) {
        // A style with flag bit 4 set is skipped but still reported as applied.
        int flags = style.flags;
        if ((flags & 4) > 0)
            return true;
        // The holder is created once, around the first text seen. An existing Spannable is wrapped
        // as it is; other text is copied into a SpannableString. Later calls add spans to that
        // first text, whatever text they pass.
        if ((SpannableHolder) first == null) {
            CharSequence source = text;
            Spannable value = source instanceof Spannable ? (Spannable) source : new SpannableString(source);
            first = new SpannableHolder(value);
        }
        ((KindDispatcher) second).getClass();
        RasterizedGlyphSpan span = new RasterizedGlyphSpan(style);
        ((SpannableHolder) first).setSpan(span, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return true;
    }

    @Override
    public TypeBase toType(ValueSpec arg) {
        return (RouteBuilder.originOf(arg));
    }

    @Override
    public SpecStatus statusOf(ValueSpec spec) {
        return RouteBuilder.statusOfSpec(spec);
    }

    @Override
    public Collection toList(TypeEntry leaf) {
        return RouteBuilder.leafToList(leaf);
    }

    @Override
    public boolean isOpen(TypeEntry attached) {
        return RouteBuilder.isOpenEntry(attached);
    }

    @Override
    public boolean isSameNode(TypeNode node1, TypeNode node2) {
        return RouteBuilder.isSameNodeOf(node1, node2);
    }

    @Override
    public boolean isSibling(TypeEntry entry1, TypeEntry entry2) {
        entry1.getClass();
        entry2.getClass();
        if (entry1 instanceof TypeLeaf) {
            if (entry2 instanceof TypeLeaf) {
                if (!RouteBuilder.isSameEntry(entry1, entry2)) {
                    TypeLeaf callbackHandle1 = (TypeLeaf) entry1;
                    TypeLeaf callbackHandle2 = (TypeLeaf) entry2;
                    Map<TypeLeaf, TypeLeaf> map = (Map<TypeLeaf, TypeLeaf>) this.first;
                    EqualityChecker checker = (EqualityChecker) this.second;
                    if (!checker.matches(callbackHandle1, callbackHandle2)) {
                        if (map != null) {
                            TypeLeaf mapped1 = map.get(callbackHandle1);
                            TypeLeaf mapped2 = map.get(callbackHandle2);
                            if (mapped1 != null && mapped1.equals(callbackHandle2)
                                    || mapped2 != null && mapped2.equals(callbackHandle1)) {
                                return true;
                            }
                        }
                        return false;
                    }
                }
                return true;
            }
            Logger3.fail("Failed requirement.");
            return false;
        }

        Logger3.fail("Failed requirement.");
        return false;
    }

    @Override
    public ScopeMarker getScope(TypeBase type) {
        return RouteBuilder.getTypeNode(type);
    }

    @Override
    public TypeEntry getNode(TypeBase type) {
        type.getClass();
        TypeNode node = RouteBuilder.asAnnotated(type);
        if (node == null) {
            node = getOwner(type);
        }
        return RouteBuilder.toEntry(node);
    }

    @Override
    public void flush(TypeBase type) {
        // Only null-checks the type and calls getTypeNode; the result is discarded.
        type.getClass();
        RouteBuilder.getTypeNode(type);
    }

    @Override
    public TypeNode getRoot(TypeNode type) {
        return RouteBuilder.getRootOf(type);
    }

    @Override
    public TypeNode getOwner(TypeBase type) {
        type.getClass();
        AbbreviatedType resolved = RouteBuilder.getTypeNode(type);
        if (resolved != null) {
            AnnotatedType typeNode = RouteBuilder.resolveSpec(resolved);
            if (typeNode != null)
                return typeNode;
        }
        AnnotatedType result = RouteBuilder.asAnnotated(type);
        result.getClass();
        return result;
    }

    @Override
    public boolean isInner(TypeBase arg) {
        return RouteBuilder.isValidState(arg);
    }

    @Override
    public boolean canLink(TypeConverter converter, TypeEntry entry) {
        return RouteBuilder.canLinkTo(converter, entry);
    }

    @Override
    public boolean isEmptyNode(TypeEntry arg) {
        return RouteBuilder.isEmptyNodeOf(arg);
    }

    @Override
    public boolean isSelfHost(TypeEntry linked) {
        return RouteBuilder.isVisibleEntry(linked);
    }

    public boolean hasFlag(long id) {
        // second holds another pair whose first slot is the pointer-event list.
        List<PointerInputEventData> pointerInputEventDataList = (List<PointerInputEventData>) ((HolderTwo) this.second).first;

        PointerInputEventData match = null;
        // Linear search that stops at the first event whose id matches according to IdMatcher. Its
        // activeHover is the answer, and no match gives false.
        for (int i = 0, size = pointerInputEventDataList.size(); i < size; i++) {
            PointerInputEventData pointer = pointerInputEventDataList.get(i);
            if (IdMatcher.matches(pointer.eventId, id)) {
                match = pointer;
                break;
            }
        }

        if (match != null) {
            return match.activeHover;
        }
        return false;
    }

    /**
     * The flag is ignored and both slots stay null; EMPTY uses this constructor with kind 0.
     */
    public TypeContext(int kind, boolean flag) {
        this.kind = kind;
    }

    public TypeContext(BaseListAdapter adapter, KeyedStreamSource source) {
        this.kind = 3;
        // The arguments are stored crosswise: the adapter goes to second and the source to first.
        this.second = adapter;
        this.first = source;
    }

    public TypeContext(String name, Set values) {
        this.kind = 6;
        name.getClass();
        this.first = name;
        this.second = values;
    }

    public TypeContext(DensityProvider cameraInfo) {
        this.kind = 8;
        // Both slots wrap the same provider; getFirst, getSecond and toString read them.
        this.first = new PrimitiveValueField(cameraInfo, 4, 0);
        this.second = new PrimitiveValueField(cameraInfo, 8, 0);
    }

    public TypeContext(float[] matrix) {
        this.kind = 4;
        this.first = matrix;
        // Two-element buffer filled by getLocationInWindow in applyViewTransform.
        this.second = new int[2];
    }

    public TypeContext(ActionTask2 task) {
        this.kind = 13;
        this.first = task;
        // The flag starts at 0, so the first cancel runs the task.
        this.second = new AtomicFlag(0);
    }

    public TypeContext(ProcessorState processorState, ScannerState scannerState, BuiltInsPathResolver pathResolver) {
        // Annotation-reading role: the resolver in first supplies extension keys, and the factory
        // in second decodes entries.
        this.kind = 2;
        processorState.getClass();
        pathResolver.getClass();
        this.first = pathResolver;
        this.second = new InstructionFactory(processorState, scannerState);
    }

    /**
     * General constructor with no checks; copyWith and DEFAULT use it.
     */
    public TypeContext(int kind, Object val1, Object val2) {
        this.kind = kind;
        this.first = val1;
        this.second = val2;
    }

    public static final TypeContext EMPTY = new TypeContext(0, false);
    public static final TypeContext DEFAULT = new TypeContext(1, null, null);

    public TypeContext(int kind) {
        // Kind 18 starts from the root class name and an empty insertion-ordered bound set. Kind
        // 17 sets only second, to Uninitialized, leaving first null. Any other kind gets two empty
        // insertion-ordered maps.
        switch (kind) {
            case 18:
                this.first = ClassNameRef.ROOT;
                this.second = new LinkedHashSet();
                this.kind = kind;
                break;

            case 17:
                this.second = InitState.Uninitialized;
                this.kind = kind;
                break;

            default:
                this.first = new LinkedHashMap<>();
                this.second = new LinkedHashMap<>();
                this.kind = kind;
                break;
        }
    }

    public StateMachine createDefaultState() {
        // Passes this instance, together with the default routers and no policies, into a new
        // StateMachine with all three flags set.
        Policies policies = Policies.NONE;
        Routers routers = Routers.DEFAULT;
        return new StateMachine(true, true, true, this, routers, policies);
    }

    @Override
    public boolean supports(ValueSpec spec) {
        return RouteBuilder.supportsSpec(spec);
    }

    @Override
    public TypeArg getChild(TypeNode parent, int index) {
        // The index must lie in [0, count): with two arguments, index 2 or -1 gives null instead
        // of reaching getArgAt.
        if (index >= 0 && index < RouteBuilder.countOf(parent)) {
            return RouteBuilder.getArgAt(parent, index);
        } else {
            return null;
        }
    }

    @Override
    public boolean isHidden(TypeBase type) {
        // Like isPinned, but a type with no annotated view gives false instead of being looked up.
        type.getClass();
        AnnotatedType value = RouteBuilder.asAnnotated(type);
        return ((value != null ? RouteBuilder.getNodeOf(value) : null)) != null;
    }

    @Override
    public boolean isAttached(TypeEntry node) {
        // Same test as isLocked, but applied directly to an entry without converting a node first.
        return RouteBuilder.isLockedEntry(node);
    }

    @Override
    public ValueSpec createKeyFor(TypeNode node) {
        return RouteBuilder.buildKey(this, unwrapAbbreviation(node));
    }

    public AutofillId getAutofillIdFor(long virtualChildId) {
        // Only on API level Q and above, with the session in first and the host View in second;
        // older platforms get null.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
            return ContentCaptureCompat.newAutofillId((ContentCaptureSession)this.first, ((View)this.second).getAutofillId(), virtualChildId);
        else
            return null;
    }

    @Override
    public ValueHolder4 getFirst() {
        return (PrimitiveValueField)this.first;
    }

    @Override
    public TypeNode configNodeOf(ScopeMarker marker) {
        return RouteBuilder.resolveConfig(marker);
    }

    @Override
    public TypeNode specNodeOf(ScopeMarker marker) {
        return RouteBuilder.resolveSpec(marker);
    }

    @Override
    public ValueHolder4 getSecond() {
        return (PrimitiveValueField)this.second;
    }
}
