/*
 * A single wrapper type whose int kind, fixed at construction, decides what the public payload
 * holds, and each method casts payload to the type it needs. The methods fall into unrelated
 * groups: resource format entries (kinds 6 and 7), declaration rendering through a
 * DescriptorRenderer payload, byte output, a character trie lookup, request headers, canvas and
 * layout geometry, reflective instance creation and lock forwarding. Nothing is shared between
 * instances except the static BRADFORD constant. The constructor or factory picks the kind, and
 * later calls must match it, because calling a method meant for another kind fails with a
 * ClassCastException on the payload cast.
 */
package unnamed;

import android.content.Context;
import android.os.Handler;

import com.reandroid.arsc.chunk.PackageBlock;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Many interface methods on the Renderer side only null-check an argument and return this, so a
 * chain of with... or as... calls always ends on this same instance with its payload unchanged.
 */
public class TaggedWrapper
        implements
                Visitor,
                ValueSink,
                Presenter,
                Printer,
                NamedTyped,
                Formatter2,
                Transformer2,
                Finalizer,
                Renderer {

    /**
     * Shared kind 0 instance that wraps a nine-element float array, and toString reports it as
     * "Bradford". It is built by the (int, Object) constructor, so the switch in the int
     * constructor never runs for it.
     */
    public static final TaggedWrapper BRADFORD = new TaggedWrapper(0,
            new float[]{0.8951F, -0.7502F, 0.0389F, 0.2664F, 1.7135F, -0.0685F, -0.1614F, 0.0367F, 1.0296F});

    // Selects what payload holds and how the members below treat it.
    public final int kind;
    /**
     * Public and not final, so callers may swap it after construction while kind stays fixed.
     * Every accessor below relies on payload matching the kind it was built for.
     */
    public Object payload;

    /**
     * Keeps the application context from the given context instead of the context itself, under
     * kind 28. A null context throws NullPointerException before any field is set.
     */
    public TaggedWrapper(Context context) {
        super();
        this.payload = context.getApplicationContext();
        this.kind = 28;
    }

    /**
     * Chooses a fresh payload from the kind: 13 gets a ByteArrayOutputStream for the write
     * methods, 15 an ArrayDeque, 16 a TaskWorker, 23 a DepthSortedSet for addNode and removeNode.
     * Every other value, 0 included, gets an AtomicReference that starts at null.
     */
    public TaggedWrapper(int i) {
        this.kind = i;
        switch (i) {
            case 13:
                this.payload = new ByteArrayOutputStream();
                break;
            case 15:
                this.payload = new ArrayDeque();
                break;
            case 16:
                TimeUnit.MINUTES.getClass();
                this.payload = new TaskWorker(TaskRunner2.DEFAULT);
                break;
            case 23:
                this.payload = new DepthSortedSet(NodeUtil.DEFAULT);
                break;
            default:
                this.payload = new AtomicReference(null);
                break;
        }
    }

    /**
     * The boolean only picks this overload; payload stays null until someone assigns it.
     */
    public TaggedWrapper(int i, boolean z) {
        this.kind = i;
    }

    /**
     * General constructor that stores any payload as is, with no check that it fits the kind.
     */
    public TaggedWrapper(int i, Object obj) {
        this.kind = i;
        this.payload = obj;
    }

    /**
     * Marks the instruction HIDDEN before wrapping it, so the instruction's state changes as a
     * side effect of building the wrapper. Kind 12 is what toString and getEndPoint expect.
     */
    public TaggedWrapper(IfInstruction instruction) {
        this.kind = 12;
        instruction.setState(Change.HIDDEN);
        this.payload = instruction;
    }

    /**
     * The map argument is ignored; only the pair is kept, under kind 4.
     */
    public TaggedWrapper(Pair3 pair3, Map map) {
        this.kind = 4;
        this.payload = pair3;
    }

    /**
     * Returns null for a null group, for a group with no entries and for a group where no entry
     * has type FORMATS. Otherwise each entry becomes a kind 7 wrapper in original order and the
     * array is wrapped as kind 6. For example, entries of types [X, FORMATS, Y] give a kind 6
     * wrapper over three kind 7 wrappers, while [X, Y] gives null.
     */
    public static TaggedWrapper fromFormatGroup(FormatGroup formatGroup) {
        TaggedWrapper[] formatEntries = null;
        if (formatGroup == null) {
            return null;
        }
        int count = formatGroup.entries.size();
        if (count != 0) {
            NodeList entries = formatGroup.entries;
            if (entries != null) {
                int size = entries.size();
                formatEntries = new TaggedWrapper[size];
                TaggedWrapper formatWrapper = null;
                for (int i = 0; i < size; i++) {
                    EntryNode entry = (EntryNode) entries.items[i];
                    // Every entry is wrapped, not just the FORMATS one, so toString can list all
                    // children later.
                    TaggedWrapper wrapper = new TaggedWrapper(7, entry);
                    formatEntries[i] = wrapper;
                    if (formatWrapper == null) {
                        if (EntryType.FORMATS == entry.getType()) {
                            formatWrapper = wrapper;
                        }
                    }
                }
                // The array is dropped when no FORMATS entry was found, which is why every kind 6
                // array built here is non-empty and holds at least one FORMATS child.
                if (formatWrapper == null) {
                    formatEntries = null;
                }
            }
            if (formatEntries != null) {
                return new TaggedWrapper(6, formatEntries);
            }
        }
        return null;
    }

    /**
     * Applies defaults picked by bits of i3: bit 2 resets the start to 0, bit 4 sets the end to
     * s.length(), and bit 8 turns off the lowercase fallback. For example, i3 = 6 searches the
     * whole string with the fallback on, and i3 = 14 does the same with it off.
     */
    public static List findWords(TaggedWrapper owner, CharSequence s, int i, int i2, Continuation3 continuation3, int i3) {
        if ((i3 & 2) != 0) {
            i = 0;
        }
        if ((i3 & 4) != 0) {
            i2 = s.length();
        }
        // The flag passed on is true when bit 8 is clear, which lets searchCharTree retry a
        // missing child with the lowercase character.
        return owner.searchCharTree(s, i, i2, (i3 & 8) == 0, continuation3);
    }

    @Override
    public void accept(Object obj) {
        Emitter2 emitter = (Emitter2) obj;
    }

    @Override
    public TypeInfo2 build() {
        return (PlainType) this.payload;
    }

    /**
     * Kind 17 allocates through InstanceAllocator without calling a constructor; every other kind
     * calls the no-args Constructor. Allocation failures and InstantiationException propagate.
     * Constructor and access failures are logged and give null.
     */
    @Override
    public Object createInstance() {
        switch (this.kind) {
            case 17:
                Class cls = (Class) this.payload;
                try {
                    return InstanceAllocator.INSTANCE.allocate(cls);
                }
                catch (Exception e4) {
                    throw new RuntimeException(HashUtil.format("Unable to create instance of ", cls, ". Registering an InstanceCreator or a TypeAdapter for this type, or adding a no-args constructor may fix this problem."), e4);
                }
            default:
                Constructor constructor = (Constructor) this.payload;
                try {
                    // A null argument array is accepted for a zero-parameter constructor and is
                    // treated like an empty one.
                    return constructor.newInstance(null);
                }
                catch (InstantiationException e) {
                    throw new RuntimeException("Failed to invoke constructor '" + ReflectionUtil.describe(constructor) + "' with no args", e);
                }
                catch (InvocationTargetException e2) {
                    // The cause is the exception thrown by the constructor body itself, so that is
                    // what gets logged, not the reflective wrapper.
                    Throwable targetException = e2.getCause();
                    Logger3.error("Failed to invoke constructor '" + ReflectionUtil.describe(constructor) + "' with no args", targetException);
                    return null;
                }
                catch (IllegalAccessException e3) {
                    ColorConverter accessor = ReflectionUtil.accessor;
                    Logger3.error("Unexpected IllegalAccessException occurred (Gson 2.11.0). Certain ReflectionAccessFilter features require Java >= 9 to work correctly. If you are not using ReflectionAccessFilter, report this to the Gson maintainers.", e3);
                    return null;
                }
        }
    }

    /**
     * Only works on a kind 6 wrapper. It is true when the chosen child is a FORMATS entry and
     * every bit of Flag.FLAG's mask is set in its flags. For example, mask 0b0110 with flags
     * 0b0111 gives true, and with 0b0101 gives false.
     */
    public boolean hasFlag() {
        int flagDef;
        TaggedWrapper childEntry = findFormatChild();
        // findFormatChild falls back to the first child when none has type FORMATS, so this check
        // keeps that fallback from being read as a format entry.
        if (!childEntry.isFormat()) {
            return false;
        }
        Flag flag = Flag.FLAG;
        EntryNode entryNode = (EntryNode) childEntry.payload;
        int flags = entryNode.getFlags();
        flagDef = flag.mask;
        return (flags & flagDef) == flagDef;
    }

    @Override
    public String getDescription() {
        return null;
    }

    /**
     * Scans the kind 6 array in order and returns the first child whose entry type is FORMATS. If
     * none matches it returns the first child, so the array must not be empty. Arrays from
     * fromFormatGroup always contain a FORMATS child.
     */
    public TaggedWrapper findFormatChild() {
        TaggedWrapper result;
        EntryType entryType = EntryType.FORMATS;
        TaggedWrapper[] entries = (TaggedWrapper[]) this.payload;
        int length = entries.length;
        int i = 0;
        while (true) {
            result = null;
            if (i >= length) {
                break;
            }
            TaggedWrapper entry = entries[i];
            EntryNode node = (EntryNode) entry.payload;
            if (entryType == node.getType()) {
                result = entry;
                break;
            }
            else {
                i++;
            }
        }
        if (result == null) {
            result = entries[0];
        }
        return result;
    }

    /**
     * Reads the instruction's operand at index 1. toString for kind 12 prints it as the right-hand
     * side after operand 0 and the condition.
     */
    public ResourceItem getEndPoint() {
        return ((IfInstruction) this.payload).operand(1);
    }

    /**
     * Looks the name up in the request's header map. A missing name is replaced by the shared
     * empty list before the first element is taken, so the lookup never passes null to
     * ListUtil.first.
     */
    public String getHeaderValue(String name) {
        BaseTask headers = ((Request) this.payload).headers;
        headers.getClass();
        List values = (List) ((Map) headers.map).get(name);
        if (values == null) {
            values = EmptyList.EMPTY;
        }
        return (String) ListUtil.first(values);
    }

    @Override
    public String getName() {
        return "this";
    }

    @Override
    public String getType() {
        // Follows payload through the holder's inner value to a MethodDef and returns its
        // declaration's type, so each link must already be set.
        return ((MethodDef) ((ExpressionHolder) this.payload).inner.value).declaration.getType();
    }

    /**
     * Runs the InitTask on a private pool with no core threads and at most one worker, fed by an
     * unbounded queue. Tasks therefore run one at a time, and an idle worker ends after 15
     * seconds. The executor is handed to the task along with this and the callback.
     */
    @Override
    public void initialize(LoaderCallback callback) {
        NamedThreadFactory factory = new NamedThreadFactory("EmojiCompatInitializer");
        LinkedBlockingDeque<Runnable> queue = new LinkedBlockingDeque<>();
        TimeUnit timeUnit = TimeUnit.SECONDS;
        boolean allowsTimeout = true;
        int minPoolSize = 0;
        // With a core size of 0, execute still starts a worker whenever none is running, so the
        // single task is not left sitting in the queue.
        ThreadPoolExecutor executor = new ThreadPoolExecutor(minPoolSize, 1, 15L, timeUnit, queue, factory);
        executor.allowCoreThreadTimeOut(allowsTimeout);
        executor.execute(new InitTask(this, callback, executor, 1));
    }

    /**
     * Assumes a kind 7 payload, and compares by identity against the FORMATS constant.
     */
    public boolean isFormat() {
        EntryNode entryNode = (EntryNode) this.payload;
        return entryNode.getType() == EntryType.FORMATS;
    }

    /**
     * Writes the annotations for the target inline into the StringBuilder passed as obj. Like
     * every render method here it returns Unit2.INSTANCE, not the text, because the output goes
     * into the builder.
     */
    @Override
    public Object renderAnnotation(AnnotationTarget target, Object obj) {
        StringBuilder builder = (StringBuilder) obj;
        ((DescriptorRenderer) this.payload).renderAnnotationsInline(target, builder, true);
        return Unit2.INSTANCE;
    }

    /**
     * Builds a class-like header in the builder in this order: annotations, prefix, visibility,
     * modality, attribute keywords, the kind keyword, the name, then type parameters, primary
     * constructor, supertypes and constraints. In short mode the whole modifier block and the kind
     * keyword are skipped, and only the name section onward is written.
     */
    @Override
    public Object renderClassifier(MethodContext methodContext, Object obj) {
        StringBuilder builder = (StringBuilder) obj;
        DescriptorRenderer renderer = (DescriptorRenderer) this.payload;
        RenderOptions options = renderer.options;
        ClassKind kind = methodContext.getKind();
        ClassKind classKind = ClassKind.ENUM_ENTRY;
        // Enum entries skip visibility here and skip the whole tail after the name, that is type
        // parameters, constructor, supertypes and constraints.
        boolean enumClass = kind == classKind;
        if (!renderer.isShort()) {
            List annotations = methodContext.getAnnotations();
            annotations.getClass();
            renderer.renderAnnotations(builder, annotations);
            renderer.renderPrefix(builder, methodContext, null);
            if (!enumClass) {
                Visibility visibility = methodContext.getVisibility();
                visibility.getClass();
                renderer.renderVisibility(visibility, builder);
            }

            // Modality is left out for abstract interfaces and for final interface-like kinds,
            // since those match what the kind already implies. Every other combination writes it.
            if (!(methodContext.getKind() == ClassKind.INTERFACE && methodContext.getModality() == Modality.ABSTRACT)) {
                if (!(methodContext.getKind().isInterfaceLike() && methodContext.getModality() == Modality.FINAL)) {
                    Modality modality = methodContext.getModality();
                    modality.getClass();
                    renderer.renderModality(modality, builder, DescriptorRenderer.modalityOf(methodContext));
                }
            }

            renderer.renderAttributes(methodContext, builder);
            // Each keyword goes out only when the renderer's modifier set enables it and the
            // descriptor has the matching property, for example "data" only for data classes when
            // DATA is enabled.
            renderer.renderKeyword(builder, renderer.getModifiers().contains(RenderModifier.INNER) && methodContext.isInner(), "inner");
            renderer.renderKeyword(builder, renderer.getModifiers().contains(RenderModifier.DATA) && methodContext.isData(), "data");
            renderer.renderKeyword(builder, renderer.getModifiers().contains(RenderModifier.INLINE) && methodContext.isInline(), "inline");
            renderer.renderKeyword(builder, renderer.getModifiers().contains(RenderModifier.VALUE) && methodContext.isValueClass(), "value");
            renderer.renderKeyword(builder, renderer.getModifiers().contains(RenderModifier.FUN) && methodContext.isFunInterface(), "fun");
            // A companion object is written as "companion object" whatever its kind, so the
            // ordinal switch below only runs for other classifiers.
            if (methodContext.isCompanionObject()) {
                builder.append(renderer.highlight("companion object"));
            }
            else {
                // Maps kind ordinals 0 to 5 to their keywords. Any other ordinal calls
                // Logger3.fail and returns null, leaving the builder partly written.
                switch (methodContext.getKind().ordinal()) {
                    case 5:
                        builder.append(renderer.highlight("object"));
                        break;
                    case 4:
                        builder.append(renderer.highlight("annotation class"));
                        break;
                    case 3:
                        builder.append(renderer.highlight("enum entry"));
                        break;
                    case 2:
                        builder.append(renderer.highlight("enum class"));
                        break;
                    case 1:
                        builder.append(renderer.highlight("interface"));
                        break;
                    case 0:
                        builder.append(renderer.highlight("class"));
                        break;
                    default:
                        Logger3.fail();
                        return null;
                }
            }
        }

        // Special names go through fully qualified rendering. In short mode with the companion
        // flag on, "companion object" is written here because the long-mode keyword above was
        // skipped, then "of " and the owner's name follow when an owner exists.
        if (DescriptorUtils.isSpecialName(methodContext)) {
            if (((Boolean) options.companionFlag.value).booleanValue()) {
                if (renderer.isShort()) {
                    builder.append("companion object");
                }
                DescriptorRenderer.renderSpace(builder);
                ReferenceKey owner = methodContext.getCompanionOwner();
                if (owner != null) {
                    builder.append("of ");
                    Location fqName = owner.getName();
                    fqName.getClass();
                    builder.append(renderer.renderFqName(fqName, false));
                }
            }

            // The root special name is left out unless debug mode is on, so a root classifier gets
            // no name text at all.
            if (renderer.isDebugMode() || !ObjectsEquality.areEqual(methodContext.getName(), SpecialNames.ROOT)) {
                if (!renderer.isShort()) {
                    DescriptorRenderer.renderSpace(builder);
                }
                Location name = methodContext.getName();
                name.getClass();
                builder.append(renderer.renderFqName(name, true));
            }
        }
        else {
            if (!renderer.isShort()) {
                DescriptorRenderer.renderSpace(builder);
            }
            renderer.renderClassifierName(methodContext, builder, true);
        }

        // Type parameters, where clause, constructor, supertypes and constraints are only rendered
        // for non-enum-entry kinds, and all use the same typeParameters list.
        if (!enumClass) {
            List typeParameters = methodContext.getTypeParameters();
            typeParameters.getClass();
            renderer.renderTypeParameters(builder, typeParameters, false);
            renderer.renderWhereClause(methodContext, builder);
            // Interface-like kinds never show a primary constructor. For others it appears only
            // when the option is on and a primary constructor exists, as "
            // [prefix][visibility]constructor(params)".
            if (!methodContext.getKind().isInterfaceLike() && ((Boolean) options.constructorFlag.value).booleanValue()) {
                RangeInstruction primaryConstructor = methodContext.getPrimaryConstructor();
                if (primaryConstructor != null) {
                    builder.append(" ");
                    renderer.renderPrefix(builder, primaryConstructor, null);
                    Visibility visibility = primaryConstructor.getVisibility();
                    visibility.getClass();
                    renderer.renderVisibility(visibility, builder);
                    builder.append(renderer.highlight("constructor"));
                    List valueParameters = primaryConstructor.getValueParameters();
                    valueParameters.getClass();
                    renderer.renderValueParameters(builder, valueParameters, primaryConstructor.hasSynthesizedParameters());
                }
            }

            // Supertypes are written only when the supertype option is off and the default type is
            // not Nothing.
            if (!((Boolean) options.supertypeFlag.value).booleanValue() && !TypeUtils.isNothingType(methodContext.getDefaultType())) {
                Collection collection = methodContext.getSupertypes().getTypes();
                collection.getClass();
                // A list holding only Any is skipped. For example, [Any] writes nothing, while
                // [Any, Foo] writes " : Any, Foo" through TypeRenderer.
                if (!collection.isEmpty() && (collection.size() != 1 || !TypeUtils.isAnyType((ValueType) collection.iterator().next()))) {
                    DescriptorRenderer.renderSpace(builder);
                    builder.append(": ");
                    ListUtil.joinTo$default((Iterable) collection, builder, ", ", null, null, new TypeRenderer(renderer, 1), 60);
                }
            }

            renderer.renderConstraints(builder, typeParameters);
        }

        return Unit2.INSTANCE;
    }

    /**
     * Renders a constructor into the builder: prefix, visibility, owner, an optional "constructor"
     * keyword, the optional class name with type parameters, value parameters, an optional
     * delegation call and constraints. The local named dataClass holds the instruction's primary
     * flag.
     */
    @Override
    public Object renderConstructor(RangeInstruction rangeInstruction, Object obj) {
        boolean dataClass = rangeInstruction.primary;
        StringBuilder builder = (StringBuilder) obj;
        DescriptorRenderer renderer = (DescriptorRenderer) this.payload;
        renderer.renderPrefix(builder, rangeInstruction, null);
        RenderOptions options = renderer.options;
        int visibilityRendered = 0;
        // Visibility is attempted when includeVisibility is on or when the constructed class is
        // not sealed. renderVisibility's boolean result records whether anything was actually
        // written.
        if (((Boolean) options.includeVisibility.value).booleanValue() || rangeInstruction.getConstructedClass().getModality() != Modality.SEALED) {
            Visibility visibility = rangeInstruction.getVisibility();
            visibility.getClass();
            visibilityRendered = renderer.renderVisibility(visibility, builder) ? 1 : 0;
        }

        renderer.renderOwner(rangeInstruction, builder);
        // The keyword appears when the option asks for it, when the constructor is not primary, or
        // when visibility text was written. A primary constructor with no visibility written and
        // the option off gets no keyword.
        int showConstructorKeyword = (((Boolean) options.showConstructorKeyword.value).booleanValue() || !dataClass || visibilityRendered != 0) ? 1 : 0;
        if (showConstructorKeyword != 0) {
            builder.append(renderer.highlight("constructor"));
        }

        MethodContext classifier = rangeInstruction.getContainingClass();
        classifier.getClass();
        if (((Boolean) options.typeParameterBlock.value).booleanValue()) {
            if (showConstructorKeyword != 0) {
                builder.append(" ");
            }
            renderer.renderClassifierName(classifier, builder, true);
            renderer.renderTypeParameters(builder, rangeInstruction.getTypeParameters(), false);
        }

        List valueParameters = rangeInstruction.getValueParameters();
        valueParameters.getClass();
        renderer.renderValueParameters(builder, valueParameters, rangeInstruction.hasSynthesizedParameters());
        // Only non-primary constructors get a delegation suffix, built from the class's primary
        // constructor parameters that have no default value and are not varargs. For example,
        // primary parameters (a, b = 1, vararg c) give " : this(a)". If none qualify, nothing is
        // added.
        if (((Boolean) options.showDefaultArguments.value).booleanValue() && !dataClass) {
            ConstructorRef primaryConstructor = classifier.getPrimaryConstructor();
            if (primaryConstructor != null) {
                Iterable primaryParameters = primaryConstructor.getValueParameters();
                primaryParameters.getClass();

                Collection copy = new ArrayList();
                for (Object element : primaryParameters) {
                    ValueParameter parameter = (ValueParameter) element;
                    if (!parameter.hasDefaultValue() && parameter.varargType == null) {
                        copy.add(element);
                    }
                }

                if (!copy.isEmpty()) {
                    builder.append(" : ");
                    builder.append(renderer.highlight("this"));
                    String paramsFormatted = ListUtil.joinToString$default(copy, ", ", "(", ")", ModelKind.PARAMETER_FORMATTER, 24);
                    builder.append(paramsFormatted);
                }
            }
        }

        if (((Boolean) options.typeParameterBlock.value).booleanValue()) {
            renderer.renderConstraints(builder, rangeInstruction.getTypeParameters());
        }

        return Unit2.INSTANCE;
    }

    /**
     * Delegates to renderFunctionBody, which holds the full function layout shared with accessor
     * rendering.
     */
    @Override
    public Object renderFunction(TypeInfo2 function, Object obj) {
        renderFunctionBody(function, (StringBuilder) obj);
        return Unit2.INSTANCE;
    }

    /**
     * Getter rendering follows the renderer's property accessor mode; see renderAccessor.
     */
    @Override
    public Object renderGetter(PropertyGetter getter, Object obj) {
        renderAccessor(getter, (StringBuilder) obj, "getter");
        return Unit2.INSTANCE;
    }

    /**
     * Appends only the element's name, with no escaping or highlighting.
     */
    @Override
    public Object renderName(NamedElement namedElement, Object obj) {
        ((StringBuilder) obj).append(namedElement.getName());
        return Unit2.INSTANCE;
    }

    /**
     * Writes the highlighted "package" keyword, then the escaped last segment of the package id.
     * In debug mode it adds the container after " in context of ".
     */
    @Override
    public Object renderPackageDirective(PackageDirective directive, Object obj) {
        StringBuilder builder = (StringBuilder) obj;
        DescriptorRenderer renderer = (DescriptorRenderer) this.payload;
        renderer.getClass();
        Node2 itemSource = directive.node;
        builder.append(renderer.highlight("package"));
        PackageId id = itemSource.id;
        id.getClass();
        String renderedName = renderer.escape(Arrays2.lastSegment(PackageId.of(id)));
        // An empty rendered name writes nothing, so no trailing space follows the keyword.
        if (renderedName.length() > 0) {
            builder.append(" ");
            builder.append(renderedName);
        }
        if (renderer.options.debugMode()) {
            StringBuilder sb = builder.append(" in context of ");
            renderer.renderClassifierName(directive.container, sb, false);
        }
        return Unit2.INSTANCE;
    }

    /**
     * Same layout as the package directive, but with the "package-fragment" keyword and " in "
     * before the container in debug mode.
     */
    @Override
    public Object renderPackageFragment(PackageFragment packageFragment, Object obj) {
        StringBuilder builder = (StringBuilder) obj;
        DescriptorRenderer renderer = (DescriptorRenderer) this.payload;
        renderer.getClass();
        Node2 itemSource = packageFragment.node;
        builder.append(renderer.highlight("package-fragment"));
        PackageId id = itemSource.id;
        id.getClass();
        String renderedName = renderer.escape(Arrays2.lastSegment(PackageId.of(id)));
        if (renderedName.length() > 0) {
            builder.append(" ");
            builder.append(renderedName);
        }
        if (renderer.options.debugMode()) {
            StringBuilder sb = builder.append(" in ");
            renderer.renderClassifierName(packageFragment.getContainer(), sb, false);
        }
        return Unit2.INSTANCE;
    }

    /**
     * Setter rendering follows the same accessor mode switch as getters.
     */
    @Override
    public Object renderSetter(PropertySetter setter, Object obj) {
        renderAccessor(setter, (StringBuilder) obj, "setter");
        return Unit2.INSTANCE;
    }

    /**
     * Writes prefix, visibility, attributes, "typealias", the name, type parameters and where
     * clause, then " = " and the expanded type. There is no short-mode branch here, so short
     * output is not shortened.
     */
    @Override
    public Object renderTypeAliasDecl(TypeAliasDescriptor typeAlias, Object obj) {
        StringBuilder builder = (StringBuilder) obj;
        DescriptorRenderer renderer = (DescriptorRenderer) this.payload;
        renderer.getClass();
        renderer.renderPrefix(builder, typeAlias, null);
        Visibility visibility = typeAlias.visibility;
        visibility.getClass();
        renderer.renderVisibility(visibility, builder);
        renderer.renderAttributes(typeAlias, builder);
        builder.append(renderer.highlight("typealias"));
        builder.append(" ");
        renderer.renderClassifierName(typeAlias, builder, true);
        renderer.renderTypeParameters(builder, typeAlias.getTypeParameters(), false);
        renderer.renderWhereClause(typeAlias, builder);
        builder.append(" = ").append(renderer.renderType(typeAlias.getExpandedType()));
        return Unit2.INSTANCE;
    }

    /**
     * Uses the renderer's static type-parameter routine, the same one accessor mode 0 uses for the
     * property.
     */
    @Override
    public Object renderTypeParameter(TypeParameterDescriptor typeParameterDescriptor, Object obj) {
        StringBuilder builder = (StringBuilder) obj;
        typeParameterDescriptor.getClass();
        DescriptorRenderer.renderTypeParameterStatic((DescriptorRenderer) this.payload, typeParameterDescriptor, builder);
        return Unit2.INSTANCE;
    }

    @Override
    public Object renderTypeSignature(TypeSignature signature, Object obj) {
        StringBuilder builder = (StringBuilder) obj;
        DescriptorRenderer renderer = (DescriptorRenderer) this.payload;
        renderer.renderClassifierName(signature, builder, true);
        return Unit2.INSTANCE;
    }

    /**
     * Delegates with both boolean options set to true, and returns Unit2.INSTANCE after the text
     * has gone into the builder.
     */
    @Override
    public Object renderValueParameter(ValueParameter valueParameter, Object obj) {
        StringBuilder builder = (StringBuilder) obj;
        ((DescriptorRenderer) this.payload).renderValueParameter(valueParameter, true, builder, true);
        return Unit2.INSTANCE;
    }

    /**
     * Requires a kind 23 wrapper. Before adding, it calls throwIllegalState for a node that is not
     * attached, so the set is only meant to hold attached nodes.
     */
    public void addNode(Node node) {
        DepthSortedSet set = (DepthSortedSet) this.payload;
        if (!node.isAttached()) {
            ThrowHelpers.throwIllegalState("DepthSortedSet.add called on an unattached node");
        }
        set.add(node);
    }

    public void finish() {
        ((Session) this.payload).getClass();
    }

    /**
     * Forwards to a ReentrantLock payload. Every lock must be paired with unlock on the same
     * thread, because the lock is reentrant and counts holds.
     */
    @Override
    public void lock() {
        ((ReentrantLock) this.payload).lock();
    }

    /**
     * Same attachment check as addNode. Returns the set's own result, so false means the node was
     * not present.
     */
    public boolean removeNode(Node node) {
        DepthSortedSet set = (DepthSortedSet) this.payload;
        if (!node.isAttached()) {
            ThrowHelpers.throwIllegalState("DepthSortedSet.remove called on an unattached node");
        }
        return set.remove(node);
    }

    /**
     * Returns an already-resolved true signal when the state is 1. Otherwise it registers a
     * listener that completes a pending signal which starts at false, and hands that signal back
     * to the caller.
     */
    public Signal runOnMainThread() {
        DebugFlags flags = DebugFlags.instance();
        if (flags.getState() == 1) {
            return new ResolvedValue(true);
        }
        PendingSignal signal = JsonUtil.signalOf(Boolean.FALSE);
        StateListener listener = new StateListener(signal, this);
        ((ReadWriteLock) flags.lock).writeLock().lock();
        // The state is read again under the write lock because it can change between the unlocked
        // check and taking the lock. Holding the lock makes the check and the enqueue a single
        // step for anyone else using that lock.
        try {
            int state = flags.state;
            // In states 1 and 2 the listener is posted to the handler with the state seen at that
            // moment. Any other state parks it in pending for later delivery.
            if (state == 1 || state == 2) {
                Handler handler = flags.handler;
                int stateNow = flags.state;
                handler.post(new PostTask(Arrays.asList(listener), stateNow, null));
            }
            else {
                flags.pending.add(listener);
            }
        }
        finally {
            ((ReadWriteLock) flags.lock).writeLock().unlock();
        }
        return signal;
    }

    /**
     * Output depends on the kind. Kinds other than 0, 6, 7, 12 and 23 use Object.toString.
     */
    @Override
    public String toString() {
        int kind = this.kind;
        Object obj2 = null;
        int i = 0;
        switch (kind) {
            case 0:
                return "Bradford";
            // Kind 6 starts with a value found through the FORMATS child's resource entry, then ",
            // childes=" with the child count, then one line per child numbered from 1. For
            // example, two children give "...childes=2" followed by a line starting with "    [1]
            // " and one starting with "    [2]  ".
            case 6:
                TaggedWrapper[] childNodes6 = (TaggedWrapper[]) this.payload;
                StringBuilder builder = new StringBuilder();
                TaggedWrapper childNode6 = findFormatChild();
                EntryNode formatEntry = (EntryNode) childNode6.payload;
                ResourceEntry2 resEntry = (ResourceEntry2) formatEntry.findEntry(ResourceEntry2.class);
                // With a resource entry but a negative id or no package block, obj2 stays null and
                // the text "null" is appended. Without a resource entry, nothing is appended
                // before ", childes=".
                if (resEntry != null) {
                    int entryId = resEntry.getEntryId();
                    if (entryId >= 0) {
                        PackageBlock pack = resEntry.getPackageBlock();
                        if (pack != null) {
                            obj2 = (ComparableValue) pack.D.x1(entryId);
                        }
                    }
                    builder.append(obj2);
                }
                builder.append(", childes=").append(childNodes6.length);
                while (i < childNodes6.length) {
                    builder.append("\n    [" + (i + 1) + "]  ").append(childNodes6[i].toString());
                    i++;
                }
                return builder.toString();
            case 7:
                StringBuilder builder2 = new StringBuilder();
                EntryNode entry7 = (EntryNode) this.payload;
                String strEntry;
                String resName = null;
                // The resource name is only tried when the entry type is null. Otherwise, or when
                // no name is found, the resource id is shown in hex with the "r0x" prefix.
                if (entry7.getType() == null) {
                    ResourceName resourceName = entry7.getResourceName();
                    if (resourceName != null) {
                        resName = resourceName.getName();
                    }
                }
                if (resName != null) {
                    strEntry = resName;
                } else {
                    int resId = entry7.getResourceId();
                    strEntry = JsonUtil.toHex(resId, "r0x");
                }
                // The entry's flags follow "=" in binary, with 8 passed as the width argument.
                builder2.append(strEntry).append("=").append(JsonUtil.toBinary(entry7.getFlags(), 8));
                return builder2.toString();
            // Kind 12 prints operand 0, the formatted condition and operand 1, each separated by a
            // single space.
            case 12:
                IfInstruction instruction = (IfInstruction) this.payload;
                ResourceItem src = instruction.operand(0);
                String condition = PathUtils.format(instruction.condition);
                ResourceItem dst = getEndPoint();
                return src + " " + condition + " " + dst;
            case 23:
                return ((DepthSortedSet) this.payload).toString();
            default:
                return super.toString();
        }
    }

    /**
     * Like the other Renderer transforms, this returns the same instance with no new state.
     */
    @Override
    public Renderer identity() {
        return this;
    }

    @Override
    public Renderer snapshot() {
        return this;
    }

    @Override
    public Renderer withBounds(List list) {
        return this;
    }

    /**
     * The getClass call only throws NullPointerException for a null reference; the result is still
     * this.
     */
    @Override
    public Renderer withContext(ReferenceKey ref) {
        ref.getClass();
        return this;
    }

    /**
     * Any non-zero index returns this, while index 0 throws NullPointerException because throw
     * null throws one.
     */
    @Override
    public Renderer withIndex(int index) {
        if (index != 0) {
            return this;
        }
        throw null;
    }

    @Override
    public Renderer withModality(Modality type) {
        return this;
    }

    @Override
    public Renderer withName(Location location) {
        location.getClass();
        return this;
    }

    @Override
    public Renderer withNameOf(NamedElement namedElement) {
        return this;
    }

    @Override
    public Renderer withOrigin(Annotations origin) {
        origin.getClass();
        return this;
    }

    @Override
    public Renderer withType(ValueType type) {
        type.getClass();
        return this;
    }

    @Override
    public Renderer withVisibility(Visibility visibility) {
        visibility.getClass();
        return this;
    }

    /**
     * Releases one hold of the ReentrantLock payload and must follow a matching lock on the same
     * thread.
     */
    @Override
    public void unlock() {
        ((ReentrantLock) this.payload).unlock();
    }

    /**
     * Moves the canvas taken from the Modifiers payload to the given point.
     */
    public void moveTo(float x, float y) {
        ((Modifiers) this.payload).canvas().moveTo(x, y);
    }

    /**
     * Writes a full function: in non-short mode the modifier block, then "fun", type parameters
     * and the signature end. After that it always writes name, value parameters, tail, the
     * optional return type and constraints. options and options2 are the same renderer options
     * object.
     */
    public void renderFunctionBody(TypeInfo2 function, StringBuilder builder) {
        DescriptorRenderer renderer = (DescriptorRenderer) this.payload;
        RenderOptions options = renderer.options;
        RenderOptions options2 = renderer.options;
        if (!renderer.isShort()) {
            // The whole modifier block, from annotations through the debug markers, is written
            // only when showFunctionModifiers is off.
            if (!((Boolean) options2.showFunctionModifiers.value).booleanValue()) {
                List annot = function.getAnnotations();
                annot.getClass();
                renderer.renderAnnotations(builder, annot);
                renderer.renderPrefix(builder, function, null);
                Visibility vis = function.getVisibility();
                vis.getClass();
                renderer.renderVisibility(vis, builder);
                renderer.renderFunctionModifiers(function, builder);
                if (((Boolean) options2.showSuspendModifier.value).booleanValue()) {
                    renderer.renderAttributes(function, builder);
                }

                renderer.renderTailModifiers(function, builder);
                if (((Boolean) options2.showSuspendModifier.value).booleanValue()) {
                    // Each of the two keywords starts from a property of the function and is
                    // cleared when some context receiver has the same property and
                    // showOperatorModifiers is off. The scan stops at the first such receiver.
                    boolean withInfixModifier = false;
                    boolean withOperatorModifier = function.isTypeParameterBound();
                    if (withOperatorModifier) {
                        Collection contextReceivers = function.getContextReceivers();
                        contextReceivers.getClass();
                        Collection collection = contextReceivers;
                        if (!collection.isEmpty()) {
                            Iterator valueClassReceivers = collection.iterator();
                            while (valueClassReceivers.hasNext()) {
                                TypeInfo2 contextReceiver = (TypeInfo2) valueClassReceivers.next();
                                if (contextReceiver.isTypeParameterBound()) {
                                    // Kept only when the option asks for it once any receiver has the flag.
                                    if (!((Boolean) options2.showOperatorModifiers.value).booleanValue()) {
                                        withOperatorModifier = false;
                                    }
                                    break;
                                }
                            }
                        }
                    }
                    if (function.isTypeParameter()) {
                        withInfixModifier = true;
                        Collection collection = function.getContextReceivers();
                        collection.getClass();
                        Collection collection2 = collection;
                        if (!collection2.isEmpty()) {
                            Iterator valueClassReceivers = collection2.iterator();
                            while (valueClassReceivers.hasNext()) {
                                TypeInfo2 typeParameterReceiver = (TypeInfo2) valueClassReceivers.next();
                                if (typeParameterReceiver.isTypeParameter()) {
                                    if (!((Boolean) options2.showOperatorModifiers.value).booleanValue()) {
                                        withInfixModifier = false;
                                    }
                                    break;
                                }
                            }
                        }
                    }

                    // Keywords are written in the fixed order tailrec, suspend, inline, infix,
                    // operator, and renderKeyword is given false for the ones that do not apply.
                    renderer.renderKeyword(builder, function.isTailrec(), "tailrec");
                    renderer.renderKeyword(builder, function.isSuspend(), "suspend");
                    renderer.renderKeyword(builder, function.isInline(), "inline");
                    renderer.renderKeyword(builder, withInfixModifier, "infix");
                    renderer.renderKeyword(builder, withOperatorModifier, "operator");
                }
                else {
                    renderer.renderKeyword(builder, function.isSuspend(), "suspend");
                }

                renderer.renderOwner(function, builder);
                // Debug mode adds inline markers for functions hidden because of signature clashes
                // or hidden from ordinary resolution.
                if (renderer.isDebugMode()) {
                    if (function.isHiddenToOvercomeSignatureClash()) {
                        builder.append("/*isHiddenToOvercomeSignatureClash*/ ");
                    }

                    if (function.isHiddenForResolutionEverywhereBesideSupercalls()) {
                        builder.append("/*isHiddenForResolutionEverywhereBesideSupercalls*/ ");
                    }
                }
            }

            builder.append(renderer.highlight("fun"));
            builder.append(" ");
            List typeParameters = function.getTypeParameters();
            typeParameters.getClass();
            renderer.renderTypeParameters(builder, typeParameters, true);
            renderer.renderFunctionSignatureEnd(function, builder);
        }

        // Runs in short mode too, so short output is just the name, parameters, tail, return type
        // and constraints.
        renderer.renderClassifierName(function, builder, true);
        List valueParameters = function.getValueParameters();
        valueParameters.getClass();
        renderer.renderValueParameters(builder, valueParameters, function.hasSynthesizedParameters());
        renderer.renderFunctionTail(function, builder);
        ValueType returnType = function.getReturnType();
        // When hideReturnType is off, the type is written if showReturnTypeAlways is on or the
        // type is null, printing "[NULL]" for null. Otherwise it is written only when it does not
        // match the Unit default, so a Unit return is left out.
        if (!((Boolean) options.hideReturnType.value).booleanValue()) {
            if (((Boolean) options.showReturnTypeAlways.value).booleanValue() || returnType == null) {
                builder.append(": ");
                builder.append(returnType == null ? "[NULL]" : renderer.renderType(returnType));
            }
            else if (!TypeUtils.matchesAny(returnType, UnitValue.DEFAULT)) {
                builder.append(": ");
                builder.append(returnType == null ? "[NULL]" : renderer.renderType(returnType));
            }
        }

        List typeParameters = function.getTypeParameters();
        typeParameters.getClass();
        renderer.renderConstraints(builder, typeParameters);
    }

    /**
     * Chooses by the ordinal of the accessor rendering mode: 1 renders the accessor like a full
     * function, 2 writes nothing, 0 writes attributes plus "getter for " or "setter for " and the
     * owning property. Any other ordinal calls Logger3.fail and writes nothing.
     */
    public void renderAccessor(PropertyAccessor accessor, StringBuilder builder, String prefix) {
        DescriptorRenderer renderer = (DescriptorRenderer) this.payload;
        MemberRendering propertyAccessors = (MemberRendering) renderer.options.propertyAccessors.value;
        switch (propertyAccessors.ordinal()) {
            case 1:
                renderFunctionBody(accessor, builder);
                break;
            case 2:
                break;
            case 0:
                renderer.renderAttributes(accessor, builder);
                builder.append(prefix.concat(" for "));
                PropertyRef property = accessor.getProperty();
                property.getClass();
                DescriptorRenderer.renderTypeParameterStatic(renderer, property, builder);
                break;
            default:
                Logger3.fail();
                break;
        }
    }

    /**
     * Asks the provider to fill a fresh list with the packages for the key's node, then returns
     * the first non-null class found in collection order. Only LazyPackage entries are searched.
     * With no hit it returns null.
     */
    @Override
    public ClassHandle findClass(ClassKey key) {
        key.getClass();
        PackageProvider provider = (PackageProvider) this.payload;
        Node2 node = key.node;
        node.getClass();
        ArrayList packages = new ArrayList<>();
        provider.collectPackages(node, packages);
        for (PackageNode packageNode : (ArrayList<PackageNode>) packages) {
            if (packageNode instanceof LazyPackage) {
                ClassHandle handle = ((LazyPackage) packageNode).scope.findClass(key);
                if (handle != null) {
                    return handle;
                }
            }
        }
        return null;
    }

    /**
     * Only detaches an item that this adapter owns, so a null item or another adapter's item is
     * ignored. After removal the item's position becomes -1 and its holder null, marking it as
     * unbound.
     */
    @Override
    public void reject(Object obj) {
        Emitter2 item = (Emitter2) obj;
        BaseListAdapter adapter = (BaseListAdapter) this.payload;
        if (item != null && item.owner == adapter) {
            adapter.removeItem(item);
            item.setPosition(-1);
            item.setHolder(null);
        }
    }

    /**
     * Walks a trie from the payload root, following children by the character code at each index
     * from start up to end. It returns the values of the node reached. A missing path returns the
     * shared empty list.
     */
    public List searchCharTree(final CharSequence charSequence, int start, int end, boolean value, final Continuation3 nodesLimit) {
        TrieNode node;
        // An empty sequence goes to checkNotEmpty, and null is returned if that call returns.
        if (charSequence.length() == 0) {
            Preconditions.checkNotEmpty("Couldn't search in char tree for empty string");
            return null;
        }
        TrieNode cur = (TrieNode) this.payload;
        for (int i = start; i < end; i++) {
            char c = charSequence.charAt(i);
            // The predicate gets both the character and its code. A true result stops the walk
            // early and returns the values of the node reached so far, which is the root's if it
            // stops at the first character.
            boolean bool = ((Boolean) nodesLimit.invoke(Character.valueOf(c), Integer.valueOf(c))).booleanValue();
            if (bool) {
                break;
            }
            TrieNode[] treeNodes = cur.children;
            // Children are indexed directly by character code, so the array must cover every code
            // that can occur in the input.
            node = treeNodes[c];
            cur = node;
            if (cur == null) {
                // With the fallback on, a missing child is retried at the lowercase character. For
                // example, 'A' missing but 'a' present continues at 'a', while the fallback off
                // gives the empty list at once.
                if (value) {
                    cur = treeNodes[Character.toLowerCase(c)];
                }
                else {
                    cur = null;
                }
                if (cur == null) {
                    return EmptyList.EMPTY;
                }
            }
        }
        return cur.values;
    }

    /**
     * Adds a header to the request payload after null-checking both strings. With z true, the
     * first two names in HeaderRules.CONTROLLED are rejected with IllegalHeaderException, matched
     * through StringMatch with true as its third argument.
     */
    public void setHeader(String name, String value, boolean z) {
        name.getClass();
        value.getClass();
        if (z) {
            String[] controlled = HeaderRules.CONTROLLED;
            for (int i = 0; i < 2; i++) {
                if (StringMatch.matches(controlled[i], name, true)) {
                    throw new IllegalHeaderException(MessageFormatter.format("Header(s) ", name, " are controlled by the engine and cannot be set explicitly"));
                }
            }
        }

        // Name and value are validated before the put, so the header map is only touched once both
        // calls have returned.
        HeaderRules.validateName(name);
        HeaderRules.validateValue(value);
        BaseTask headers = ((Request) this.payload).headers;
        headers.put(name, value);
    }

    /**
     * Shrinks the canvas size by the four insets and moves the canvas to the top-left inset. For
     * example, a 100 by 50 size with left 10, right 10, top 5 and bottom 5 becomes 80 by 40 and
     * moves to (10, 5).
     */
    public void setRectSize(float left, float top, float right, float bottom) {
        Modifiers modifiers = (Modifiers) this.payload;
        Canvas2 canvas = modifiers.canvas();
        long size = modifiers.size();
        // The size is packed as two float bit patterns, width in the high 32 bits and height in
        // the low 32 bits.
        float currentWidth = Float.intBitsToFloat((int) (size >> 32));
        float currentHeight = Float.intBitsToFloat((int) (size & 0xffffffffL));
        float newWidth = currentWidth - (left + right);
        float newHeight = currentHeight - (top + bottom);
        int widthBits = Float.floatToRawIntBits(newWidth);
        int heightBits = Float.floatToRawIntBits(newHeight);
        // The low word is masked before the OR so that a height whose bit pattern is negative
        // cannot sign-extend into the width bits.
        long newSize = (((long) widthBits) << 32) | (((long) heightBits) & 0xffffffffL);
        float newWidthChecked = Float.intBitsToFloat((int) (newSize >> 32));
        float newHeightChecked = Float.intBitsToFloat((int) (newSize & 0xffffffffL));
        // The negated comparisons also catch NaN, since NaN >= 0 is false. A negative or NaN
        // dimension goes to Validation.check before the size is stored.
        if (!(newWidthChecked >= 0.0f) || !(newHeightChecked >= 0.0f)) {
            Validation.check("Width and height must be greater than or equal to zero");
        }

        modifiers.setSize(newSize);
        canvas.moveTo(left, top);
    }

    /**
     * Appends the bytes to the kind 13 stream. The stream's declared IOException is caught and
     * logged, not rethrown.
     */
    public void writeBytes(byte[] bytes) {
        try {
            ((ByteArrayOutputStream) this.payload).write(bytes);
        }
        catch (Exception e) {
            Logger3.error(e.getMessage(), e);
        }
    }

    /**
     * If getEncoded throws, nothing is written and the exception is logged.
     */
    public void writeEncoded(Certificate2 cert) {
        try {
            ((ByteArrayOutputStream) this.payload).write(cert.getEncoded());
        }
        catch (Exception e) {
            Logger3.error(e.getMessage(), e);
        }
    }

    /**
     * Writes the int big-endian, one byte per call, since write(int) keeps the low 8 bits. For
     * example, 0x01020304 appends 01, 02, 03, 04.
     */
    public void writeInt(int val) {
        ByteArrayOutputStream output = (ByteArrayOutputStream) this.payload;
        output.write((byte) (val >>> 24));
        output.write((byte) (val >>> 16));
        output.write((byte) (val >>> 8));
        output.write((byte) val);
    }

    /**
     * Returns this, like the with... transforms above.
     */
    @Override
    public Renderer asBuilder() {
        return this;
    }

    @Override
    public Renderer asCopy() {
        return this;
    }

    @Override
    public Renderer asHandle() {
        return this;
    }

    @Override
    public Renderer asInstance() {
        return this;
    }

    @Override
    public Renderer asRoot() {
        return this;
    }

    /**
     * Reads a packed offset from the supplier and clamps each axis on its own. Both the j and j2
     * longs carry x in the high 32 bits and y in the low 32 bits, with j2's value as the lower
     * bound and j's as the upper one.
     */
    @Override
    public long layoutOffset(Constraints offset, long j, LayoutDirection layoutDirection, long j2) {
        Supplier2 supplier = (Supplier2) this.payload;
        IntPair pair = (IntPair) supplier.get();
        long packed = pair.packed;
        int packedWidth = (int) (packed >> 32);
        int minX = (int) (j2 >> 32);
        int maxX = (int) (j >> 32);
        int extraX = offset.x;
        boolean isLtr = layoutDirection == LayoutDirection.Ltr;
        // Only the x axis depends on layout direction, because isLtr is passed here while the y
        // axis always passes true.
        int offX = ComposeHelpers.clampOffset(extraX + packedWidth, minX, maxX, isLtr);

        int packedHeight = (int) (packed & 0xffffffffL);
        int minY = (int) (j2 & 0xffffffffL);
        int maxY = (int) (j & 0xffffffffL);
        int extraY = offset.y;
        boolean isHorizontal = true;
        int offY = ComposeHelpers.clampOffset(extraY + packedHeight, minY, maxY, isHorizontal);

        // x goes to the high 32 bits, y to the low 32 bits
        long packedOffY = offY & 0xffffffffL;
        // Masking offY keeps a negative y from filling the x bits. For example, offX 3 and offY -1
        // pack to 0x00000003FFFFFFFF.
        return packedOffY | (((long) offX) << 32);
    }

    /**
     * Moves the canvas to the point packed in j, translates by (f, f2), then moves by the negated
     * point, so the translation happens around that point.
     */
    public void translatePoint(float f, float f2, long j) {
        Modifiers modifiers = (Modifiers) this.payload;
        Canvas2 canvas = modifiers.canvas();
        // The x coordinate comes from the high 32 bits of j, and the (int) cast keeps the low 32
        // bits as the y float pattern.
        canvas.moveTo(Float.intBitsToFloat((int) (j >> 32)), Float.intBitsToFloat((int) (j & 0xffffffff)));
        canvas.translate(f, f2);
        canvas.moveTo(-Float.intBitsToFloat((int) (j >> 32)), -Float.intBitsToFloat((int) (j & 0xffffffff)));
    }
}
