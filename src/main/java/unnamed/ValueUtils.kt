/*
 * Collects helpers used across several layers. decodeValue reads one dex encoded value: it takes a
 * header byte, pulls the payload through readSizedValue, and recurses through readEncodedArray and
 * the annotation reader for nested values. The text-layout and selection helpers pass positions as
 * two float bit patterns packed into one long, and ranges as start and end ints packed the same
 * way; textRange and packPoint build these longs. flatButton fills in its own defaults and then
 * delegates to actionButton, which does the composing. The mutable fields properties and
 * sharedState are not read by any method in this object.
 */
package unnamed

import android.graphics.PointF
import kotlinx.coroutines.flow.Flow
import java.io.IOException
import java.lang.reflect.Constructor
import java.lang.reflect.Modifier
import java.nio.ByteBuffer
import java.util.Arrays
import java.util.Properties
import kotlin.coroutines.coroutineContext

object ValueUtils {
    /**
     * Null until assigned from outside; no method in this object reads or writes it.
     */
    @JvmField
    var properties: Properties? = null

    /**
     * Like properties, it starts null and no method in this object uses it.
     */
    @JvmField
    var sharedState: SharedState? = null

    /**
     * Lowercase hexadecimal digits indexed by nibble value, so HEX_DIGITS[0xb] is 'b'.
     */
    @JvmField
    val HEX_DIGITS = charArrayOf('0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f')

    /**
     * Zero-length array that collectionToArray returns for every empty input instead of
     * allocating, so callers can get this same instance back.
     */
    @JvmField
    val EMPTY_ARRAY: Array<Any?> = arrayOfNulls(0)

    @JvmField
    val INITIAL_FLAG_STATE = FlagState(false)

    @JvmField
    val DEFAULT_TAGGED_VALUE = TaggedValue(18)

    @JvmField
    val RESOLUTION_ANCHOR_PROVIDER = NamedSymbol("ResolutionAnchorProvider", 7)

    /**
     * Treats element as a context of one: returns element only when its own key matches key,
     * otherwise null.
     */
    @JvmStatic
    fun getElement(element: ContextElement, key: ContextKey): ContextElement? {
        if (Equality.areEqual(element.getKey(), key)) {
            return element
        }
        return null
    }

    /** Returns the line under [position] (packed x/y floats), or -1 when it lies outside the text. */
    @JvmStatic
    fun lineIndexAt(paragraph: MultiLineText, position: Long, slopConfig: TouchSlopConfig?): Int {
        // Slop widens the accepted area on every side; with no config the line and width bounds
        // are exact.
        val slop: Float = if (slopConfig != null) {
            slopConfig.slop()
        } else {
            0.0f
        }
        // position holds x's float bits in the high 32 bits and y's in the low 32, the layout
        // packPoint produces. The low half is decoded first because the line is chosen by height.
        // Example: a point at (10.0f, 25.5f) gives y = 25.5f here.
        val y = (0xffffffffL and position).toInt()
        val line = paragraph.lineForVerticalPosition(Float.fromBits(y))
        // The line chosen for y is checked again against its own top and bottom, so a y outside
        // the returned line is rejected rather than accepted. Example: with slop 4 and a line
        // spanning 0..20, y = 23 passes and y = 25 gives -1.
        if (!(Float.fromBits(y) < paragraph.lineTop(line) - slop) && !(Float.fromBits(y) > paragraph.lineBottom(line) + slop)) {
            val x = (position shr 32).toInt()
            // Horizontally the text spans 0 to width, again widened by slop on both sides.
            if (!(Float.fromBits(x) < -slop) && !(Float.fromBits(x) > paragraph.width + slop)) {
                return line
            }
        }
        return -1
    }

    @JvmStatic
    fun rangeInRect(state: TextLayoutState, rect: BoundsRect, granularity: Int): Long {
        // The center inclusion strategy is fixed here; only granularity comes from the caller.
        val strategy = InclusionStrategies.CENTER
        val holder = state.layoutHolder()
        val paragraph: MultiLineText? = if (holder != null) {
            holder.result.multiParagraph
        } else {
            null
        }
        // Without a layout or attached coordinates there is nothing to hit-test, so the empty
        // range is returned.
        val coords = state.coordinates()
        if (paragraph != null && coords != null) {
            // windowToLocal(0L) maps the window origin (both float halves 0.0f) into local space.
            // Translating rect by that offset moves the window-space rectangle into the text's
            // local coordinates before the lookup.
            return paragraph.rangeForRect(rect.translate(coords.windowToLocal(0L)), granularity, strategy)
        }
        return TextRanges.ZERO
    }

    @JvmStatic
    fun invalidMessage(rule: Rule, target: RuleTarget): String? {
        // Returns null when target passes rule, and the rule's message only when it fails.
        if (!rule.test(target)) {
            return rule.message()
        }
        return null
    }

    @JvmStatic
    fun isPunctuation(codePoint: Int): Boolean {
        // Accepts the Character punctuation categories: connector (23), dash (20), end (22), final
        // quote (30), initial quote (29), other (24) and start (21). Math symbols and currency
        // signs are excluded. Example: '-' gives true, '+' gives false.
        val type = Character.getType(codePoint)
        return type == 23 || type == 20 || type == 22 || type == 30 || type == 29 || type == 24 || type == 21
    }

    @JvmStatic
    fun isIdentifierChar(codePoint: Int, allowAll: Boolean): Boolean {
        // allowAll skips the IdentifierRules check; otherwise a code point it rejects gives false
        // at once.
        if (allowAll || IdentifierRules.isPermitted(codePoint)) {
            // Code points from 880 up never pass this branch, and a point that enters it must also
            // be a Java identifier part. A hyphen (45) enters the branch but fails
            // isJavaIdentifierPart and the test below, so '-' gives false, while '_' gives true.
            if (codePoint < 880 && Character.isUnicodeIdentifierPart(codePoint) && !Character.isIdentifierIgnorable(codePoint) ||
                codePoint == 46 || codePoint == 45
            ) {
                if (Character.isJavaIdentifierPart(codePoint)) {
                    return true
                }
            }
            // Reached when the tests above fail. Only a period (46) is still accepted here,
            // because isJavaIdentifierPart rejects it above.
            return codePoint == 46
        }
        return false
    }

    @JvmStatic
    fun isWhitespaceOrNbsp(codePoint: Int): Boolean {
        // Character.isWhitespace does not count the no-break space 160, so it is added explicitly.
        return Character.isWhitespace(codePoint) || codePoint == 160
    }

    /** Whitespace that does not break a line or a paragraph. */
    @JvmStatic
    fun isInlineWhitespace(codePoint: Int): Boolean {
        if (isWhitespaceOrNbsp(codePoint)) {
            // Excludes line separators (13), paragraph separators (14) and line feed (10). A
            // space, a tab or a no-break space returns true, and so does a carriage return, which
            // falls into none of those.
            val type = Character.getType(codePoint)
            if (type != 14 && type != 13 && codePoint != 10) {
                return true
            }
        }
        return false
    }

    @JvmStatic
    fun levelOf(emphasis: Emphasis?): Int {
        // Null and unlisted values fall back to 1, the same level as NORMAL.
        return when (emphasis) {
            Emphasis.NORMAL -> 1
            Emphasis.LOW -> 2
            Emphasis.MEDIUM -> 3
            Emphasis.HIGH -> 4
            else -> 1
        }
    }

    @JvmStatic
    fun minusKey(element: ContextElement, key: ContextKey): ContextSet {
        // Removes key from a one-element context: the result is the empty context when the key
        // matches, otherwise the element unchanged.
        return if (Equality.areEqual(element.getKey(), key)) EmptyContext.instance else element
    }

