/*
 * Holder2 is a tagged holder: the kind fixed at construction decides what the two untyped slots,
 * first and second, contain, and each method casts them to the types its kind needs. The kinds
 * cover a saved-state registry, a cursor that writes extension fields, annotation and value
 * printing for class output, Android values XML encoding into a PackageBlock, catch-range tables,
 * batches of text edits, and the Controller-backed transition callbacks. Some methods change the
 * slots as they run and read them back on the next call: writeFields advances second,
 * enableSavedStateRecreation fills second lazily, and applyEditCommands stores its result in
 * first. encodeValuesXml and encodeSimpleValue read only their arguments, and buildCatchTable uses
 * a fresh holder as a sentinel-bounded range list.
 */
package unnamed;

import android.os.Bundle;
import android.view.View;
import android.view.WindowInsetsAnimation;
import android.view.inputmethod.InputMethodManager;

import com.reandroid.arsc.chunk.PackageBlock;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Implements InstantParseResult, TransitionHandle and CandidateFilter for every kind, but those
 * callbacks only work on holders whose slots hold the types they cast to.
 */
@SuppressWarnings("rawtypes")
public final class Holder2 implements InstantParseResult, TransitionHandle, CandidateFilter {


    /**
     * Per-kind slot: for example the SavedStateRegistry2 for kind 17, the extension-entry iterator
     * for kind 8, the parent link for kind 15, and the head sentinel of the range list that
     * Holder2(int) builds for kinds other than 20.
     */
    public Object first;
    /**
     * Per-kind slot that some methods rewrite: writeFields moves it to the next pending entry,
     * enableSavedStateRecreation puts a RestorerRegistry in it, and the range list keeps its tail
     * sentinel here.
     */
    public Object second;
    /**
     * Set once. toString dispatches on it, but the other methods assume their kind and cast the
     * slots without checking it.
     */
    public final int kind;
    /**
     * Sets only the kind. The boolean is not read, and both slots stay null until a caller assigns
     * them.
     */
    public Holder2(int kind, boolean __placeholder__) {
        this.kind = kind;
    }


    public Holder2(int kind) {
        this.kind = kind;
        // Kind 20 gets a SlotArray(18) and a LinkedQueue(16). Every other kind, including the 19
        // that buildCatchTable passes, gets the empty range list.
        switch(kind) {
            case 20: {
                this.first = new SlotArray(18);
                this.second = new LinkedQueue(16);
                break;
            }
            default: {
                // Empty range list: a head and a tail sentinel linked to each other
                RangeNode head = new RangeNode(0, 0);
                this.first = head;
                RangeNode tail = new RangeNode(0, 0);
                this.second = tail;
                head.next = tail;
                tail.prev = head;
                break;
            }
        }
    }


    /**
     * Kind 21: copies the lower and upper insets of the animation bounds through InsetsValue.of,
     * and toString prints them as Bounds{lower=... upper=...}.
     */
    public Holder2(WindowInsetsAnimation.Bounds bounds) {
        this.kind = 21;
        this.first = InsetsValue.of(bounds.getLowerBound());
        this.second = InsetsValue.of(bounds.getUpperBound());
    }

    /**
     * Kind 22: the locator goes in second, and a Lookup built with this holder goes in first.
     */
    public Holder2(ServiceLocator w) {
        this.kind = 22;
        this.second = w;
        this.first = new Lookup(23, this);
    }


    /**
     * Kind 1: keeps the record and the first map. The third argument is not stored.
     */
    public Holder2(ContextRecord v, HashMap w, HashMap map) {
        this.kind = 1;
        this.first = v;
        this.second = w;
    }


    /**
     * Kind 8: opens a cursor over the extension fields and loads the first entry into second, so
     * second always holds the next unwritten entry, or null when the set is empty. writeFields
     * consumes entries from here.
     */
    public Holder2(ExtensionSupport support) {
        this.kind = 8;
        FieldSet set = support.extensions;
        set.getClass();
        Iterator iterator = ((MapViewSet) set.fields.entrySet()).iterator();
        first = iterator;
        if(iterator.hasNext()) {
            this.second = (Map.Entry) iterator.next();
        }
    }


    /**
     * Kind 13: readStringList reads the property map and the key prefix stored here. v.getClass()
     * makes a null map fail at construction with NullPointerException.
     */
    public Holder2(LinkedHashMap v, String w) {
        this.kind = 13;
        v.getClass();
        this.first = v;
        this.second = w;
        ViewHolder factory = new ViewHolder(24, this);
        new ViewSource(factory);
    }

    /**
     * Kind 3: only flags with width 1 and value 1 are accepted. Any other flag is reported through
     * Preconditions.checkArgument, and the constructor then throws in any case.
     */
    public Holder2(PropertyReference v, BitFlag w) {
        this.kind = 3;
        this.first = v;
        this.second = w;
        // Example: a flag with width 2 and value 1 fails here, while a flag with width 1 and value
        // 1 passes.
        if(w.width != 1 || w.value != 1) {
            Preconditions.checkArgument(Formatter.format(
                    "BooleanFlagDelegate can work only with boolean flags (bitWidth = 1 and value = 1), but ",
                    w, " was passed"));
            throw null;
        }
    }


    /**
     * Kind 18: the owner name goes in first and the registry in second, the reverse of the
     * argument order. defineMethod reads the slots that way.
     */
    public Holder2(MethodRegistry w, String v) {
        this.kind = 18;
        this.second = w;
        this.first = v;
    }


    /**
     * Generic form for kinds whose slots need no setup, such as 5 (debug info) and 15 (chained
     * path links), and for the Controller, TextBuffer and ClassContext pairs that other methods
     * cast the slots to.
     */
    public Holder2(int kind, Object o, Object o1) {
        this.kind = kind;
        this.first = o;
        this.second = o1;
    }




    /**
     * Kind 17: wraps the registry for the saved-state methods. second starts null and is filled by
     * enableSavedStateRecreation.
     */
    public Holder2(SavedStateRegistry2 v) {
        this.kind = 17;
        this.first = v;
    }


    /**
     * Kind 0: keeps the view, and in second a state built by RouteBuilder.stateIn from
     * StartState.NONE with a factory that is handed this holder.
     */
    public Holder2(View v) {
        this.kind = 0;
        this.first = v;
        ViewHolder factory = new ViewHolder(18, this);
        this.second = RouteBuilder.stateIn(StartState.NONE, factory);
    }


    /**
     * Kind 14: second holds what memoize returns for a LazyValueBox labelled with a description,
     * fed a NullabilityMapper over this holder.
     */
    public Holder2(Map v) {
        this.kind = 14;
        this.first = v;
        this.second = new LazyValueBox("Java nullability annotation states")
                .memoize(new NullabilityMapper(22, this));
    }


    @Override public String toString() {
        StringBuilder sb;
        // Only kinds 5, 15 and 21 have custom text. Every other kind falls back to Object's
        // identity form.
        switch(kind) {
            case 5: {
                Map v = (Map) this.first;
                List w = (List) this.second;
                return "DebugInfo{lines=" + v + ", localVars=" + w + "}";
            }
            case 15: {
                sb = new StringBuilder();
                int i = 0;

                // Count the links above this one; the topmost link is not printed
                Holder2 link = this;
                // Example: with chain b.first = a, a.first = root and root.first = null, calling
                // this on b counts two steps, so size is 2.
                int size = 0;
                while((link = (Holder2) link.first) != null) {
                    size++;
                }
                Holder2[] links = new Holder2[size];

                // Fills the array from back to front so the text reads from the highest printed
                // link down to this one. In the example above, links becomes [a, b] and the output
                // is a.second + ":" + b.second.
                Holder2 current = this;
                for(int index = size - 1; index >= 0; --index) {
                    links[index] = current;
                    current = (Holder2) current.first;
                }

                while(i < size) {
                    link = links[i];
                    // The colon goes only between parts. A holder with no parent gives size 0 and
                    // an empty string.
                    if(i != 0) {
                        link.getClass();
                        sb.append(":");
                    }

                    sb.append(link.second);
                    ++i;
                }
                return sb.toString();
            }
            case 21: {
                return "Bounds{lower=" + (InsetsValue) this.first
                        + " upper=" + (InsetsValue) this.second + "}";
            }
            default:
                return super.toString();
        }
    }