    @JvmStatic
    fun readEncodedArray(input: DexInput, dex: DexInput): ArrayList<EncodedValue?> {
        // The array begins with its element count as a ULEB128, followed by that many encoded
        // values. Each is decoded with decodeValue, so nested arrays and annotations recurse.
        val size = CommonUtils.readUleb128(input)
        val list = ArrayList<EncodedValue?>(size)
        for (index in 0 until size) {
            list.add(decodeValue(input, dex))
        }
        return list
    }

    @JvmStatic
    fun parseIntOrZero(value: String?): Int {
        // Integer.parseInt throws NumberFormatException for null, empty, non-decimal or
        // out-of-range input. Each such case logs a warning and returns 0, so callers cannot tell
        // a real "0" from a bad value.
        return try {
            Integer.parseInt(value, 10)
        } catch (e: NumberFormatException) {
            AppLog.warn(StringHelper.concat("Unable to parse int from string value: ", value))
            0
        }
    }

    @JvmStatic
    fun parseLongOrZero(value: String?): Long {
        // Same contract as parseIntOrZero over the long range: "9223372036854775808" overflows and
        // returns 0 after a warning.
        return try {
            java.lang.Long.parseLong(value, 10)
        } catch (e: NumberFormatException) {
            AppLog.warn(StringHelper.concat("Unable to parse long from string value: ", value))
            0L
        }
    }

    /**
     * Reads a little-endian value of [byteCount] bytes. A non-zero [padTo] shifts the value left up to
     * that many bytes; otherwise the value is optionally sign-extended to eight bytes.
     */
    @JvmStatic
    fun readSizedValue(byteCount: Int, padTo: Int, input: DexInput, signExtend: Boolean): Long {
        // Bytes arrive least significant first; byte index i lands at bit 8*i. Example: bytes 0x34
        // then 0x12 build 0x1234.
        var count = byteCount
        var value = 0L
        // Keeps the most significant byte read, whose top bit decides sign extension below; it
        // stays 0 when byteCount is 0.
        var last = 0L
        for (index in 0 until count) {
            last = input.readUByte().toLong()
            value = value or (last shl index * 8)
        }
        // Zero-extends on the right for float and double payloads: each missing byte shifts the
        // value up by 8 bits. Example: a float with bytes 0x80, 0x3F gives 0x3F80, and two shifts
        // make 0x3F800000, which is 1.0f.
        if (padTo != 0) {
            while (count < padTo) {
                value = value shl 8
                count++
            }
            return value
        }
        // Fills the unread upper bytes with 0xFF when the top byte read is negative. Example: one
        // byte 0xFF becomes -1L, while one byte 0x7F stays 127.
        if (signExtend && (last and 0x80L) != 0L) {
            while (count < 8) {
                value = value or (255L shl count * 8)
                count++
            }
        }
        return value
    }

    @JvmStatic
    fun decodeValue(input: DexInput, dex: DexInput): EncodedValue? {
        // The header keeps the value type in its low five bits and an argument in its top three.
        // For sized types the argument is the payload length minus one, so size runs from 1 to 8
        // bytes.
        val header = input.readUByte()
        val type = header and 0x1f
        // Initial method-handle kind; only stored kind code 4 below leaves it unchanged.
        var handleKind = 5
        val arg = (header and 0xe0) shr 5
        val size = arg + 1
        when (type) {
            0 -> {
                // A byte value is always one signed byte read straight from the underlying
                // ByteBuffer, not through readSizedValue.
                val value = (input.buffer as ByteBuffer).get()
                return EncodedValue(3, value)
            }
            6 -> {
                val value = readSizedValue(size, 0, input, true)
                return EncodedValue(7, value)
            }
            2 -> {
                // Short, char and int payloads are read into a long and then narrowed. Char is
                // read unsigned; short and int are sign-extended.
                val value = readSizedValue(size, 0, input, true).toInt().toShort()
                return EncodedValue(4, value)
            }
            3 -> {
                val value = readSizedValue(size, 0, input, false).toInt().toChar()
                return EncodedValue(5, value)
            }
            4 -> {
                val value = readSizedValue(size, 0, input, true).toInt()
                return EncodedValue(6, value)
            }
            16 -> {
                // Float and double payloads are stored left-aligned, so they are zero-extended on
                // the right to 4 and 8 bytes before the bits are reinterpreted.
                val value = Float.fromBits(readSizedValue(size, 4, input, false).toInt())
                return EncodedValue(8, value)
            }
            17 -> {
                val value = Double.fromBits(readSizedValue(size, 8, input, false))
                return EncodedValue(9, value)
            }
            21 -> {
                // Types 21 through 26 carry an index into a dex table, resolved against dex rather
                // than input.
                val proto = dex.protoAt(readSizedValue(size, 0, input, false).toInt())
                return EncodedValue(15, proto)
            }
            22 -> {
                // Each method-handle item is 8 bytes, so index times 8 plus the table offset from
                // the file header positions dex at it. This moves dex's read position as a side
                // effect.
                dex.seek(readSizedValue(size, 0, input, false).toInt() * 8 + (dex.file as DexFile).header.methodHandleOffset)
                // Maps the stored handle type 0 to 8 onto this code's kind values; for example,
                // stored 5 becomes 6, stored 6 becomes 8 and stored 7 stays 7. Any other code is
                // reported through Errors.illegalArgument, and the method then returns null.
                val kindCode = dex.readUShort()
                when (kindCode) {
                    0 -> handleKind = 1
                    1 -> handleKind = 2
                    2 -> handleKind = 3
                    3 -> handleKind = 4
                    4 -> {
                    }
                    5 -> handleKind = 6
                    6 -> handleKind = 8
                    7 -> handleKind = 7
                    8 -> handleKind = 9
                    else -> {
                        Errors.illegalArgument(StringHelper.concat("Unknown method handle type: 0x", Integer.toHexString(kindCode)))
                        return null
                    }
                }
                // Skips the two bytes between the handle type and the field or method id.
                dex.skip(2)
                val memberIndex = dex.readUShort()
                val handle: MethodHandleValue
                // Field-access kinds resolve a field id and its type name; every other kind
                // becomes a method reference.
                if (MethodHandleKinds.isFieldAccess(handleKind)) {
                    val field = FieldRef(null)
                    field.type = dex.typeNameAt(dex.readFieldId(field, memberIndex))
                    handle = MethodHandleValue(handleKind, 0, field)
                } else {
                    val method = MethodRef()
                    // The id puts the dex file's index in the high 16 bits and the member index in
                    // the low 16. Both are masked to 16 bits, so larger values lose their upper
                    // bits. Example: file 2 and member 5 give 0x00020005.
                    method.id = (((dex.file as DexFile).index and 0xffff) shl 16) or (memberIndex and 0xffff)
                    method.index = memberIndex
                    method.dex = dex
                    handle = MethodHandleValue(handleKind, 1, method)
                }
                return EncodedValue(16, handle)
            }
            23 -> {
                val value = dex.stringAt(readSizedValue(size, 0, input, false).toInt())
                return EncodedValue(10, value)
            }
            24 -> {
                val value = dex.typeNameAt(readSizedValue(size, 0, input, false).toInt())
                return EncodedValue(11, value)
            }
            // Field (25) and enum (27) values decode the same way and both produce kind 13, so the
            // two cannot be told apart afterwards.
            25, 27 -> {
                val fieldIndex = readSizedValue(size, 0, input, false).toInt()
                val field = FieldRef(null)
                field.type = dex.typeNameAt(dex.readFieldId(field, fieldIndex))
                return EncodedValue(13, field)
            }
            26 -> {
                val methodIndex = readSizedValue(size, 0, input, false).toInt()
                val method = MethodRef()
                method.id = (((dex.file as DexFile).index and 0xffff) shl 16) or (methodIndex and 0xffff)
                method.index = methodIndex
                method.dex = dex
                return EncodedValue(14, method)
            }
            28 -> {
                val list = readEncodedArray(input, dex)
                return EncodedValue(17, list)
            }
            29 -> {
                val annotation = AnnotationReader.read(input, dex, false)
                return EncodedValue(18, annotation)
            }
            // Null carries no payload and reuses the shared EncodedValue.NULL.
            30 -> return EncodedValue.NULL
            31 -> {
                // A boolean keeps its value in the header argument and reads no payload bytes:
                // argument 1 is true, anything else false.
                val value = arg == 1
                return EncodedValue(2, value)
            }
            else -> {
                // Any other type (1, 5, 7 through 15, 18 through 20) throws DexFormatException
                // with the type shown in hex.
                val message = StringHelper.concat("Unknown encoded value type: 0x", Integer.toHexString(type))
                throw DexFormatException(message)
            }
        }
    }

    @JvmStatic
    fun plusContext(element: ContextElement, context: ContextSet): ContextSet {
        return SharedUtils.plusContext(element, context)
    }

    @JvmStatic
    fun toIntBounds(rect: BoundsRect): IntBounds {
        // Math.round rounds halves up, so 1.5 becomes 2 and -1.5 becomes -1. Each edge is rounded
        // on its own, so the integer width need not equal the rounded float width.
        return IntBounds(Math.round(rect.left), Math.round(rect.top), Math.round(rect.right), Math.round(rect.bottom))
    }

    @JvmStatic
    fun modifierFrom(block: Callback2): UiModifier {
        return BlockModifier(block)
    }

    @JvmStatic
    fun stateIn(upstream: UpstreamFlow, scope: TaskScope, started: StartPolicy, initial: Float?): ReadOnlyValueFlow {
        // The config always carries the empty context, and that is the context the launch below
        // receives.
        val config = SharingConfig(16, upstream, EmptyContext.instance)
        val state = FlowFactory.mutable(initial)
        val context = config.context as ContextSet
        val source = config.upstream as Flow<*>
        // The eager policy starts the sharing task with the default start mode; any other policy
        // uses the undispatched mode. The returned flow pairs the mutable state, seeded with
        // initial, with the launched job.
        val job = Launcher.launch(
            scope,
            context,
            if (started == StartPolicies.eager) StartMode.DEFAULT else StartMode.UNDISPATCHED,
            SharingTask(started, source, state, initial, null, 5)
        )
        return ReadOnlyValueFlow(state, job)
    }

    @JvmStatic
    fun substituteTypeParameters(
        typeParameters: List<TypeParam>,
        originalSubstitution: Substitution,
        newContainingDeclaration: DeclarationOwner,
        result: ArrayList<AbstractTypeParam>
    ): Substitutor? {
        // Same as the five-argument overload without change tracking. A null result is reported
        // through Errors.assertionError before null is returned.
        val substitutor = substituteTypeParameters(typeParameters, originalSubstitution, newContainingDeclaration, result, null)
        if (substitutor != null) {
            return substitutor
        }
        Errors.assertionError("Substitution failed")
        return null
    }

    /** Copies [typeParameters] into [newContainingDeclaration]; sets `wereChanges[0]` when a bound changed. */
    @JvmStatic
    fun substituteTypeParameters(
        typeParameters: List<TypeParam>,
        originalSubstitution: Substitution,
        newContainingDeclaration: DeclarationOwner,
        result: MutableList<AbstractTypeParam>,
        wereChanges: BooleanArray?
    ): Substitutor? {
        // First pass: copy each parameter into the new owner, using its list position as index,
        // and map the original's type constructor to the copy's default type. Every copy exists
        // before any bound is substituted, so a bound that names a later parameter, or the
        // parameter itself, still resolves to a copy.
        val mapping = HashMap<Any?, Any?>()
        val copies = HashMap<TypeParam, AbstractTypeParam>()
        var index = 0
        for (descriptor in typeParameters) {
            val copy = TypeParamImpl.createMutable(
                newContainingDeclaration,
                descriptor.getAnnotations(),
                descriptor.isReified(),
                descriptor.getVariance(),
                descriptor.getName(),
                index,
                descriptor.getSource()
            )
            mapping[descriptor.getTypeConstructor()] = Projection(copy.defaultType())
            copies[descriptor] = copy
            result.add(copy)
            index++
        }
        // substitutor layers the new mapping over originalSubstitution; plainSubstitutor does the
        // same over WrappedSubstitution(originalSubstitution, 1).
        val substitution = MapSubstitution(1, mapping)
        val substitutor = Substitutor.create(originalSubstitution, substitution)
        val plainSubstitutor = Substitutor.create(WrappedSubstitution(originalSubstitution, 1), substitution)
        for (descriptor in typeParameters) {
            val copy = copies[descriptor] as TypeParamImpl
            for (bound in descriptor.getUpperBounds()) {
                val classifier = bound.getConstructor().classifier()
                // The first substitutor handles bounds whose classifier is a type parameter with
                // parameter bounds; all other bounds go through the second. Any failed
                // substitution aborts with null, and result keeps the copies already added.
                val substituted = (if (classifier is TypeParam && TypeChecks.hasParameterBounds(classifier, null, null)) substitutor else plainSubstitutor)
                    .substitute(bound, VarianceKind.OUT_VARIANCE) ?: return null
                // Identity comparison: wereChanges is set only when substitution returned a
                // different object than the original bound.
                if (substituted !== bound && wereChanges != null) {
                    wereChanges[0] = true
                }
                // Default bounds are not stored, so a parameter whose only bound is the default
                // ends up with an empty upper-bound list. Adding a bound to a copy already marked
                // initialized is reported as an illegal state.
                if (!copy.initialized) {
                    if (MiscUtils.isDefaultBound(substituted)) {
                        continue
                    }
                    copy.upperBounds.add(substituted)
                    continue
                }
                Errors.illegalState("Type parameter descriptor is already initialized: " + copy.describe())
                return null
            }
            // Marks each copy initialized after its bounds. A descriptor listed twice reaches an
            // already initialized copy on its second visit and is reported as an illegal state.
            if (!copy.initialized) {
                copy.initialized = true
                continue
            }
            Errors.illegalState("Type parameter descriptor is already initialized: " + copy.describe())
            return null
        }
        return substitutor
    }

    @JvmStatic
    fun collectionToArray(collection: Collection<*>): Array<Any?> {
        // size is only a starting estimate; the loop copes with an iterator that yields fewer or
        // more elements than size reports.
        val size = collection.size
        val empty = EMPTY_ARRAY
        if (size == 0) {
            // Both empty cases return the shared EMPTY_ARRAY.
            return empty
        }
        val iterator = collection.iterator()
        if (!iterator.hasNext()) {
            return empty
        }
        var array = arrayOfNulls<Any?>(size)
        var i = 0
        while (true) {
            val next = i + 1
            array[i] = iterator.next()
            // The array is full: return it if iteration is done, otherwise grow it and continue.
            if (next >= array.size) {
                if (!iterator.hasNext()) {
                    return array
                }
                // Grow by about 1.5x, capped just below the maximum array size.
                var newSize = (next * 3 + 1) ushr 1
                // newSize <= next happens only when next*3+1 overflows. The size then jumps to
                // 2147483645, and an array already that large cannot grow further.
                if (newSize <= next) {
                    newSize = 2147483645
                    if (next >= 2147483645) {
                        throw OutOfMemoryError()
                    }
                }
                array = Arrays.copyOf(array, newSize)
            } else if (!iterator.hasNext()) {
                // The iterator ended early, so the array is trimmed to the count actually read.
                // Example: size 5 but only 3 elements yields a 3-element array.
                return Arrays.copyOf(array, next)
            }
            i = next
        }
    }