    /**
     * Scans the providers under the registry's lock and returns the first provider whose key
     * equals s according to ObjectsEquality.equal. Returns null when no key matches.
     */
    public SavedStateProvider findSavedProvider(String s) {
        SavedStateRegistry2 v = (SavedStateRegistry2) this.first;
        Object lock = v.lock;
        synchronized(lock) {
            Iterator iterator = v.providers.entrySet().iterator();

            SavedStateProvider provider;
            do {
                if (!iterator.hasNext()) {
                    return null;
                }

                Map.Entry entry = (Map.Entry) iterator.next();
                String key = (String) entry.getKey();
                SavedStateProvider value = (SavedStateProvider) entry.getValue();

                boolean equal = ObjectsEquality.equal(key, s);
                // A matching key mapped to a null provider leaves provider null, so the scan
                // continues past it.
                provider = null;
                if(equal) {
                    provider = value;
                }
            } while(provider == null);

            return provider;
        }
    }


    /**
     * Kind for failed instant parsing: first is the error text and second the input. It never
     * returns; it throws with the input quoted after ObjectsEquality.abbreviate with 64.
     */
    @Override public ParsedInstant toInstant() {
        throw new InstantParseException((String) this.first
                + " when parsing an Instant from "
                + "\"" + ObjectsEquality.abbreviate(64, (String) this.second) + "\"");
    }


    /**
     * Only valid once the registry is marked restored. Otherwise the misuse is reported through
     * Preconditions.checkState, and null is returned if that call returns.
     */
    public Bundle consumeRestoredState(String key) {
        SavedStateRegistry2 v = (SavedStateRegistry2) this.first;
        if (v.restored) {
            Bundle f = v.restoredState;
            // A null restored bundle means nothing was saved or everything has already been
            // consumed.
            if (f == null) {
                return null;
            } else {
                Bundle bundle = f.containsKey(key) ? MathUtils.readBundle(key, f) : null;
                // Removing the key makes each saved value consumable once. A second call with the
                // same key returns null.
                f.remove(key);
                // Dropping the emptied bundle sends later calls down the quick null return above.
                if (f.isEmpty()) {
                    v.restoredState = null;
                }
                return bundle;
            }

        } else {
            Preconditions.checkState(
                    "You can 'consumeRestoredStateForKey' " + "only after the corresponding component has moved to the 'CREATED' state");
            return null;
        }
    }


    /**
     * Writes pending extension entries in cursor order until one reaches limit. The entry it stops
     * at stays in second, so consecutive calls with growing limits write each entry exactly once.
     */
    public void writeFields(int limit, CodedWriter output) {
        Iterator v = (Iterator) this.first;
        while(true) {
            Map.Entry w = (Map.Entry) this.second;
            // Example: with entries in order 3, 7, 12 and limit 10, entries 3 and 7 are written
            // and 12 stays pending for a later call with a larger limit.
            if (w == null || ((PriorityEntry) w.getKey()).priority >= limit) {
                return;
            }
            PriorityEntry key = (PriorityEntry) ((Map.Entry) this.second).getKey();
            Object value = ((Map.Entry) this.second).getValue();
            FieldSet c = FieldSet.DEFAULT;
            FieldType v1 = key.payload;
            int u = key.priority;
            // An enabled key's value is a list, and each element is written with its own tag.
            if(key.enabled) {
                for(Object o1 : (List) value) {
                    if(v1 == FieldType.GROUP) {
                        MessageLite2 l = (MessageLite2) o1;
                        // Group values are wrapped in an opening tag with wire type 3 and a
                        // closing tag with wire type 4 under the same field number, with the
                        // message body between them. Other types use their own wire type and
                        // FieldSet.writeField.
                        output.writeTag(u, 3);
                        l.writeTo(output);
                        output.writeTag(u, 4);
                    } else {
                        output.writeTag(u, v1.wireType);
                        FieldSet.writeField(output, v1, o1);
                    }
                }
            } else if(v1 == FieldType.GROUP) {
                MessageLite2 l = (MessageLite2) value;
                output.writeTag(u, 3);
                l.writeTo(output);
                output.writeTag(u, 4);
            } else {
                output.writeTag(u, v1.wireType);
                FieldSet.writeField(output, v1, value);
            }

            // Advancing before the loop repeats is what moves the cursor. Null marks the end, and
            // the check above then returns.
            if(v.hasNext()) {
                this.second = (Map.Entry) v.next();
            } else {
                this.second = null;
            }
        }
    }


    public void registerSavedStateProvider(String s, SavedStateProvider provider) {
        // A null provider fails here with NullPointerException before the lock is taken.
        provider.getClass();
        SavedStateRegistry2 v = (SavedStateRegistry2) this.first;
        Object lock = v.lock;
        synchronized(lock) {
            // A duplicate key throws instead of replacing the existing provider, so each key has
            // one owner until it is removed elsewhere.
            if (v.providers.containsKey(s)) {
                throw new IllegalArgumentException("SavedStateProvider with the given key is already registered");
            } else {
                v.providers.put(s, provider);
            }
        }
    }


    /**
     * Allowed only while the registry permits saving. After that the call is reported through
     * Preconditions.checkState.
     */
    public void enableSavedStateRecreation() {
        if(((SavedStateRegistry2) first).saveAllowed) {
            RestorerRegistry w = (RestorerRegistry) this.second;
            // Creates the RestorerRegistry on first use and reuses it on later calls.
            this.second = w == null ? new RestorerRegistry(this)
                    : w;

            try {
                // The class must have a no-argument constructor to be recreated. Its absence is
                // turned into an IllegalArgumentException that keeps the lookup failure as its
                // cause.
                Recreatable.class.getDeclaredConstructor();
            } catch(NoSuchMethodException e) {
                throw new IllegalArgumentException(
                        "Class "
                                + Recreatable.class.getSimpleName()
                                + " must have default constructor in order to be automatically recreated"
                        , e);
            }

            RestorerRegistry w1 = (RestorerRegistry) this.second;
            if(w1 != null) {
                String name = Recreatable.class.getName();
                // Records the class by its fully qualified name. Repeated calls add the name
                // again, so a duplicate-free result depends on the providers collection.
                w1.providers.add(name);
            }
        } else {
            Preconditions.checkState("Can not perform this action after onSaveInstanceState");
        }
    }


    /**
     * Lets the visitor fill a ParamCollector with parameter and return pairs, then files a
     * MethodDefinition under a key built from the owner in first, the method name and a
     * descriptor.
     */
    public void defineMethod(String name, String descriptor, RootAccessApi visitor) {
        Map a = ((MethodRegistry) second).entries;
        ParamCollector b = new ParamCollector(this, name, descriptor);
        visitor.visit(b);

        String v = (String) this.first;
        ArrayList params = b.params;

        // The first element of each parameter pair is its descriptor text, and the second element
        // is its TypeRef, collected below.
        ArrayList arrayList = new ArrayList<>(CollectionUtils.sizeHint(10, params));
        for(Pair2 r : (ArrayList<Pair2>) params) {
            arrayList.add((String) r.first);
        }

        String u = (String) b.returnPair.first;
        u.getClass();
        String s3 = "(" + ListUtil.joinToString(arrayList, "", null, null, Transforms.TO_STRING, 30) + ')' + (u.length() <= 1 ? u : HashUtil.surround(';', "L", u));

        // Example: owner Foo, method bar and descriptor (IJ)V are joined with '.' into the key.
        String key = PathUtils.joinWith('.', v, name + s3);

        TypeRef v1 = (TypeRef) b.returnPair.second;
        ArrayList arrayList1 = new ArrayList<>(CollectionUtils.sizeHint(10, params));

        for(Pair2 r : (ArrayList<Pair2>) params) {
            TypeRef v2 = (TypeRef) r.second;
            arrayList1.add(v2);
        }

        // put replaces any definition already stored under the same key, so redefining a method
        // keeps only the last one.
        a.put(key, new MethodDefinition(v1, arrayList1, b.modifiers));
    }


    /**
     * Two-step lookup: second selects a Layer in the controller's layerIndex, and that Layer
     * selects the ComponentRef in layerTree. Returns null when second has no layer.
     */
    public ComponentRef getCurrentEntry() {
        Controller v = (Controller) this.first;
        Layer l = (Layer) v.layerIndex.get(second);
        return l != null ? (ComponentRef) v.layerTree.get(l) : null;
    }