    @JvmStatic
    fun collectionToArray(collection: Collection<*>, target: Array<Any?>): Array<Any?> {
        val size = collection.size
        var i = 0
        if (size == 0) {
            // For an empty collection, target's first slot is nulled as an end marker; a
            // zero-length target is returned untouched.
            if (target.size > 0) {
                target[0] = null
                return target
            }
        } else {
            val iterator = collection.iterator()
            if (iterator.hasNext()) {
                var array: Array<Any?>
                if (size <= target.size) {
                    array = target
                } else {
                    // Reflection keeps target's runtime component type, so a String-typed target
                    // yields a String-typed result.
                    val created = java.lang.reflect.Array.newInstance(target.javaClass.componentType, size)
                    @Suppress("UNCHECKED_CAST")
                    array = created as Array<Any?>
                }
                while (true) {
                    val next = i + 1
                    array[i] = iterator.next()
                    if (next >= array.size) {
                        if (!iterator.hasNext()) {
                            return array
                        }
                        var newSize = (next * 3 + 1) ushr 1
                        if (newSize <= next) {
                            newSize = 2147483645
                            if (next >= 2147483645) {
                                throw OutOfMemoryError()
                            }
                        }
                        // Once grown, the array is a copy, and target is no longer the array being
                        // filled.
                        array = Arrays.copyOf(array, newSize)
                    } else if (!iterator.hasNext()) {
                        // When the elements fit in target, the slot right after the last one is
                        // nulled and target is returned. Example: a target of length 5 receiving 3
                        // elements gets null at index 3. A freshly allocated array is instead
                        // trimmed to the count read.
                        if (array === target) {
                            target[next] = null
                            return target
                        }
                        return Arrays.copyOf(array, next)
                    }
                    i = next
                }
            }
            // Reached when size was non-zero but the iterator yielded nothing.
            if (target.size > 0) {
                target[0] = null
            }
        }
        return target
    }

    @JvmStatic
    @Throws(IOException::class)
    fun writeParameter(writer: CodeWriter, name: String?, typeName: String?, suffix: String?) {
        // Without a name, the MISSING_NAME placeholder token is written instead.
        if (name != null) {
            writer.writeName(name)
        } else {
            writer.writeToken(Placeholders.MISSING_NAME)
        }
        // 58 is ':', separating the name from the type.
        writer.write(58)
        if (typeName != null) {
            writer.writeTypeName(typeName)
        } else {
            // A missing type name is written as the descriptor V.
            writer.writeTypeName("V")
        }
        if (suffix != null) {
            // The suffix is written as a name after a comma and a space.
            writer.write(", ")
            writer.writeName(suffix)
        }
    }

    @JvmStatic
    fun actionButton(
        onClick: Callback0,
        modifier: UiModifier?,
        enabled: Boolean,
        shape: ShapeSpec?,
        colors: ButtonColorSet?,
        elevation: ElevationSpec?,
        border: BorderSpec?,
        contentPadding: PaddingSpec?,
        content: ContentBlock,
        composer: UiComposer,
        changed: Int,
        defaults: Int
    ) {
        var isEnabled = enabled
        // Each parameter owns a three-bit slot in changed and dirty: onClick bits 1-3, modifier
        // 4-6, enabled 7-9, shape 10-12, colors 13-15, elevation 16-18, border 19-21,
        // contentPadding 22-24, an always-null slot 25-27 and content 28-30. In each slot the
        // lowest bit marks unchanged and the next bit marks changed, as the 2-versus-4 choice for
        // onClick shows.
        composer.startRestartGroup(-1310015664)
        // The composer is asked only for slots the caller left at 0; a slot the caller already
        // filled is kept as given.
        var dirty: Int = if ((changed and 6) == 0) {
            (if (composer.changedInstance(onClick)) 4 else 2) or changed
        } else {
            changed
        }
        // defaults holds one bit per defaultable parameter: 2 modifier, 4 enabled, 8 shape, 0x10
        // colors, 0x20 elevation, 0x40 border, 0x80 contentPadding, 0x100 the null slot. A
        // defaulted modifier, enabled, border, padding or null slot gets both slot bits set, so it
        // never reads as changed.
        val modifierDefault = defaults and 2
        var actualModifier: UiModifier? = modifier
        if (modifierDefault != 0) {
            dirty = dirty or 0x30
        } else if ((changed and 0x30) == 0) {
            dirty = dirty or if (composer.changed(modifier)) 32 else 16
        }
        val enabledDefault = defaults and 4
        if (enabledDefault != 0) {
            dirty = dirty or 0x180
        } else if ((changed and 0x180) == 0) {
            dirty = dirty or if (composer.changedBoolean(isEnabled)) 256 else 128
        }
        var actualShape: ShapeSpec? = shape
        if ((changed and 0xc00) == 0) {
            // Shape, colors and elevation are compared only when not defaulted. A defaulted one is
            // marked unchanged here, and its slot is cleared below once the default is known.
            dirty = dirty or if ((defaults and 8) == 0 && composer.changed(shape)) 2048 else 1024
        }
        var actualColors: ButtonColorSet? = colors
        if ((changed and 0x6000) == 0) {
            dirty = dirty or if ((defaults and 0x10) == 0 && composer.changed(colors)) 16384 else 8192
        }
        var actualElevation: ElevationSpec? = elevation
        if ((0x30000 and changed) == 0) {
            dirty = dirty or if ((defaults and 0x20) == 0 && composer.changed(elevation)) 131072 else 65536
        }
        val borderDefault = defaults and 0x40
        var actualBorder: BorderSpec? = border
        if (borderDefault != 0) {
            dirty = dirty or 0x180000
        } else if ((0x180000 and changed) == 0) {
            dirty = dirty or if (composer.changed(border)) 1048576 else 524288
        }
        val paddingDefault = defaults and 0x80
        if (paddingDefault != 0) {
            dirty = dirty or 0xc00000
        } else if ((changed and 0xc00000) == 0) {
            dirty = dirty or if (composer.changed(contentPadding)) 8388608 else 4194304
        }
        if ((defaults and 0x100) != 0) {
            dirty = dirty or 0x6000000
        } else if ((changed and 0x6000000) == 0) {
            // This slot belongs to a parameter that is always null in this function, so the
            // comparison is against null.
            dirty = dirty or if (composer.changed(null)) 67108864 else 33554432
        }
        if ((changed and 0x30000000) == 0) {
            dirty = dirty or if (composer.changedInstance(content)) 536870912 else 268435456
        }
        val alwaysTrue = true
        val finalPadding: PaddingSpec?
        val finalBorder: BorderSpec?
        if (composer.shouldExecute(dirty and 1, (dirty and 0x12492493) != 306783378)) {
            // The guard above masks bit 0 and the low bit of every slot. Its second argument is
            // false only when bit 0 is clear and every slot reads unchanged.
            composer.startDefaults()
            val padding: PaddingSpec?
            if ((changed and 1) != 0 && !composer.defaultsInvalid()) {
                // Reached when changed has bit 0 set and the defaults are still valid: the passed
                // values are reused, but the slots of defaulted shape, colors and elevation are
                // cleared, just as on the defaults path.
                composer.skipToGroupEnd()
                if ((defaults and 8) != 0) {
                    dirty = dirty and 0x1c00.inv()
                }
                if ((defaults and 0x10) != 0) {
                    dirty = dirty and 0xe000.inv()
                }
                if ((defaults and 0x20) != 0) {
                    dirty = dirty and 0x70000.inv()
                }
                padding = contentPadding
            } else {
                // Defaults are resolved only here. Modifier becomes the empty modifier, enabled
                // becomes true, shape the full shape, colors come from the current palette,
                // elevation from Dimens.buttonElevation, border null, and padding the default
                // content padding.
                if (modifierDefault != 0) {
                    actualModifier = EmptyModifier.INSTANCE
                }
                if (enabledDefault != 0) {
                    isEnabled = true
                }
                if ((defaults and 8) != 0) {
                    actualShape = ShapeResolver.resolve(ShapeKey.FULL, composer)
                    dirty = dirty and 0x1c00.inv()
                }
                if ((defaults and 0x10) != 0) {
                    actualColors = ButtonStyleDefaults.colorsFor(composer.consume(PaletteLocals.current) as ColorPalette)
                    dirty = dirty and 0xe000.inv()
                }
                if ((defaults and 0x20) != 0) {
                    val level = Dimens.buttonElevation
                    actualElevation = ElevationSpec(level)
                    dirty = dirty and 0x70000.inv()
                }
                if (borderDefault != 0) {
                    actualBorder = null
                }
                padding = if (paddingDefault != 0) ButtonStyleDefaults.contentPadding else contentPadding
            }
            composer.endDefaults()
            composer.startReplaceGroup(1691738187)
            // The interaction tracker is remembered across compositions: created once on first
            // composition, then reused.
            var remembered = composer.rememberedValue()
            val empty = ComposerConsts.EMPTY
            if (remembered === empty) {
                remembered = InteractionTracker()
                composer.updateRememberedValue(remembered)
            }
            var interactions = remembered as InteractionTracker?
            composer.endGroup(false)
            // Colors must be non-null by this point; when isEnabled is false, both the container
            // and the content color switch to their disabled variants.
            val containerColor: Long = if (isEnabled) {
                actualColors!!.containerColor
            } else {
                actualColors!!.disabledContainerColor
            }
            val contentColor: Long = if (isEnabled) {
                actualColors.contentColor
            } else {
                actualColors.disabledContentColor
            }
            // A null elevation spec skips the animation entirely, which leaves elevationValue at 0
            // below.
            val animated: AnimState?
            if (actualElevation == null) {
                composer.startReplaceGroup(1691921830)
                composer.endGroup(false)
                animated = null
            } else {
                composer.startReplaceGroup(-499611205)
                // Moves the enabled slot into bits 1-3 and the elevation slot into bits 7-9, so
                // the change test below can read them as a small dirty value.
                val elevationDirty = ((dirty shr 6) and 0xe) or ((dirty shr 9) and 0x380)
                var listHolder = composer.rememberedValue()
                if (listHolder === empty) {
                    listHolder = ObservableList()
                    composer.updateRememberedValue(listHolder)
                }
                val list = listHolder as ObservableList
                val trackerChanged = composer.changed(interactions)
                var collectTask = composer.rememberedValue()
                // The collecting task is rebuilt whenever the tracker changes, so list always
                // records from the current tracker.
                if (trackerChanged || collectTask === empty) {
                    collectTask = InteractionCollectTask(interactions, list, null, 0)
                    composer.updateRememberedValue(collectTask)
                }
                SharedUtils.launchEffect(collectTask as Callback2, composer, interactions)
                // Only the most recent interaction counts. The target elevation is nonzero only
                // when the button is enabled and that interaction is a HoverState and not a
                // PressState; a press, no interaction, or a disabled button all give 0.
                val latest = ListUtils.lastOrNull(list) as UserInteraction?
                val target: Float = if (!isEnabled || latest is PressState || latest !is HoverState) {
                    0.0f
                } else {
                    actualElevation.defaultElevation
                }
                var animatorHolder = composer.rememberedValue()
                if (animatorHolder === empty) {
                    animatorHolder = Animator(DpValue(target), Converters.dpConverter, null, 12)
                    composer.updateRememberedValue(animatorHolder)
                }
                val animator = animatorHolder as Animator
                val targetDp = DpValue(target)
                // Restarts the animation when the animator, the target or the latest interaction
                // changed, or when the enabled or elevation slot says changed. A slot that is
                // neither marked changed nor marked unchanged falls back to asking the composer.
                val animateChanged = composer.changedInstance(animator) or composer.changedFloat(target) or
                    ((((elevationDirty and 0xe) xor 6) > 4 && composer.changedBoolean(isEnabled)) || (elevationDirty and 6) == 4) or
                    (if ((((elevationDirty and 0x380) xor 0x180) <= 256 || !composer.changed(actualElevation)) && (elevationDirty and 0x180) != 256) false else alwaysTrue) or
                    composer.changedInstance(latest)
                var animateTask = composer.rememberedValue()
                if (animateChanged || animateTask === empty) {
                    animateTask = ElevationAnimateTask(animator, target, isEnabled, actualElevation, latest, null)
                    composer.updateRememberedValue(animateTask)
                }
                SharedUtils.launchEffect(animateTask as Callback2, composer, targetDp)
                animated = animator.state
                composer.endGroup(false)
            }
            // The value is read from the animator's state on each composition, so the elevation
            // follows the running animation.
            val elevationValue = if (animated != null) (animated.holder.getValue() as DpValue).value else 0.0f
            var semanticsTask = composer.rememberedValue()
            if (semanticsTask === empty) {
                semanticsTask = TaggedCallback(24)
                composer.updateRememberedValue(semanticsTask)
            }
            val semanticModifier = Semantics.apply(actualModifier, false, semanticsTask as Callback1)
            finalPadding = padding
            // The content block receives the content color and the resolved padding.
            val innerContent = Lambdas.rememberBlock(-535639973, ButtonContentBlock(contentColor, finalPadding, content, 0), composer)
            if (interactions == null) {
                composer.startReplaceGroup(-1701037204)
                var created = composer.rememberedValue()
                if (created === empty) {
                    created = InteractionTracker()
                    composer.updateRememberedValue(created)
                }
                interactions = created as InteractionTracker
                composer.endGroup(false)
            } else {
                composer.startReplaceGroup(2023337163)
                composer.endGroup(false)
            }
            val locals = arrayOfNulls<ProvidedLocal>(2)
            val tonal = SurfaceLocals.tonalElevation
            // The button adds no tonal elevation of its own, so its absolute elevation equals the
            // ambient tonal value.
            val absoluteElevation = (composer.consume(tonal) as DpValue).value + 0.0f
            // The content color and the absolute elevation are provided to everything composed
            // inside the surface block.
            locals[0] = ContentLocals.contentColor.provides(ColorValue(contentColor))
            locals[1] = tonal.provides(DpValue(absoluteElevation))
            finalBorder = actualBorder
            LocalsProvider.provide(
                locals,
                Lambdas.rememberBlock(
                    849208527,
                    SurfaceContentBlock(semanticModifier, actualShape, containerColor, absoluteElevation, finalBorder, interactions, isEnabled, onClick, elevationValue, innerContent),
                    composer
                ),
                composer,
                56
            )
        } else {
            // When composition is skipped, the incoming border and padding are kept, and the
            // restart block below passes them on unchanged.
            composer.skipToGroupEnd()
            finalBorder = actualBorder
            finalPadding = contentPadding
        }
        val scope = composer.endRestartGroup()
        if (scope != null) {
            // The restart block receives the resolved values together with the original changed
            // and defaults.
            scope.updateBlock = ButtonRestart(onClick, actualModifier, isEnabled, actualShape, actualColors, actualElevation, finalBorder, finalPadding, content, changed, defaults)
        }
    }

    @JvmStatic
    fun completedHandle(): CompletionHandle {
        // complete(null) is called before returning, so callers receive a handle that has already
        // been completed.
        val handle = CompletionHandle(true)
        handle.complete(null)
        return handle
    }

    @JvmStatic
    fun named(holder: ValueHolder, name: String): NamedValue {
        val value = holder.value
        return NamedValue(name, value)
    }