    public InputMethodManager getInputMethodManager() {
        // The manager comes from the getValue of the LazyHolder kept in second.
        return (InputMethodManager) ((LazyHolder) second).getValue();
    }


    /**
     * Detaches the current entry, if there is one, with false as the second argument before
     * committing second, so the commit never runs with the old entry still attached.
     */
    @Override public TransitionResult apply() {
        Controller v = (Controller) this.first;
        ComponentRef r = getCurrentEntry();
        if(r != null) {
            v.detach(r, false);
        }

        return v.commit(second);
    }


    /**
     * Reads an indexed string list from a property map. A size property under the key prefix in
     * second gives the count, and one property per index gives each item.
     */
    public ArrayList readStringList() {
        try {
            Map v = (Map) this.first;
            String s = (String) this.second;
            String sizeValue = (String) v.get(RouteBuilder.propertyKey(s, "size"));
            // A missing size property throws TunnelException naming the .size key. A size that is
            // not a number throws NumberFormatException from parseInt.
            if(sizeValue == null) {
                throw new TunnelException(MessageFormatter.concat(
                        "Property ", s, ".size not found."), null);
            } else {
                // Indices come from FloatUtil.intRangeOf(0, size), and each is turned into a key
                // with RouteBuilder.propertyKey.
                IntProgression2 dm = FloatUtil.intRangeOf(0, Integer.parseInt(sizeValue));
                ArrayList list = new ArrayList<>(CollectionUtils.sizeHint(10, dm));
                Iterator iterator = dm.iterator();

                while(true) {
                    IntProgressionIterator indices = (IntProgressionIterator) iterator;
                    if(!indices.hasNext) {
                        return list;
                    }
                    Object obj = v.get(RouteBuilder.propertyKey(s, String.valueOf(indices.nextInt())));
                    // A missing index key yields null here, and getClass turns it into a
                    // NullPointerException that the catch below rethrows.
                    obj.getClass();
                    list.add((String) obj);
                }
            }
        } catch(Throwable thrown) {
            // Rethrows the original Throwable unchanged, checked or not, through sneakyThrow,
            // without wrapping it.
            throw sneakyThrow(thrown);
        }
    }


    /**
     * Prints one annotation value as source text, choosing the form from the ordinal of its tag. A
     * null value prints the literal null.
     */
    public void writeValue(ResourceProcessor rs, Writer2 w, AnnotationValue annotationValue) {

        ClassContext v = (ClassContext) this.first;
        // first supplies the resource context for number formatting and nested values, and second
        // the TaskContext whose own context resolves field references.
        TaskContext w1 = ((TaskContext) this.second);
        ClassContext a = w1.context;

        if(annotationValue == null) {
            w.writeString("null");
            return;
        }

        int u = annotationValue.tag;
        Object v1 = annotationValue.value;
        switch(Formatter.toOrdinal(u)) {
            case 0:
                w.writeString("null");
                return;
            case 1:
                w.writeString(Boolean.TRUE.equals(v1) ? "true" : "false");
                return;
            case 2: {
                // Integral constants go through the resources' NumberFormatter with false as the
                // second argument, so they match how constants are printed elsewhere.
                NumberFormatter c1 = v.resources.rClassCache;
                w.writeString(c1.formatByte(((Byte) v1).byteValue(), false));
                return;
            }
            case 3: {
                NumberFormatter c1 = v.resources.rClassCache;
                w.writeString(c1.formatShort(((Short) v1).shortValue(), false));
                return;
            }
            case 4: {
                NumberFormatter c1 = v.resources.rClassCache;
                char char2 = (Character) v1;
                c1.getClass();
                String s3 = NumberFormatter.formatChar(char2, false);
                w.writeString(s3);
                return;
            }
            case 5: {
                NumberFormatter c1 = v.resources.rClassCache;
                w.writeString(c1.formatInt(((Integer) v1).intValue(), false));
                return;
            }
            case 6: {
                NumberFormatter c1 = v.resources.rClassCache;
                w.writeString(c1.formatLong((Long) v1, false));
                return;
            }
            case 7:
                // Float and double use NumberFormatter's static formatters, which need no resource
                // context.
                w.writeString(NumberFormatter.formatFloat((Float) v1));
                return;
            case 8:
                w.writeString(NumberFormatter.formatDouble((Double) v1));
                return;
            case 9: {
                NumberFormatter c1 = v.resources.rClassCache;
                w.writeString(c1.quote((String) v1));
                return;
            }
            case 10: {
                // A class value is a type descriptor. It is printed as a resolved class name
                // followed by .class.
                ClassNameRef o = ClassNameRef.ofDescriptor((String) v1);
                w1.writeClass(w, o);
                w.writeString(".class");
                return;
            }
            case 11:
            // Ordinals 11 and 12 share one path. The value may be a FieldDescriptor, which is
            // first resolved into a NamedRef against rs, or an existing NamedRef, and both are
            // printed through FieldPrinter with the looked-up field.
            case 12: {
                if(v1 instanceof FieldDescriptor) {
                    NamedRef ref = NamedRef.fromDescriptor(rs, (FieldDescriptor) v1);
                    EnumSet e = FieldPrinter.flags;
                    FieldPrinter.writeField(w, ref, a.resources.lookupField(ref), w1);
                    return;
                }

                if(v1 instanceof NamedRef) {
                    NamedRef ref = (NamedRef) v1;
                    EnumSet e = FieldPrinter.flags;
                    FieldPrinter.writeField(w, ref, a.resources.lookupField(ref), w1);
                    return;
                }

                // Any other value type is logged as a warning and nothing is written, so the
                // output has an empty spot instead of an exception.
                Logger3.warn(HashUtil.messageFor(v1.getClass(), "Unexpected field type class: "));
                return;
            }
            // Ordinal 13 writes nothing.
            case 13:
                break;
            // Arrays print as {a, b}. Each element goes back through writeValue, so nested arrays
            // and annotations work. An empty iterable gives {}.
            case 16: {
                w.writeChar('{');
                Iterator iterator = ((Iterable) v1).iterator();

                while(iterator.hasNext()) {
                    AnnotationValue element = (AnnotationValue) iterator.next();
                    this.writeValue(v.resources, w, element);
                    if(iterator.hasNext()) {
                        w.writeString(", ");
                    }
                }

                w.writeChar('}');
                break;
            }
            case 17:
                this.writeAnnotation(w, (AnnotationNode) v1);
                return;
            default:
                // Unknown ordinals throw ResourceException with the described tag and the whole
                // value, instead of writing partial output.
                throw new ResourceException("Can't decode value: " + MessageFormatter.describeType(u)
                        + " (" + annotationValue + ")");
        }

    }


    public void writeAnnotation(Writer2 w, AnnotationNode annotation) {
        w.writeChar('@');
        ClassContext v = (ClassContext) this.first;
        // When the annotation's class is found, its name is resolved against the current class's
        // info, so it can print shorter than the raw type name.
        ClassContext bk = v.resources.findClassByName(ClassInfo.lookupName(v.resources, annotation.type));
        TaskContext w2 = (TaskContext) this.second;
        if(bk != null) {
            w.visitHeader(bk);
            ClassInfo z = bk.info;
            String s = w2.resolveName(w2.context.info, z);
            w.writeString(s);
        } else {
            ClassNameRef o = ClassNameRef.fromName(annotation.type);
            w2.writeType(w, o);
        }

        // An annotation without elements prints with no parentheses at all.
        LinkedHashMap map = annotation.values;
        if(!map.isEmpty()) {
            w.writeChar('(');
            Iterator iterator = map.entrySet().iterator();

            while(iterator.hasNext()) {
                Map.Entry entry = (Map.Entry) iterator.next();
                String s1 = (String) entry.getKey();
                // When the class is known, each element key is replaced by the name of the member
                // getFieldOf finds for it, if there is one.
                if(bk != null) {
                    MethodContext2 vm = bk.getFieldOf(s1);
                    if(vm != null) {
                        s1 = vm.info.name;
                    }
                }

                // Java's shorthand: a lone element named value is written without "value = ".
                // Example: {value: 5} prints @A(5), while {value: 5, x: 1} prints @A(value = 5, x
                // = 1).
                if(!s1.equals("value") || map.size() != 1) {
                    w.writeString(s1);
                    w.writeString(" = ");
                }

                this.writeValue(v.resources, w, (AnnotationValue) entry.getValue());
                if(iterator.hasNext()) {
                    w.writeString(", ");
                }
            }

            w.writeChar(')');
        }

    }

    /**
     * Writes each stored annotation on its own indented line. Sources without an annotation
     * attribute set, or with an empty one, write nothing.
     */
    public void writeAnnotations(ChangeSource source, Writer2 w) {
        ValueKind valueKind = ValueKind.ANNOTATION;
        ChangeTracker tracker = (ChangeTracker) source;
        AttributeSet attributes = tracker.store.getMaybe(valueKind);
        if(attributes != null) {
            HashMap map = attributes.entries;
            if(!map.isEmpty()) {
                Collection values = map.values();

                for(Object value : values) {
                    AnnotationNode annotation = (AnnotationNode) value;
                    // @Override is skipped, so it is never printed from this attribute set.
                    if(!annotation.type.equals("Ljava/lang/Override;")) {
                        w.newLineAndIndent();
                        this.writeAnnotation(w, annotation);
                    }
                }
            }
        }

    }


    // Encodes a single non-bag value element into the entry's value item
    public static void encodeSimpleValue(XmlElement element, ResourceEntry entry) throws EncodeException {
        // Order of attempts: element content becomes a styled string, then the text is tried as a
        // reference, then as a typed value, and plain text is the final fallback.
        ValueItem item = entry.getOrCreateValueItem();
        // Any child element means markup such as bold spans, so the whole element is stored as a
        // styled string without trying to encode it.
        if(!MiscUtils.isEmpty(element.childElements())) {
            item.setString(XmlStyling.toStyledString(element));
            return;
        }
        String text = element.getTextContent();
        EncodedValue encoded = ValueEncoder.encodeReference(entry.getPackageBlock(), text);
        if(encoded == null) {
            // The explicit type attribute chooses the format. Without it, the tag name counts only
            // when it names STRING, so a tag like color does not force a format here.
            AttributeFormat format = AttributeFormat.fromName(element.getAttributeValue("type"));
            if(format == null) {
                format = AttributeFormat.fromName(element.tagName);
                if(format != AttributeFormat.STRING) {
                    format = null;
                }
            }
            encoded = ValueEncoder.encodeTyped(text, format);
            // Only a typed format that cannot hold a string makes a failed encoding fatal.
            // Otherwise the text falls through to the string fallback.
            if(encoded == null && format != null && !format.accepts(ValueType.STRING)) {
                throw new EncodeException("Invalid value: " + element);
            }
        }
        if(encoded != null) {
            if(!encoded.isError()) {
                item.setEncoded(encoded);
                return;
            }
            // An encoding that returns an error value is reported with the element's description,
            // and nothing is stored.
            EncodeErrors.failWith(encoded.error, element.describe());
            return;
        }
        item.setString(XmlStyling.toStyledString(element));
    }