    @JvmStatic
    fun flatButton(
        onClick: Callback0,
        modifier: UiModifier?,
        enabled: Boolean,
        shape: ShapeSpec?,
        colors: ButtonColorSet?,
        contentPadding: PaddingSpec?,
        content: ContentBlock,
        composer: UiComposer,
        changed: Int,
        defaults: Int
    ) {
        var isEnabled = enabled
        composer.startRestartGroup(-1061374109)
        // Same slot layout as actionButton for onClick and modifier.
        var dirty: Int = if ((changed and 6) == 0) {
            changed or (if (composer.changedInstance(onClick)) 4 else 2)
        } else {
            changed
        }
        val modifierDefault = defaults and 2
        var actualModifier: UiModifier? = modifier
        if (modifierDefault != 0) {
            dirty = dirty or 0x30
        } else if ((changed and 0x30) == 0) {
            dirty = dirty or if (composer.changed(modifier)) 32 else 16
        }
        // ORs fixed patterns into the enabled, shape, colors, padding and content slots without
        // asking the composer. The skip test that follows therefore turns on changed, onClick and
        // modifier.
        val flags = dirty or 0x6db2580
        val actualPadding: PaddingSpec?
        val actualShape: ShapeSpec?
        val actualColors: ButtonColorSet?
        if (composer.shouldExecute(flags and 1, (0x12492493 and flags) != 306783378)) {
            composer.startDefaults()
            val passed: Int
            // Reusing the caller's values still clears the shape and colors slots (bits 10-15) in
            // the flags passed on.
            if ((changed and 1) != 0 && !composer.defaultsInvalid()) {
                composer.skipToGroupEnd()
                actualColors = colors
                actualPadding = contentPadding
                passed = flags and 0xfc00.inv()
                actualShape = shape
            } else {
                actualModifier = if (modifierDefault != 0) EmptyModifier.INSTANCE else actualModifier
                // On this path the shape is the full shape, colors come from the palette, padding
                // is the text content padding, and enabled is set to true.
                actualShape = ShapeResolver.resolve(ShapeKey.FULL, composer)
                val palette = composer.consume(PaletteLocals.current) as ColorPalette
                // Text-button colors are built once per palette and cached on it: transparent
                // container, primary content color, transparent disabled container, and a disabled
                // content color at the disabled alpha.
                val cached = palette.cachedTextColors
                actualColors = if (cached == null) {
                    val transparent = ColorValue.TRANSPARENT
                    val created = ButtonColorSet(
                        transparent,
                        PaletteLocals.colorFor(palette, PaletteToken.Primary),
                        transparent,
                        ColorValue.withAlpha(PaletteLocals.colorFor(palette, SharedUtils.disabledContentToken), SharedUtils.disabledContentAlpha)
                    )
                    palette.cachedTextColors = created
                    created
                } else {
                    cached
                }
                passed = flags and 0xfc00.inv()
                actualPadding = ButtonStyleDefaults.textContentPadding
                isEnabled = true
            }
            composer.endDefaults()
            // Delegates with no elevation and no border. Bits 0 and 31 are cleared from the flags
            // and defaults is 0, so actionButton uses every value as passed.
            actionButton(onClick, actualModifier, isEnabled, actualShape, actualColors, null, null, actualPadding, content, composer, passed and 0x7ffffffe, 0)
        } else {
            composer.skipToGroupEnd()
            actualShape = shape
            actualColors = colors
            actualPadding = contentPadding
        }
        val scope = composer.endRestartGroup()
        if (scope != null) {
            scope.updateBlock = FlatButtonRestart(onClick, actualModifier, isEnabled, actualShape, actualColors, actualPadding, content, changed, defaults)
        }
    }

    /** Packs a start/end pair into one long, start in the high bits. */
    @JvmStatic
    fun textRange(start: Int, end: Int): Long {
        // Negative ends are reported through Requirements.reportInvalid before packing.
        if (start < 0 || end < 0) {
            Requirements.reportInvalid("start and end cannot be negative. [start: $start, end: $end]")
        }
        // end is masked to its low 32 bits so its sign cannot fill the start half. Example:
        // textRange(3, 7) is 0x0000000300000007.
        return (end.toLong() and 0xffffffffL) or (start.toLong() shl 32)
    }

    @JvmStatic
    fun selectionForAnchors(layout: SelectionLayoutData, adjustment: Adjustment): SelectionRange {
        // The cross status is read once and shared by both anchors and the result.
        val crossed: Boolean = layout.crossStatus() == CrossState.CROSSED
        return SelectionRange(
            snapAnchor(layout.startInfo(), crossed, true, layout.startSlot(), adjustment),
            snapAnchor(layout.endInfo(), crossed, false, layout.endSlot(), adjustment),
            crossed
        )
    }

    @JvmStatic
    fun isNotPlainMode(style: TextStyleData): Boolean {
        // Returns true unless a platform paragraph style exists and its mode value is exactly 1; a
        // missing platform or paragraph style also gives true.
        val platform = style.platformStyle
        val paragraph = platform?.paragraphStyle
        val mode: ModeValue? = if (paragraph != null) {
            ModeValue(paragraph.mode)
        } else {
            null
        }
        return !(mode != null && mode.value == 1)
    }

    @JvmStatic
    fun offsetAt(state: TextLayoutState, position: Long, slopConfig: TouchSlopConfig?): Int {
        // Returns -1 when there is no layout, no coordinates, or the point misses every line.
        val holder = state.layoutHolder()
        if (holder != null) {
            val paragraph = holder.result.multiParagraph
            val coords = state.coordinates()
            if (coords != null) {
                val local = coords.windowToLocal(position)
                val line = lineIndexAt(paragraph, local, slopConfig)
                if (line != -1) {
                    val top = paragraph.lineTop(line)
                    // y is replaced with the middle of the hit line, so any touch inside the
                    // line's slop band maps to the same row for the offset lookup. Example: a line
                    // spanning 20..40 is looked up at y = 30.
                    return paragraph.offsetForPosition(PointOps.withY(local, (paragraph.lineBottom(line) + top) / 2.0f, 1))
                }
            }
        }
        return -1
    }

    @JvmStatic
    fun rangeBetween(state: TextLayoutState, startRect: BoundsRect, endRect: BoundsRect, granularity: Int): Long {
        // A rectangle that hits nothing makes the whole result the empty range.
        val startRange = rangeInRect(state, startRect, granularity)
        if (TextRanges.isCollapsed(startRange)) {
            return TextRanges.ZERO
        }
        val endRange = rangeInRect(state, endRect, granularity)
        if (TextRanges.isCollapsed(endRange)) {
            return TextRanges.ZERO
        }
        // The result starts where the first rectangle's range starts and ends where the second's
        // ends. Example: ranges (2,5) and (9,12) give (2,12).
        val start = (startRange shr 32).toInt()
        val min = Math.min(start, start)
        val end = (endRange and 0xffffffffL).toInt()
        return textRange(min, Math.max(end, end))
    }

    @JvmStatic
    fun isAtBidiBoundary(result: LayoutResult, offset: Int): Boolean {
        val paragraph = result.multiParagraph
        // At a line's start or end, the character direction at offset is compared with the bidi
        // direction there. Inside a line, it is compared with the previous character's direction.
        val line = paragraph.lineForOffset(offset)
        if (if (offset != result.lineStart(line) && offset != paragraph.lineEnd(line, false)) {
                result.directionAt(offset) !== result.directionAt(offset - 1)
            } else {
                result.bidiDirectionAt(offset) !== result.directionAt(offset)
            }
        ) {
            return true
        }
        return false
    }

    @JvmStatic
    fun isNearZero(value: Float): Boolean {
        // NaN counts as near zero, along with anything strictly between -0.5 and 0.5.
        return java.lang.Float.isNaN(value) || Math.abs(value) < 0.5f
    }

    @JvmStatic
    fun packPoint(point: PointF): Long {
        val x = point.x
        val y = point.y
        // Same layout that lineIndexAt unpacks: x bits high, y bits low. y is masked so its sign
        // bit cannot fill the upper half.
        return (x.toRawBits().toLong() shl 32) or (y.toRawBits().toLong() and 0xffffffffL)
    }