    // Encodes a res/values*/*.xml file into the given package
    public void encodeValuesXml(File file, PackageBlock block) throws IOException, XmlParserException {
        // The parser is opened before the try block, so the finally below closes it on every
        // return and exception after this point.
        XmlParser parser = XmlParsers.open(file);
        try {
        String name = file.getParentFile().getName();
        int indexOf = name.indexOf(45);
        // Qualifiers are everything from the first hyphen (code 45) of the folder name, dash
        // included: values-en-rUS gives -en-rUS and values gives "". A name that starts with a
        // hyphen also gives "".
        String qualifiers = indexOf > 0 ? name.substring(indexOf) : "";
        String fileName = file.getName();
        int i = 0;
        // Drops the last four characters (the .xml extension), then a trailing s unless the result
        // is plurals: strings.xml gives string, attrs.xml gives attr, and plurals.xml stays
        // plurals.
        String typeName = PathUtils.dropLast(fileName, 4, 0);
        if(!typeName.equals("plurals") && typeName.endsWith("s")) {
            typeName = PathUtils.dropLast(typeName, 1, 0);
        }
        TypePairList pairs = block.E.A;
        Iterator iterator = pairs.iterator(true);
        TypePair pair;
        String pairName;
        // Looks for an existing type pair whose name equals the type name, or matches it after
        // ConfigTypeBlock.normalizeTypeName on both sides. Pairs without name info are skipped.
        do {
            if(!iterator.hasNext()) {
                pair = null;
                break;
            }
            pair = (TypePair) iterator.next();
            TypeNameInfo info = pair.getTypeNameInfo();
            if(info != null) {
                pairName = info.name;
            } else {
                pairName = null;
            }
        } while(pairName == null ? true : pairName.equals(typeName) ? false
                : !ConfigTypeBlock.normalizeTypeName(pairName).equals(ConfigTypeBlock.normalizeTypeName(typeName)));
        // No matching pair means this resource type is new to the package. A type name entry is
        // found or created, and a new pair is stamped with its id.
        if(pair == null) {
            PackageBlock parentBlock = (PackageBlock) pairs.getParentInstance(PackageBlock.class);
            TypeNamePool pool;
            if(parentBlock != null) {
                pool = parentBlock.C;
            } else {
                pool = null;
            }
            TypeNameEntry typeEntry;
            if(pool == null) {
                typeEntry = null;
            } else {
                typeEntry = (TypeNameEntry) (PoolEntry) MiscUtils.firstOrNull(pool.getAll(typeName));
                if(typeEntry == null) {
                    int size = pool.strings.items.size();
                    // A new name entry gets id offset + current count + 1. Example: offset 0 with
                    // 5 names gives id 6.
                    typeEntry = pool.create(pool.idOffset.get() + size + 1, typeName);
                }
            }
            // The cast to byte keeps only the low 8 bits of the id.
            byte typeId = (byte) typeEntry.getId();
            pair = (TypePair) pairs.createNew();
            SpecBlock spec = pair.spec;
            ((SpecHeader) (BlockHeader) spec.header).typeId.set(typeId);
            TypePair parentPair = (TypePair) spec.findParentInstance(TypePair.class);
            TypeBlockList types;
            if(parentPair != null) {
                types = parentPair.types;
            } else {
                types = null;
            }
            // The id is written to the type block list of the spec's parent pair and to the new
            // pair's own list, including every config type block each one already holds.
            types.typeId = typeId;
            for(ConfigTypeBlock typeChild : (Iterable<ConfigTypeBlock>) types.children) {
                ((TypeHeader) (BlockHeader) typeChild.header).typeId.set(typeId);
            }
            TypeBlockList pairTypes = pair.types;
            pairTypes.typeId = typeId;
            for(ConfigTypeBlock typeChild : (Iterable<ConfigTypeBlock>) pairTypes.children) {
                ((TypeHeader) (BlockHeader) typeChild.header).typeId.set(typeId);
            }
        }
        // Gets or creates the config block for the folder's qualifiers, so values-en and values
        // write to separate blocks of the same type.
        ConfigTypeBlock typeBlock = pair.getOrCreateType(qualifiers);
        int started;
        // Event 0 is the document start. Advancing past it also records that parsing began at the
        // top of the file, which makes a missing resources root an error below.
        if(parser.eventType == 0) {
            parser.next();
            started = 1;
        } else {
            started = 0;
        }
        // 2 is the start-tag event. Any other state after skipping goes to the exception at the
        // end of the method.
        if(XmlPullUtil.skipToTag(parser) == 2) {
            // The resources root is stepped into. A parser handed over already inside the document
            // may start on a child element instead.
            if("resources".equals(parser.tagName)) {
                parser.next();
            } else if(started != 0) {
                EncodeErrors.fail("Expecting <resources> tag but found: ", parser.tagName);
                return;
            }
            // Each top-level element is parsed in full, then mapped to an entry by its name
            // attribute.
            while(XmlPullUtil.skipToTag(parser) == 2) {
                XmlElement element = new XmlElement();
                element.parse(parser);
                String entryName = element.getAttributeValue("name");
                EntryArray entries = typeBlock.entries;
                ResourceEntry entry;
                found: {
                    notFound: {
                        if(entryName == null) {
                            entries.getClass();
                        } else {
                            ConfigTypeBlock owner = (ConfigTypeBlock) entries.getParentInstance(ConfigTypeBlock.class);
                            if(owner != null) {
                                PackageBlock ownerBlock = owner.getPackageBlock();
                                if(ownerBlock != null) {
                                    String ownerQualifiers = owner.getQualifiers();
                                    Iterator candidates = ownerBlock.D.findByName(entryName);
                                    FilteringIterator filtered = new QualifierFilterIterator(candidates, ownerQualifiers, 0);
                                    // Looks for an entry with this name among candidates filtered
                                    // to the block's qualifiers, and accepts only one that lives
                                    // in this very entry array.
                                    do {
                                        if(!filtered.hasNext()) {
                                            break notFound;
                                        }
                                        entry = (ResourceEntry) filtered.next();
                                    } while(entry.getParentInstance(EntryArray.class) != entries);
                                    break found;
                                }
                            }
                        }
                    }
                    entry = null;
                }
                // Otherwise, reuses the resource id of any entry with this name and the same type
                // id, so every config of a name shares one id.
                if(entry == null) {
                    PackageBlock entryBlock = typeBlock.getPackageBlock();
                    if(entryBlock != null) {
                        EntryIndex index = entryBlock.D;
                        int typeId = typeBlock.getTypeId();
                        Iterator candidates = index.findByName(entryName);
                        FilteringIterator filtered = new TypeIdFilterIterator(candidates, typeId);
                        int resourceId;
                        if(filtered.hasNext()) {
                            resourceId = ((ResourceEntry) filtered.next()).getResourceId();
                        } else {
                            resourceId = 0;
                        }
                        if(resourceId != 0) {
                            SpecReference specReference = (SpecReference) index.getOrCreateSpec(entryName);
                            // The entry index is the low 16 bits of the id. Example: 0x7f030005
                            // gives entry 5 in this block.
                            entry = entries.getOrCreate((short) (0xffff & resourceId));
                            entry.setSpecReference(specReference);
                        } else {
                            entry = null;
                        }
                    } else {
                        entry = null;
                    }
                }
                // A name never defined in this type, in any config, stops the whole file with an
                // error.
                if(entry == null) {
                    EncodeErrors.fail("Undefined entry name: ", element.describe());
                    return;
                }
                String tag = element.tagName;
                // Classification: string elements always take the simple path. Any other element
                // is complex when it has child elements, a parent or formats attribute, or an
                // array tag, and has no direct text.
                done: {
                    simple: {
                        if(!"string".equals(tag)) {
                            if(MiscUtils.isEmpty(element.childElements())) {
                                if(!MiscUtils.isEmpty(element.childrenOfType(XmlTextNode.class, null))) {
                                    break simple;
                                }
                                if(element.getAttribute("parent") == null && element.getAttribute("formats") == null) {
                                    int marker = TypeNameEntry.MARKER;
                                    // Example: <color name="c">#fff</color> has text and stays
                                    // simple, while an empty <integer-array name="a"/> becomes a
                                    // complex entry with no items.
                                    if(tag == null ? true : !tag.contains("array")) {
                                        break simple;
                                    }
                                }
                            }
                            entry.setComplex(true);
                            Iterator attributes = element.attributes();
                            while(true) {
                                AttributeIterator attributeIterator = (AttributeIterator) attributes;
                                if(!attributeIterator.hasNext()) {
                                    break;
                                }
                                XmlAttribute attribute = (XmlAttribute) attributeIterator.next();
                                // Root attributes must not carry a namespace prefix. The first
                                // prefixed one fails the file.
                                if(attribute.getPrefix() != null) {
                                    EncodeErrors.fail("Unknown root attribute: ", attribute.describe());
                                    return;
                                }
                                String attributeName = attribute.name;
                                String value = attribute.getValue();
                                if(attributeName.equals("name")) {
                                    // The name attribute sets the entry name only when it has none
                                    // yet and the value is not empty.
                                    if(entry.getNameIndex() == -1 && value.length() != 0) {
                                        entry.setName(value, false);
                                    }
                                } else if(attributeName.equals("parent")) {
                                    // A parent given as a reference has its resolved id written
                                    // into the complex body at byte offset 8. A value that does
                                    // not encode as a reference is ignored.
                                    EncodedValue parent = ValueEncoder.encodeReference(entry.getPackageBlock(), value);
                                    if(parent != null) {
                                        if(parent.isError()) {
                                            String error = parent.error;
                                            throw new EncodeException(error);
                                        }
                                        entry.setComplex(true);
                                        EntryHolder holder = entry.requireHolder();
                                        int parentId = parent.data;
                                        ByteUtil.putInt(((ComplexEntryBody) holder.body).bytes, 8, parentId);
                                    }
                                } else if(attributeName.equals("formats")) {
                                    entry.setComplex(true);
                                    MapList mapList = entry.getMapList();
                                    AttributeKey key = AttributeKey.FORMATS;
                                    Iterator items = mapList.items.iterator();
                                    MapEntryItem item;
                                    do {
                                        if(!items.hasNext()) {
                                            item = null;
                                            break;
                                        }
                                        item = (MapEntryItem) items.next();
                                    } while(key != item.getAttributeKey());
                                    if(item == null) {
                                        item = mapList.addNew();
                                        item.setAttributeKey(key);
                                    }
                                    AttributeFormat integerFormat = AttributeFormat.INTEGER;
                                    // formats is split on |, with any spaces around it allowed,
                                    // and known names are ORed into one mask. Example: "reference
                                    // | color" gives REFERENCE.mask | COLOR.mask. Unknown names
                                    // are dropped, and no known names gives mask 0.
                                    String[] parts = value.trim().split("\\s*\\|\\s*");
                                    AttributeFormat[] formats = new AttributeFormat[AttributeFormat.VALUES.length];
                                    for(String part : parts) {
                                        AttributeFormat format = AttributeFormat.fromName(part);
                                        if(format != null) {
                                            // i counts the recognised formats and is shared with
                                            // the whole method. It is reset after each attribute
                                            // and each element so the next count starts at zero.
                                            formats[i] = format;
                                            i++;
                                        }
                                    }
                                    AttributeFormat[] usedFormats;
                                    if(i == 0) {
                                        usedFormats = null;
                                    } else {
                                        usedFormats = new AttributeFormat[i];
                                        System.arraycopy(formats, 0, usedFormats, 0, i);
                                    }
                                    int mask;
                                    if(usedFormats == null) {
                                        mask = 0;
                                    } else {
                                        int length = usedFormats.length;
                                        mask = 0;
                                        for(int j = 0; j < length; j++) {
                                            AttributeFormat format = usedFormats[j];
                                            if(format != null) {
                                                mask |= format.mask;
                                            }
                                        }
                                    }
                                    item.setData(mask);
                                } else {
                                    // Other root attributes become map items only when
                                    // AttributeKey knows the name, and the item for a key is
                                    // reused if present. Unknown names are ignored silently.
                                    AttributeKey key = AttributeKey.fromName(attributeName);
                                    if(key != null) {
                                        entry.setComplex(true);
                                        MapList mapList = entry.getMapList();
                                        Iterator items = mapList.items.iterator();
                                        MapEntryItem item;
                                        do {
                                            if(!items.hasNext()) {
                                                item = null;
                                                break;
                                            }
                                            item = (MapEntryItem) items.next();
                                        } while(key != item.getAttributeKey());
                                        if(item == null) {
                                            item = mapList.addNew();
                                            item.setAttributeKey(key);
                                        }
                                        // Value order for these items: a reference first, then any
                                        // literal value, then a parsed value as the fallback.
                                        // Encoding errors throw EncodeException.
                                        EncodedValue reference = ValueEncoder.encodeReference(entry.getPackageBlock(), value);
                                        if(reference != null) {
                                            if(reference.isError()) {
                                                String error = reference.error;
                                                throw new EncodeException(error);
                                            }
                                            item.setEncoded(reference);
                                        } else {
                                            EncodedValue encoded = ValueEncoder.encodeAny(value);
                                            if(encoded != null) {
                                                if(encoded.isError()) {
                                                    String error = encoded.error;
                                                    throw new EncodeException(error);
                                                }
                                                item.setEncoded(encoded);
                                            } else {
                                                item.setParsedValue(ValueParsers.parse(value));
                                            }
                                        }
                                    }
                                }
                                i = 0;
                            }
                            // Each child is classified into a kind before it is encoded.
                            ElementIterator children = element.childElements();
                            while(children.hasNext()) {
                                XmlElement child = (XmlElement) children.next();
                                String childTag = child.tagName;
                                int childKind;
                                // Kinds: 1 when the tag is a format tag, 0 for an unknown tag, 2
                                // for an item with no attributes or only a type attribute, 3 for
                                // an item whose quantity names a quantity key, and 4 for any other
                                // item, including every named item.
                                if(AttributeFormat.fromTag(childTag) != null) {
                                    childKind = 1;
                                } else if(!"item".equals(childTag)) {
                                    childKind = 0;
                                } else if(child.getAttribute("name") == null) {
                                    int size = child.attributeList.size();
                                    if(size == 0 || size == 1 && child.getAttribute("type") != null) {
                                        childKind = 2;
                                    } else {
                                        AttributeKey quantity = AttributeKey.fromName(child.getAttributeValue("quantity"));
                                        if(quantity != null && quantity.isQuantity()) {
                                            childKind = 3;
                                        } else {
                                            childKind = 4;
                                        }
                                    }
                                } else {
                                    childKind = 4;
                                }
                                // Kind 0 aborts the file. The other kinds are converted with
                                // Formatter.toOrdinal, and each branch below handles one ordinal.
                                if(childKind == 0) {
                                    EncodeErrors.fail("Unknown child bag: ", child.describe());
                                    return;
                                }
                                int ordinal = Formatter.toOrdinal(childKind);
                                if(ordinal == 0) {
                                    // Enum or flag value of an attribute definition
                                    AttributeFormat format = AttributeFormat.fromTag(child.tagName);
                                    entry.setComplex(true);
                                    MapList mapList = entry.getMapList();
                                    AttributeKey key = AttributeKey.FORMATS;
                                    Iterator items = mapList.items.iterator();
                                    MapEntryItem item;
                                    do {
                                        if(!items.hasNext()) {
                                            item = null;
                                            break;
                                        }
                                        item = (MapEntryItem) items.next();
                                    } while(key != item.getAttributeKey());
                                    if(item == null) {
                                        item = mapList.addNew();
                                        item.setAttributeKey(key);
                                    }
                                    // The format of the child tag is ORed into the entry's FORMATS
                                    // mask, so declaring an enum or flag child also marks the
                                    // attribute as accepting that format.
                                    if(format != null) {
                                        item.setData(item.getData() | format.mask);
                                    }
                                    MapEntryItem newItem = mapList.addNew();
                                    XmlAttribute nameAttribute = child.getAttribute("name");
                                    String prefix = nameAttribute.getPrefix();
                                    String value = nameAttribute.getValue();
                                    newItem.getClass();
                                    // Without a namespace prefix on the attribute, the prefix is
                                    // taken from the value text itself.
                                    if(prefix == null) {
                                        prefix = XmlPullUtil.prefixOf(value);
                                    }
                                    String localName = XmlPullUtil.localNameOf(value);
                                    EncodedValue idValue = ValueEncoder.encodeIdReference(localName);
                                    AttributeRef ref;
                                    // When the name does not encode as an id reference, packages
                                    // in the group's scope are searched in turn for a pair holding
                                    // an attribute of that local name.
                                    if(idValue == null) {
                                        PackageBlock itemBlock = newItem.getPackageBlock();
                                        TableGroup group = itemBlock.E1();
                                        PackageSet scope = group.packageScope(itemBlock);
                                        PackageCursor packages = new PackageIterator(group, scope, prefix, 1);
                                        while(true) {
                                            if(packages.hasNext()) {
                                                TypePairHolder holder = ((PackageBlock) packages.next()).E.A;
                                                PairPredicate predicate = new PairPredicate(24);
                                                Iterator pairIterator = holder.pairs.iterator(predicate);
                                                do {
                                                    if(!pairIterator.hasNext()) {
                                                        ref = null;
                                                        break;
                                                    }
                                                    ref = ((TypePair) pairIterator.next()).findAttributeRef(localName);
                                                } while(ref == null);
                                                if(ref == null) {
                                                    continue;
                                                }
                                            } else if(prefix != null) {
                                                // With no package match and a prefix present, the
                                                // group-wide findAttributeRef is the last resort.
                                                // Without a prefix the name stays unresolved.
                                                ref = group.findAttributeRef(localName);
                                            } else {
                                                ref = null;
                                            }
                                            if(ref != null) {
                                                newItem.setNameId(ref.resourceId);
                                            }
                                            break;
                                        }
                                    } else {
                                        int id = idValue.data;
                                        newItem.setNameId(id);
                                        PackageBlock itemBlock = newItem.getPackageBlock();
                                        ref = new AttributeRef(itemBlock, id);
                                    }
                                    // An unresolved name throws, naming the format (for example
                                    // enum) and the child.
                                    if(ref == null) {
                                        String message = "Unknown " + format.getName() + " name: " + child.describe();
                                        throw new EncodeException(message);
                                    }
                                    // The numeric value comes from the value attribute, or else
                                    // from the trimmed text of the child.
                                    String raw = child.getAttributeValue("value");
                                    if(raw == null) {
                                        raw = child.getTextContent();
                                        if(raw != null) {
                                            raw = raw.trim();
                                        }
                                    }
                                    EncodedValue encoded = ValueEncoder.encodeAny(raw);
                                    if(encoded != null) {
                                        if(!encoded.isError()) {
                                            newItem.setEncoded(encoded);
                                            // A successful enum or flag value also sets the flag
                                            // on the entry's body.
                                            EntryHolder holder = entry.holder;
                                            (holder != null ? holder.body : null).setFlag(true);
                                            continue;
                                        }
                                        EncodeErrors.failWith(encoded.error, child.describe());
                                        return;
                                    }
                                    EncodeErrors.fail("Unexpected value: ", child.describe());
                                    return;
                                }
                                if(ordinal != 1) {
                                    if(ordinal != 2) {
                                        if(ordinal == 3) {
                                            // Style item
                                            entry.setComplex(true);
                                            BaseMapItem mapItem = entry.getMapList().addNew();
                                            mapItem.getClass();
                                            XmlAttribute nameAttribute = child.getAttribute("name");
                                            EncodedValue encoded;
                                            // Missing or unknown attribute names are turned into
                                            // error values, so both are reported through the same
                                            // check below.
                                            if(nameAttribute == null) {
                                                encoded = new EncodedValue("Missing attribute name");
                                            } else {
                                                String prefix = nameAttribute.getPrefix();
                                                String value = nameAttribute.getValue();
                                                String text = child.getTextContent();
                                                AttributeRef ref = mapItem.findAttribute(prefix, value);
                                                if(ref == null) {
                                                    encoded = new EncodedValue("Unknown attribute name");
                                                } else {
                                                    encoded = mapItem.encodeAttributeValue(ref, text);
                                                }
                                            }
                                            if(encoded.isError()) {
                                                EncodeErrors.failWith(encoded.error, child.describe());
                                                return;
                                            }
                                        }
                                    } else {
                                        // Plurals item
                                        AttributeKey quantity = AttributeKey.fromName(child.getAttributeValue("quantity"));
                                        // A plurals item without a known quantity stops the file.
                                        // Valid items store a reference, a literal, or a styled
                                        // string, in that order of preference.
                                        if(quantity == null) {
                                            EncodeErrors.fail("Failed to get attribute 'quantity'", child.describe());
                                            return;
                                        }
                                        entry.setComplex(true);
                                        MapEntryItem item = entry.getMapList().addNew();
                                        item.setAttributeKey(quantity);
                                        String text = child.getTextContent();
                                        EncodedValue encoded = ValueEncoder.encodeReference(entry.getPackageBlock(), text);
                                        if(encoded == null) {
                                            encoded = ValueEncoder.encodeAny(text);
                                        }
                                        if(encoded != null) {
                                            if(encoded.isError()) {
                                                EncodeErrors.failWith(encoded.error, child.describe());
                                                return;
                                            }
                                            item.setEncoded(encoded);
                                        } else {
                                            item.setString(XmlStyling.toStyledString(child));
                                        }
                                    }
                                } else {
                                    // Array item
                                    entry.setComplex(true);
                                    MapEntryItem item = entry.getMapList().addNew();
                                    // + binds tighter than |, so the name id is 0x1000000 |
                                    // (position + 1). The first item gets 0x1000001, the next
                                    // 0x1000002.
                                    item.setNameId(0x1000000 | item.position + 1);
                                    String text = child.getTextContent();
                                    EncodedValue encoded = ValueEncoder.encodeReference(entry.getPackageBlock(), text);
                                    if(encoded == null) {
                                        XmlElement parentElement = child.getParentElement();
                                        AttributeFormat format;
                                        if(parentElement == null) {
                                            format = null;
                                        } else {
                                            String parentTag = parentElement.tagName;
                                            // The format comes from the parent tag before its
                                            // first hyphen: integer-array gives integer,
                                            // string-array gives string, and plain array gives no
                                            // format.
                                            int dash = parentTag.indexOf(45);
                                            format = dash < 0 ? null : AttributeFormat.fromName(parentTag.substring(0, dash));
                                        }
                                        encoded = ValueEncoder.encodeTyped(text, format);
                                    }
                                    if(encoded != null) {
                                        if(encoded.isError()) {
                                            // A typed array value that fails to encode is reported
                                            // as an unexpected array value, not with the encoder's
                                            // own error text.
                                            EncodeErrors.fail("Unexpected array value: ", child.describe());
                                            return;
                                        }
                                        item.setEncoded(encoded);
                                    } else {
                                        item.setString(XmlStyling.toStyledString(child));
                                    }
                                }
                            }
                            // After the children are encoded, a body in a type whose name contains
                            // attr, or is exactly id, gets its flag set. Entries without a body or
                            // an owning type are left alone.
                            EntryHolder holder = entry.holder;
                            EntryBody body;
                            if(holder != null) {
                                body = holder.body;
                            } else {
                                body = null;
                            }
                            if(body == null) {
                                break done;
                            }
                            ConfigTypeBlock owner = entry.getTypeBlock();
                            if(owner == null) {
                                break done;
                            }
                            TypeNameInfo info = owner.getTypeNameInfo();
                            String ownerType;
                            boolean contains;
                            if(info != null && (ownerType = info.name) != null) {
                                contains = ownerType.contains("attr");
                            } else {
                                contains = false;
                            }
                            if(!contains) {
                                TypeNameInfo ownerInfo = owner.getTypeNameInfo();
                                if(ownerInfo != null ? !"id".equals(ownerInfo.name) : true) {
                                    break done;
                                }
                            }
                            body.setFlag(true);
                            break done;
                        }
                    }
                    // The simple path forces a non-complex entry before encoding, even if an
                    // earlier pass made it complex.
                    entry.setComplex(false);
                    boolean isId;
                    if(!MiscUtils.isEmpty(element.childElements())) {
                        isId = false;
                    } else {
                        String elementTag = element.tagName;
                        int marker = TypeNameEntry.MARKER;
                        // An <id> element with no child elements is handled as a declaration and
                        // not as a value.
                        isId = "id".equals(elementTag);
                    }
                    if(isId) {
                        if(MiscUtils.isEmpty(element.childrenOfType(XmlTextNode.class, null))) {
                            // An empty <id/> is stored as a BOOLEAN with data 0. An id that has
                            // text is encoded like any other simple value.
                            ValueItem value = (EntryValue) entry.setComplex(false).value;
                            value.setValueType(ValueType.BOOLEAN);
                            value.setData(0);
                        } else {
                            encodeSimpleValue(element, entry);
                        }
                        EntryHolder holder = entry.holder;
                        EntryBody body;
                        if(holder != null) {
                            body = holder.body;
                        } else {
                            body = null;
                        }
                        body.setFlag(true);
                        // Ids also get their body flag set and bit 2 of byte 2 in the body bytes
                        // set.
                        ByteUtil.setBit(body.bytes, 2, 2, true);
                    } else {
                        encodeSimpleValue(element, entry);
                    }
                    EntryHolder holder = entry.holder;
                    EntryBody body;
                    if(holder != null) {
                        body = holder.body;
                    } else {
                        body = null;
                    }
                    // Same attr or id type rule as on the complex path, so flagging depends on the
                    // owning type and not on the tag.
                    if(body != null) {
                        ConfigTypeBlock owner = entry.getTypeBlock();
                        if(owner != null) {
                            TypeNameInfo info = owner.getTypeNameInfo();
                            String ownerType;
                            boolean contains;
                            if(info != null && (ownerType = info.name) != null) {
                                contains = ownerType.contains("attr");
                            } else {
                                contains = false;
                            }
                            if(!contains) {
                                TypeNameInfo ownerInfo = owner.getTypeNameInfo();
                                if(ownerInfo != null ? "id".equals(ownerInfo.name) : false) {
                                    body.setFlag(true);
                                }
                            } else {
                                body.setFlag(true);
                            }
                        }
                    }
                }
                // Resets the shared format counter so the next element starts at zero.
                i = 0;
            }
            return;
        }
        // Reached when the first tag after skipping is not a start tag. Events 0 to 10 are shown
        // by name from XmlPullUtil.EVENT_NAMES, and any other number as digits.
        StringBuilder builder = new StringBuilder("Expecting xml state START_TAG but found: ");
        int eventType = parser.eventType;
        String[] eventNames = XmlPullUtil.EVENT_NAMES;
        String message = builder.append(eventType >= 0 && eventType < 11 ? eventNames[eventType] : String.valueOf(eventType)).toString();
        throw new EncodeException(message);
        } finally {
            // Runs on every exit, including the early returns after EncodeErrors.fail.
            parser.close();
        }
    }


    /**
     * Cancels only when the current entry exists and has a predicate. Otherwise nothing happens.
     */
    @Override public void cancel() {
        ComponentRef r = this.getCurrentEntry();
        if((r != null ? r.predicate : null) != null) {
            Controller v = (Controller) this.first;
            Object obj = this.second;
            Controller.cancelOne(v, obj);
        }
    }


    /**
     * Accepts everything when there is no current entry or its predicate is empty. Otherwise the
     * predicate decides, run inside a child snapshot.
     */
    @Override public boolean canHandle(Candidate candidate) {
        Predicate2 f;
        ComponentRef r = this.getCurrentEntry();
        if(r != null) {
            f = r.predicate;
        } else {
            f = null;
        }
        if(f != null && !f.isEmpty()) {
            BaseState snapshot = MiscUtils.getCurrentSnapshot();
            RootAccessApi handle;
            if(snapshot != null) {
                handle = snapshot.getHandle();
            } else {
                handle = null;
            }
            // The test runs against a child of the current snapshot, so state it touches is
            // applied back to the parent in a controlled way.
            BaseState child = MiscUtils.createChildSnapshot(snapshot);
            boolean failed = false;

            boolean result;
            try {
                // failed is set before the test and cleared only after it returns, so an exception
                // from test still applies the snapshot in finally before it propagates.
                failed = true;
                result = f.test(candidate);
                failed = false;
            } finally {
                if(failed) {
                    MiscUtils.applySnapshot(snapshot, child, handle);
                }
            }

            // On success the child is applied here. Exactly one of the two applySnapshot calls
            // runs on each path.
            MiscUtils.applySnapshot(snapshot, child, handle);
            return result;
        } else {
            return true;
        }
    }