    @JvmStatic
    fun adjustAnchor(layout: SelectionLayoutData, info: SelectableInfo, previous: AnchorInfo): AnchorInfo {
        // Raw offset and slot are taken from whichever handle is being dragged.
        val rawOffset = if (layout.isStartHandle()) info.rawStartHandleOffset else info.rawEndHandleOffset
        val slot = if (layout.isStartHandle()) layout.startSlot() else layout.endSlot()
        val infoSlot = info.slot
        val result = info.layoutResult
        val previousOffset = info.rawPreviousHandleOffset
        // A handle outside this selectable's slot just maps its raw offset.
        if (slot != infoSlot) {
            return info.anchorForOffset(rawOffset)
        }
        // Both tasks are lazy, so the line lookup and the full anchor resolution run only on the
        // branches that read them.
        val lineTask = LineForOffsetTask(info, rawOffset)
        val mode = LazyMode.NONE
        val currentLine = LazyFactory.lazyOf(mode, lineTask)
        val otherOffset = if (layout.isStartHandle()) info.rawEndHandleOffset else info.rawStartHandleOffset
        val resolved = LazyFactory.lazyOf(mode, AnchorResolveTask(info, rawOffset, otherOffset, layout, currentLine))
        // Moving onto a different selectable always resolves from scratch.
        if (info.selectableId != previous.selectableId) {
            return resolved.getValue() as AnchorInfo
        }
        // A handle that has not moved keeps the previous anchor as is.
        if (rawOffset == previousOffset) {
            return previous
        }
        val previousLine = result.multiParagraph.lineForOffset(previousOffset)
        // Moving to a different line resolves from scratch.
        if ((currentLine.getValue() as Number).toInt() != previousLine) {
            return resolved.getValue() as AnchorInfo
        }
        val anchorOffset = previous.offset
        val word = result.wordBoundary(anchorOffset)
        val isStart = layout.isStartHandle()
        // Same line, handle moved. If previousOffset is -1, or the handle moved toward lower
        // offsets when isStart xor crossed holds (toward higher offsets otherwise), the result
        // depends on the previous anchor. Full resolution is used only if that anchor sat on an
        // edge of its word; a mid-word anchor gives the raw offset. Movement the other way always
        // gives the raw offset.
        if (previousOffset == -1 ||
            rawOffset != previousOffset &&
            (if (isStart xor (info.rawCrossStatus() == CrossState.CROSSED)) rawOffset < previousOffset else rawOffset > previousOffset)
        ) {
            if (anchorOffset != (word shr 32).toInt() && anchorOffset != (word and 0xffffffffL).toInt()) {
                return info.anchorForOffset(rawOffset)
            }
            return resolved.getValue() as AnchorInfo
        }
        return info.anchorForOffset(rawOffset)
    }

    @JvmStatic
    fun snapAnchor(info: SelectableInfo, crossed: Boolean, isStart: Boolean, slot: Int, adjustment: Adjustment): AnchorInfo {
        // A handle outside this selectable's slot maps its raw offset without snapping.
        val offset: Int = if (isStart) {
            info.rawStartHandleOffset
        } else {
            info.rawEndHandleOffset
        }
        if (slot != info.slot) {
            return info.anchorForOffset(offset)
        }
        // Adjustment kind 23 snaps to the MiscUtils segment around the offset; every other kind
        // snaps to the word boundary.
        val range: Long = when (adjustment.kind) {
            23 -> {
                val text = info.layoutResult.input.text.string
                textRange(MiscUtils.segmentStart(text, offset), MiscUtils.segmentEnd(text, offset))
            }
            else -> info.layoutResult.wordBoundary(offset)
        }
        // crossed xor isStart picks the range start, otherwise the end. Example: for a word
        // spanning 4..9, an uncrossed start handle gets 4 and an uncrossed end handle gets 9;
        // crossing swaps them.
        val edge: Long = if (crossed xor isStart) {
            range shr 32
        } else {
            0xffffffffL and range
        }
        return info.anchorForOffset(edge.toInt())
    }

    @JvmStatic
    fun boundsInParentOrSize(coords: LayoutCoords): BoundsRect {
        // With a parent, the bounds come from the parent's bounding box of coords. A root is
        // reported at the origin with its own size, whose width and height are the high and low 32
        // bits of size().
        val parent = coords.parentCoords()
        if (parent != null) {
            return parent.boundingBoxOf(coords, true)
        }
        return BoundsRect(0.0f, 0.0f, (coords.size() shr 32).toInt().toFloat(), (coords.size() and 0xffffffffL).toInt().toFloat())
    }

    /** Bounds of [coords] in window space, optionally clipped to the root's size. */
    @JvmStatic
    fun boundsInWindow(coords: LayoutCoords, clip: Boolean): BoundsRect {
        // Clipping uses the root's size: each edge is clamped into 0..width or 0..height
        // independently.
        val root = rootCoords(coords)
        val width = (root.size() shr 32).toInt().toFloat()
        val height = (root.size() and 0xffffffffL).toInt().toFloat()
        val bounds = root.boundingBoxOf(coords, clip)
        var left = bounds.left
        var clippedBottom = 0.0f
        if (clip) {
            if (left < 0.0f) {
                left = 0.0f
            }
            if (left > width) {
                left = width
            }
        }
        var top = bounds.top
        if (clip) {
            if (top < 0.0f) {
                top = 0.0f
            }
            if (top > height) {
                top = height
            }
        }
        var right = bounds.right
        if (clip) {
            if (right < 0.0f) {
                right = 0.0f
            }
            right = if (!(right > width)) right else width
        }
        var bottom = bounds.bottom
        if (clip) {
            // A negative bottom becomes 0 through clippedBottom's starting value.
            if (!(bottom < 0.0f)) {
                clippedBottom = bottom
            }
            bottom = if (!(clippedBottom > height)) clippedBottom else height
        }
        // A rectangle with zero width or zero height returns the empty rectangle.
        if (left == right || top == bottom) {
            return BoundsRect.EMPTY
        }
        // All four corners are mapped to window space separately, and their minimum and maximum
        // are taken, so a rotating or flipping transform still yields an axis-aligned box around
        // the whole rectangle.
        val topLeft = root.localToWindow((left.toRawBits().toLong() shl 32) or (top.toRawBits().toLong() and 0xffffffffL))
        val topRight = root.localToWindow((right.toRawBits().toLong() shl 32) or (top.toRawBits().toLong() and 0xffffffffL))
        val bottomRight = root.localToWindow((right.toRawBits().toLong() shl 32) or (bottom.toRawBits().toLong() and 0xffffffffL))
        val leftBits = left.toRawBits().toLong()
        val bottomLeft = root.localToWindow((bottom.toRawBits().toLong() and 0xffffffffL) or (leftBits shl 32))
        val x0 = Float.fromBits((topLeft shr 32).toInt())
        val x1 = Float.fromBits((topRight shr 32).toInt())
        val x2 = Float.fromBits((bottomLeft shr 32).toInt())
        val x3 = Float.fromBits((bottomRight shr 32).toInt())
        val minX = Math.min(x0, Math.min(x1, Math.min(x2, x3)))
        val maxX = Math.max(x0, Math.max(x1, Math.max(x2, x3)))
        val y0 = Float.fromBits((topLeft and 0xffffffffL).toInt())
        val y1 = Float.fromBits((topRight and 0xffffffffL).toInt())
        val y2 = Float.fromBits((bottomLeft and 0xffffffffL).toInt())
        val y3 = Float.fromBits((bottomRight and 0xffffffffL).toInt())
        val minY = Math.min(y0, Math.min(y1, Math.min(y2, y3)))
        val maxY = Math.max(y0, Math.max(y1, Math.max(y2, y3)))
        return BoundsRect(minX, minY, maxX, maxY)
    }

    @JvmStatic
    fun anchorAt(anchor: AnchorInfo, info: SelectableInfo, offset: Int): AnchorInfo {
        // Keeps the anchor's selectable, takes the new offset, and reads the text direction at
        // that offset.
        val direction = info.layoutResult.directionAt(offset)
        val selectableId = anchor.selectableId
        return AnchorInfo(direction, offset, selectableId)
    }