    /**
     * Reads the int property from first, shifts it right by shift, masks width bits and compares
     * the result with value. Example: shift 3, width 1, value 1 and property 0b1000 give 1 & 1 =
     * 1, so it returns true.
     */
    public boolean checkFlag(PropertyRef v, Object obj) {
        v.getClass();
        BitFlag w = (BitFlag) this.second;
        return (((Number) ((PropertyReference) this.first).get(obj)).intValue()
                >>> w.shift
                & (1 << w.width) - 1) == w.value;
    }


    /**
     * Done when there is no current entry or predicate, or the predicate is empty. This matches
     * canHandle, which accepts everything in those same cases.
     */
    @Override public boolean isDone() {
        Predicate2 f;
        ComponentRef r = this.getCurrentEntry();
        if(r != null) {
            f = r.predicate;
        } else {
            f = null;
        }
        if(f != null) {
            return f.isEmpty();
        } else {
            return true;
        }
    }


    /**
     * Merges try blocks into a sorted list of disjoint address ranges, each holding the handlers
     * that cover it. Overlapping try blocks split ranges so that every range has one fixed handler
     * list.
     */
    public static ArrayList buildCatchTable(List list) {
        // Kind 19 takes the default branch of the constructor: first is the head sentinel and
        // second the tail, and ranges live between them.
        Holder2 ranges = new Holder2(19);

        for(TryBlock tryBlock : (List<TryBlock>) list) {
            int start = tryBlock.start();
            // Ranges are half-open: start is included and start + length is not.
            int end = tryBlock.length() + start;

            for(CatchHandler handler : (List<CatchHandler>) tryBlock.handlers()) {
                RangeNode tail = (RangeNode) ranges.second;
                RangeNode segment = ((RangeNode) ranges.first).next;
                InstructionFactory span;

                // Find or create the run of segments covering [start, end)
                findSpan:
                while(true) {
                    // Walks the segments until one contains or follows start. A segment that
                    // starts at start is used as is, and one that straddles start is split there.
                    if(segment != tail) {
                        int segmentStart = segment.start;
                        int segmentEnd = segment.end;
                        if(start != segmentStart) {
                            if(start > segmentStart && start < segmentEnd) {
                                segment = segment.splitAt(start);
                            } else {
                                if(start >= segmentStart) {
                                    segment = segment.next;
                                    continue;
                                }

                                // The new range ends at or before this segment, so it fits in the
                                // gap and becomes a single-node span. Example: existing [10,12)
                                // and new [0,4) insert [0,4) before it.
                                if(end <= segmentStart) {
                                    RangeNode created = new RangeNode(start, end);
                                    segment.insertBefore(created);
                                    span = new InstructionFactory(17, created, created);
                                    break;
                                }

                                // The new range starts in a gap and runs into this segment, so the
                                // gap part is inserted first and the span begins there. Example:
                                // new [8,12) before [10,12) inserts [8,10).
                                RangeNode created = new RangeNode(start, segmentStart);
                                segment.insertBefore(created);
                                segment = created;
                            }
                        }
                    } else {
                        // Every segment lies before start, which ends the search with no segment.
                        segment = null;
                    }

                    // Finds where end falls: exactly at a segment end, inside a segment (which is
                    // then split), or in the gap before a segment (which gets a filler node from
                    // the previous end).
                    if(segment != null) {
                        for(RangeNode s = segment; s != tail; s = s.next) {
                            int sStart = s.start;
                            int sEnd = s.end;
                            // Continuing the [8,12) example: [8,10) ends at 10, not 12, so the
                            // walk moves on, and [10,12) ends at 12, giving the span [8,10) to
                            // [10,12).
                            if(end == sEnd) {
                                span = new InstructionFactory(17, segment, s);
                                break findSpan;
                            }

                            if(end > sStart && end < sEnd) {
                                s.splitAt(end);
                                span = new InstructionFactory(17, segment, s);
                                break findSpan;
                            }

                            if(end <= sStart) {
                                RangeNode created = new RangeNode(s.prev.end, end);
                                s.insertBefore(created);
                                span = new InstructionFactory(17, segment, created);
                                break findSpan;
                            }
                        }

                        // end lies past the last segment, so a node from the last end to end
                        // closes the span.
                        RangeNode created = new RangeNode(tail.prev.end, end);
                        tail.insertBefore(created);
                        span = new InstructionFactory(17, segment, created);
                        break;
                    }

                    // Reached when no segment exists at or after start. Example: existing [0,4)
                    // and new [10,12) append [10,12) before the tail.
                    RangeNode created = new RangeNode(start, end);
                    tail.insertBefore(created);
                    span = new InstructionFactory(17, created, created);
                    break;
                }

                RangeNode node = (RangeNode) span.primary;
                RangeNode last = (RangeNode) span.secondary;
                int position = start;

                // Walks the span from its first node to its last, filling any gap between nodes so
                // that no address in [start, end) goes uncovered.
                do {
                    int nodeStart = node.start;
                    if(nodeStart > position) {
                        RangeNode gap = new RangeNode(position, nodeStart);
                        node.insertBefore(gap);
                        node = gap;
                    }

                    ArrayList items = node.items;
                    Iterator iterator = items.iterator();

                    // Adds the handler unless the node already has one with the same type. Typed
                    // handlers match by type name and catch-all handlers by their null type.
                    while(true) {
                        if(!iterator.hasNext()) {
                            items.add(handler);
                            break;
                        }
                        CatchHandler existing = (CatchHandler) iterator.next();
                        String existingType = existing.getType();
                        String handlerType = handler.getType();
                        if(existingType == null) {
                            if(handlerType != null) {
                                continue;
                            }

                            // Two catch-all handlers on the same range must target the same
                            // address. The same address is a duplicate and is skipped, and a
                            // different one throws VerifierException.
                            if(existing.getAddress() != handler.getAddress()) {
                                throw new VerifierException(null,
                                        "Multiple overlapping catch all handlers with different handlers",
                                        new Object[0]);
                            }
                        } else if(!existingType.equals(handlerType)) {
                            continue;
                        }

                        break;
                    }

                    // The loop stops once the node just processed is last.
                    position = node.end;
                    node = node.next;
                } while(node.prev != last);
            }
        }

        // The filled range list is handed to RouteBuilder.wrap inside a LazyIterable.
        return RouteBuilder.wrap(new LazyIterable(ranges));
    }