    /** Clamps both ends of [range] into `0..max`. */
    @JvmStatic
    fun coerceRange(max: Int, range: Long): Long {
        var limit = max
        // Example: max 5 and range (-2, 8) give (0, 5); a range already inside 0..max is returned
        // as the same long.
        val start = (range shr 32).toInt()
        var end = 0
        var coercedStart: Int = if (start < 0) {
            0
        } else {
            start
        }
        if (coercedStart > limit) {
            coercedStart = limit
        }
        val rawEnd = (0xffffffffL and range).toInt()
        if (rawEnd >= 0) {
            end = rawEnd
        }
        // limit is reused as the coerced end: an end above max becomes max, and a smaller end
        // stays.
        if (end <= limit) {
            limit = end
        }
        if (coercedStart == start && limit == rawEnd) {
            return range
        }
        return textRange(coercedStart, limit)
    }

    @JvmStatic
    fun newIntCell(): IntCell {
        return IntCell(0)
    }

    @JvmStatic
    fun createInstance(type: Class<*>): ModelBase? {
        // Needs a public no-argument constructor declared on type itself, and the instance must be
        // a ModelBase. A missing constructor, a non-public one, or an instantiation or access
        // failure goes through Failures.wrap or Errors.runtimeError; null is returned if those
        // return.
        val constructor: Constructor<*>
        try {
            constructor = type.getDeclaredConstructor()
        } catch (e: NoSuchMethodException) {
            Failures.wrap(Text.describe(type, "Cannot create an instance of "), e)
            return null
        }
        if (Modifier.isPublic(constructor.modifiers)) {
            try {
                val instance = constructor.newInstance()
                return instance as ModelBase
            } catch (e: InstantiationException) {
                Failures.wrap(Text.describe(type, "Cannot create an instance of "), e)
                return null
            } catch (e: IllegalAccessException) {
                Failures.wrap(Text.describe(type, "Cannot create an instance of "), e)
                return null
            }
        }
        Errors.runtimeError(Text.describe(type, "Cannot create an instance of "))
        return null
    }

    @JvmStatic
    fun faceFor(kind: FaceKind?): FontFace {
        // Null and unlisted kinds fall back to the default face.
        return when (kind) {
            FaceKind.SYSTEM -> FontFaces.system
            FaceKind.DEFAULT -> FontFaces.defaultFace
            FaceKind.SANS -> FontFaces.sans
            FaceKind.SERIF -> FontFaces.serif
            FaceKind.MONO -> FontFaces.mono
            FaceKind.CURSIVE -> FontFaces.cursive
            else -> FontFaces.defaultFace
        }
    }

    @JvmStatic
    fun distinctFlow(flow: Flow<*>): Flow<*> {
        // A flow that is already a ValueFlow or DistinctFlow is returned as is, so repeated calls
        // do not stack wrappers.
        if (flow is ValueFlow) {
            return flow
        }
        if (flow is DistinctFlow) {
            return flow
        }
        return DistinctFlow(flow)
    }

    /** Widens a collapsed selection so that it covers at least one character. */
    @JvmStatic
    fun ensureAtLeastOneChar(range: SelectionRange?, layout: SelectionLayoutData): SelectionRange? {
        var selection = range
        var crossed = false
        val collapsed: Boolean
        // A null selection counts as collapsed. Within one selectable, it is collapsed when both
        // offsets are equal. Across selectables, it can be collapsed only when the leading anchor
        // is at 0 and the other sits at the end of singleInfo's text.
        if (selection != null) {
            val start = selection.start
            val startId = start.selectableId
            val end = selection.end
            if (startId == end.selectableId) {
                collapsed = start.offset == end.offset
            } else {
                val handlesCrossed = selection.handlesCrossed
                if ((if (handlesCrossed) start else end).offset == 0) {
                    val other = if (handlesCrossed) end else start
                    if (layout.singleInfo.layoutResult.input.text.string.length == other.offset) {
                        val allEmpty = BoolRef()
                        allEmpty.value = true
                        IndexedLambda(6, allEmpty)
                        collapsed = allEmpty.value
                    } else {
                        collapsed = false
                    }
                } else {
                    collapsed = false
                }
            }
        } else {
            collapsed = true
        }
        if (collapsed) {
            val text = layout.currentInfo().layoutResult.input.text.string
            // Widening needs a previous selection and non-empty text; otherwise the selection is
            // returned as it came, which may be null.
            if (layout.previousSelection() != null && text.length != 0) {
                val info = layout.currentInfo()
                val fullText = info.layoutResult.input.text.string
                val rawStart = info.rawStartHandleOffset
                val length = fullText.length
                // At offset 0 the dragged anchor moves to the following break. For a start handle
                // true is passed as the crossed flag. Example: a start handle at 0 in "abc" moves
                // to 1, so start is 1 and end is 0.
                if (rawStart == 0) {
                    val next = SharedUtils.followingBreak(0, fullText)
                    if (layout.isStartHandle()) {
                        return SelectionRange.copyWith(selection!!, anchorAt(selection.start, info, next), null, true, 2)
                    }
                    return SelectionRange.copyWith(selection!!, null, anchorAt(selection.end, info, next), false, 1)
                }
                // At the end of the text the dragged anchor moves back to the preceding break, and
                // the end-handle case is flagged crossed.
                if (rawStart == length) {
                    val previous = SharedUtils.precedingBreak(length, fullText)
                    if (layout.isStartHandle()) {
                        return SelectionRange.copyWith(selection!!, anchorAt(selection.start, info, previous), null, false, 2)
                    }
                    return SelectionRange.copyWith(selection!!, null, anchorAt(selection.end, info, previous), true, 1)
                }
                val previousSelection = layout.previousSelection()
                if (previousSelection != null && previousSelection.handlesCrossed) {
                    crossed = true
                }
                // Elsewhere a start handle moves back to the preceding break and an end handle
                // forward to the following break; a crossed previous selection inverts the
                // direction.
                val boundary: Int = if (layout.isStartHandle() xor crossed) {
                    SharedUtils.precedingBreak(rawStart, fullText)
                } else {
                    SharedUtils.followingBreak(rawStart, fullText)
                }
                if (layout.isStartHandle()) {
                    return SelectionRange.copyWith(selection!!, anchorAt(selection.start, info, boundary), null, crossed, 2)
                }
                selection = SelectionRange.copyWith(selection!!, null, anchorAt(selection.end, info, boundary), crossed, 1)
            }
        }
        return selection
    }

    @JvmStatic
    fun rootCoords(coords: LayoutCoords): LayoutCoords {
        var current = coords
        // Walks parents up to the topmost coordinates. For node coordinates it then follows outer
        // links, so the outermost node is returned.
        var parent = current.parentCoords()
        while (parent != null) {
            current = parent
            parent = current.parentCoords()
        }
        var node: NodeCoords = if (current is NodeCoords) {
            current
        } else {
            return current
        }
        var outer = node.outer
        while (outer != null) {
            node = outer
            outer = node.outer
        }
        return node
    }

    /** Returns the first element of [flow] accepted by [predicate]; fails when there is none. */
    @JvmStatic
    suspend fun firstMatching(flow: Flow<*>, predicate: Callback2): Any? {
        // found starts at the NONE sentinel, so a matched null element can be told apart from no
        // match.
        val none = FlowSymbols.NONE
        val found = ObjRef()
        found.value = none
        val collector = MatchCollector(predicate, found)
        try {
            // An AbortSignal owned by this collector counts as the normal early stop, and the
            // context is then checked with CommonUtils.ensureActive. A signal owned by any other
            // collector is rethrown.
            flow.collect(collector)
        } catch (e: AbortSignal) {
            if (e.owner !== collector) {
                throw e
            }
            CommonUtils.ensureActive(coroutineContext)
        }
        val value = found.value
        if (value !== none) {
            return value
        }
        // With no match, the failure is reported through RangeStrategy.noSuchElement with a fixed
        // message.
        RangeStrategy.noSuchElement("Expected at least one element matching the predicate")
        return null
    }
}