    /**
     * Applies a batch of edit commands to the TextBuffer in second and then records a new
     * EditResult in first, which the next call uses as the previous state.
     */
    public EditResult applyEditCommands(List list) {
        Object command = null;

        try {
            int size = list.size();

            for(int i = 0; i < size; ++i) {
                Callback2 editCommand = (Callback2) list.get(i);
                // Tracks the command being applied, so the error report can point at the one that
                // threw.
                command = editCommand;
                editCommand.onEvent((TextBuffer) this.second);
            }
        } catch(Exception exception) {
            StringBuilder builder = new StringBuilder();
            TextContent content = (TextContent) ((TextBuffer) this.second).content;
            int k = content.getLength();
            String composition = String.valueOf(((TextBuffer) this.second).getComposition());
            TextBuffer buffer = (TextBuffer) this.second;
            String s = "Error while applying EditCommand batch to buffer (" + "length=" + k + ", composition=" + composition + ", selection=" + Selection.toDebugString(ValueUtils
                    .packRange(buffer.selectionStart, buffer.selectionEnd)) + "):";
            builder.append(s);
            builder.append('\n');
            // The error message lists the buffer length, composition and selection, then every
            // command on its own line, with formatting that receives the failing command and this
            // holder.
            ListUtil.joinTo(list, builder, "\n", null, null, new ElementFormatter(8, command, this), 60);
            s = builder.toString();
            throw new RuntimeException(s, exception);
        }

        TextBuffer w = (TextBuffer) this.second;
        w.getClass();
        TextContent content = (TextContent) w.content;
        String s = content.toString();
        TextSnapshot snapshot = new TextSnapshot(s);
        TextBuffer w1 = (TextBuffer) this.second;
        long f = ValueUtils.packRange(w1.selectionStart, w1.selectionEnd);
        Selection current = new Selection(f);
        Selection selection = null;
        // When the previous result's selection was not reversed, the current selection's start is
        // used as is.
        if(!Selection.isReversed(((EditResult) first).selection)) {
            selection = current;
        }

        long packed;
        if(selection != null) {
            packed = selection.start;
        } else {
            // Otherwise the current range is packed with end and start swapped, so a reversed
            // selection stays reversed across batches.
            packed = ValueUtils.packRange(Selection.endOf(f),
                    Selection.startOf(f));
        }

        Selection composition = ((TextBuffer) this.second).getComposition();
        EditResult result = new EditResult(snapshot, packed, composition);
        // Saving the result here is what the next call's reversed check reads.
        this.first = result;
        return result;
    }


    /**
     * Because T is inferred as an unchecked type at the call site, any Throwable, including a
     * checked exception, leaves without a throws clause or a wrapper. The declared return type
     * lets callers write throw sneakyThrow(x).
     */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
