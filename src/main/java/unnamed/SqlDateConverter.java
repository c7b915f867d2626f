/*
 * Groups several small, unrelated behaviours in one class, chosen by the kind field given at
 * construction. apply converts a value to java.sql.Time for kind 0 or to java.sql.Timestamp for
 * kind 1, and for any other kind registers the three java.sql date classes by name in a map. The
 * other methods are fixed operand selectors and flags, a reflective adapter factory, and helpers
 * that build entries after touching EntryRegistry. loadNativeLibraries loads and smoke-tests
 * native assembler, disassembler and demangler libraries, recording the outcome in NativeLoadState
 * so later calls reuse it.
 */
package unnamed;

import capstone.Capstone;
import capstone.api.Instruction;

import com.github.zhkl0228.demumble.Demangler;
import com.sun.jna.NativeLibrary;

import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.Map;
import java.util.WeakHashMap;

import keystone.KeystoneArchitecture;
import keystone.KeystoneMode;

public class SqlDateConverter implements ValueFunction, TypeConverter, AdapterFactory, ContextKey {
    /**
     * Filled lazily by getInstance with a kind 6 converter.
     */
    public static SqlDateConverter instance;
    public static SqlDateConverter sharedInstance;
    public static SqlDateConverter otherInstance;
    /**
     * Chooses the behaviour: 0 and 1 pick the Time and Timestamp branches of apply, 13 changes
     * toString, and any other value takes apply's map branch.
     */
    public final int kind;

    public static final ResolvedInsets createEntry(final int layoutId, final String name) {
        // Touching the registry makes sure it is initialised first.
        final WeakHashMap cache = EntryRegistry.cache;
        return new ResolvedInsets(layoutId, name);
    }

    public static final NamedEntry createNamedEntry(final int layoutId, final String name) {
        // Touching the registry makes sure it is initialised first.
        final WeakHashMap cache = EntryRegistry.cache;
        // Unlike createEntry, this entry is built from zero bounds and the name alone.
        return new NamedEntry(new EntryBounds(0, 0, 0, 0), name);
    }

    public static SqlDateConverter getInstance() {
        // Creates the instance on the first call and returns the same one afterwards.
        if (SqlDateConverter.instance == null) {
            SqlDateConverter.instance = new SqlDateConverter(6);
        }
        return SqlDateConverter.instance;
    }

    @Override
    public Object apply(final Object o) {
        final int kind = this.kind;
        int n = 0;
        Object o2 = null;
        switch (kind) {
            default: {
                // Registers Time, java.sql.Date and Timestamp under their class names, so the map
                // then resolves each name to its class.
                final Map map = (Map)o;
                for (Class[] array = { Time.class, java.sql.Date.class, Timestamp.class }; n < 3; ++n) {
                    final Class clazz = array[n];
                    if (clazz != null) {
                        map.put(clazz.getName(), clazz);
                    }
                }
                return null;
            }
            case 0: {
                if (o == null) {
                    return null;
                }
                Object o3 = null;
                // Time is checked before Date because Time subclasses java.util.Date and would
                // otherwise be copied instead of returned as is.
                if (o instanceof Time) {
                    o3 = (Time)o;
                }
                else if (o instanceof Date) {
                    o3 = new Time(((Date)o).getTime());
                }
                else if (o instanceof Calendar) {
                    o3 = new Time(((Calendar)o).getTimeInMillis());
                }
                else {
                    // A number supplies the milliseconds directly. Any other non-string object
                    // keeps 0 and ends in the failure log below.
                    long longValue2 = 0L;
                    if (o instanceof BigDecimal) {
                        longValue2 = NumericHelper.toLong((BigDecimal)o);
                    }
                    else if (o instanceof Number) {
                        longValue2 = ((Number)o).longValue();
                    }
                    if (o instanceof String) {
                        final String s = (String)o;
                        // An empty string, or "null" in any letter case, gives null without
                        // logging.
                        if (s.length() == 0) {
                            return o2;
                        }
                        if ("null".equalsIgnoreCase(s)) {
                            return o2;
                        }
                        // A string accepted by NumericHelper.isNumeric is parsed as a long count
                        // of milliseconds.
                        if (NumericHelper.isNumeric(s)) {
                            longValue2 = Long.parseLong(s);
                        }
                        else {
                            // A string of exactly eight characters with colons at positions 2 and
                            // 5, such as "12:34:56", goes straight to Time.valueOf, which throws
                            // if the fields are not valid.
                            if (s.length() == 8 && s.charAt(2) == ':' && s.charAt(5) == ':') {
                                return Time.valueOf(s);
                            }
                            // Any other text goes to DateParser, and if it does not parse, the
                            // failure is logged and null is returned.
                            final DateParser dateParser = new DateParser(s);
                            if (!dateParser.parse(false)) {
                                Logger2.report("can not cast to Timestamp, value : " + s);
                                return o2;
                            }
                            longValue2 = dateParser.calendar.getTime().getTime();
                        }
                    }
                    // Only positive millisecond values produce a Time, so 0 or a negative number
                    // logs the value and returns null.
                    if (longValue2 > 0L) {
                        o3 = new Time(longValue2);
                    }
                    else {
                        Logger2.report("can not cast to Date, value : " + o);
                    }
                }
                return o3;
            }
            case 1: {
                if (o == null) {
                    return null;
                }
                Timestamp timestamp = null;
                // The order is Calendar, then Timestamp, then Date. Timestamp is checked before
                // Date because it subclasses java.util.Date, and it is returned unchanged rather
                // than copied.
                if (o instanceof Calendar) {
                    timestamp = new Timestamp(((Calendar)o).getTimeInMillis());
                    return timestamp;
                }
                if (o instanceof Timestamp) {
                    timestamp = (Timestamp)o;
                    return timestamp;
                }
                if (o instanceof Date) {
                    timestamp = new Timestamp(((Date)o).getTime());
                    return timestamp;
                }
                // As in case 0, a number supplies the milliseconds. Any other non-string object
                // keeps 0 and yields a Timestamp at millisecond 0, without logging.
                long longValue3 = 0L;
                if (o instanceof BigDecimal) {
                    longValue3 = NumericHelper.toLong((BigDecimal)o);
                }
                else if (o instanceof Number) {
                    longValue3 = ((Number)o).longValue();
                }
                if (o instanceof String) {
                    final String s2 = (String)o;
                    if (s2.length() == 0) {
                        return o2;
                    }
                    // Only the exact spellings "null" and "NULL" give null here, and a mixed-case
                    // form goes on to the parsing below.
                    if ("null".equals(s2)) {
                        return o2;
                    }
                    if ("NULL".equals(s2)) {
                        return o2;
                    }
                    String substring = s2;
                    // All-zero nine- or six-digit fractions are stripped first, where 10 and 7 are
                    // the lengths of those suffixes including the dot. A stripped string is no
                    // longer 29 characters long, so it skips the fixed-layout branch.
                    if (substring.endsWith(".000000000")) {
                        substring = HashUtil2.dropSuffix(substring, 10, 0);
                    }
                    else if (substring.endsWith(".000000")) {
                        substring = HashUtil2.dropSuffix(substring, 7, 0);
                    }
                    // Fast path for the fixed 29-character layout: four year digits, '-' at 4 and
                    // 7, a space at 10, ':' at 13 and 16, '.' at 19, and nine fraction digits at
                    // 20 to 28.
                    if (substring.length() == 29 && substring.charAt(4) == '-' && substring.charAt(7) == '-' && substring.charAt(10) == ' ' && substring.charAt(13) == ':' && substring.charAt(16) == ':' && substring.charAt(19) == '.') {
                        final char char1 = substring.charAt(0);
                        final char char2 = substring.charAt(1);
                        final char char3 = substring.charAt(2);
                        final char char4 = substring.charAt(3);
                        int n2;
                        // The year digits are weighted 1000, 100, 10 and 1, as passed to
                        // accumulateDigit, and if any of them is not a digit the year becomes -1.
                        if (char1 >= '0' && char1 <= '9' && char2 >= '0' && char2 <= '9' && char3 >= '0' && char3 <= '9' && char4 >= '0' && char4 <= '9') {
                            n2 = HashUtil2.accumulateDigit(char3, 48, 10, HashUtil2.accumulateDigit(char2, 48, 100, (char1 - '0') * 1000)) + (char4 - '0');
                        }
                        else {
                            n2 = -1;
                        }
                        // Month, day, hour, minute and second each come from one two-character
                        // field.
                        final int twoDigits = NumericHelper.parseTwoDigits(substring.charAt(5), substring.charAt(6));
                        final int twoDigits2 = NumericHelper.parseTwoDigits(substring.charAt(8), substring.charAt(9));
                        final int twoDigits3 = NumericHelper.parseTwoDigits(substring.charAt(11), substring.charAt(12));
                        final int twoDigits4 = NumericHelper.parseTwoDigits(substring.charAt(14), substring.charAt(15));
                        final int twoDigits5 = NumericHelper.parseTwoDigits(substring.charAt(17), substring.charAt(18));
                        final char char5 = substring.charAt(20);
                        final char char6 = substring.charAt(21);
                        final char char7 = substring.charAt(22);
                        final char char8 = substring.charAt(23);
                        final char char9 = substring.charAt(24);
                        final char char10 = substring.charAt(25);
                        final char char11 = substring.charAt(26);
                        final char char12 = substring.charAt(27);
                        final char char13 = substring.charAt(28);
                        int n3;
                        // The nine fraction digits are weighted from 100000000 down to 1, giving
                        // nanoseconds, and a non-digit among them makes the value -1.
                        if (char5 >= '0' && char5 <= '9' && char6 >= '0' && char6 <= '9' && char7 >= '0' && char7 <= '9' && char8 >= '0' && char8 <= '9' && char9 >= '0' && char9 <= '9' && char10 >= '0' && char10 <= '9' && char11 >= '0' && char11 <= '9' && char12 >= '0' && char12 <= '9' && char13 >= '0' && char13 <= '9') {
                            n3 = HashUtil2.accumulateDigit(char12, 48, 10, HashUtil2.accumulateDigit(char11, 48, 100, HashUtil2.accumulateDigit(char10, 48, 1000, HashUtil2.accumulateDigit(char9, 48, 10000, HashUtil2.accumulateDigit(char8, 48, 100000, HashUtil2.accumulateDigit(char7, 48, 1000000, HashUtil2.accumulateDigit(char6, 48, 10000000, (char5 - '0') * 100000000))))))) + (char13 - '0');
                        }
                        else {
                            n3 = -1;
                        }
                        // This Timestamp constructor takes years since 1900 and a zero-based
                        // month, so a year of 2021 becomes 121 and month 03 becomes 2. The last
                        // argument is the nanoseconds.
                        timestamp = new Timestamp(n2 - 1900, twoDigits - 1, twoDigits2, twoDigits3, twoDigits4, twoDigits5, n3);
                        return timestamp;
                    }
                    // Strings outside that layout are read as a millisecond count if numeric, and
                    // otherwise handed to DateParser.
                    if (NumericHelper.isNumeric(substring)) {
                        longValue3 = Long.parseLong(substring);
                    }
                    else {
                        final DateParser dateParser2 = new DateParser(substring);
                        // Unparseable text is logged and gives null.
                        if (!dateParser2.parse(false)) {
                            Logger2.report("can not cast to Timestamp, value : " + substring);
                            return o2;
                        }
                        longValue3 = dateParser2.calendar.getTime().getTime();
                    }
                }
                o2 = new Timestamp(longValue3);
                return o2;
            }
        }
    }

    public boolean matchesNothing(final CharSequence charSequence) {
        // Reports no match for every character sequence, null included.
        return false;
    }

    @Override
    public Operand selectThird(final long n, final Operand operand, final Operand operand2, final Operand operand3) {
        // Ignores the condition and the first two operands, and always yields the third.
        return operand3;
    }

    @Override
    public int getMode() {
        return 0;
    }

    @Override
    public Operand selectByCondition(final long n, final Operand operand, final Operand operand2, final Operand operand3) {
        // Picks by sign: n = -1 yields operand, while 0 or 5 yield operand2, and operand3 is never
        // chosen.
        if (n < 0L) {
            return operand;
        }
        return operand2;
    }

    @Override
    public int getFlag() {
        return 0;
    }

    @Override
    public String toString() {
        // Only kind 13 prints as NULL_VALUE, and every other kind uses Object's default text.
        if (this.kind != 13) {
            return super.toString();
        }
        return "NULL_VALUE";
    }

    public SqlDateConverter(final int kind) {
        this.kind = kind;
    }

    @Override
    public Adapter buildAdapter(final Class clazz) {
        // The three build methods chain down to this one, which asks ValueUtils for a new instance
        // of the class.
        return ValueUtils.newInstanceOf(clazz);
    }

    @Override
    public Adapter buildAdapterWithContext(final Class clazz, final AdapterContext context) {
        // The context is dropped, so the result depends only on the class.
        return buildAdapter(clazz);
    }

    @Override
    public Adapter buildAdapterForType(final TypeReference type, final AdapterContext context) {
        // Turns the type reference into its Java class before delegating.
        return buildAdapterWithContext(StdlibHelpers.javaClassOf(type), context);
    }

    public boolean loadNativeLibraries() {
        boolean result;
        // Holds this instance's lock for the whole sequence, so concurrent calls on the same
        // converter run it one at a time.
        synchronized (this) {
            final boolean loaded = NativeLoadState.loaded;
            result = true;
            // Once loading has succeeded, later calls return true immediately.
            if (!loaded) {
                // A failure recorded by an earlier attempt is not retried, and the call returns
                // false.
                if (NativeLoadState.failure != null) {
                    result = false;
                }
                else {
                    Object outcome;
                    try {
                        String libraryDir = NativeLoadState.libraryDir;
                        // A null directory is treated like an empty one, which skips the
                        // search-path setup.
                        if (libraryDir == null) {
                            libraryDir = "";
                        }
                        if (libraryDir.length() > 0) {
                            // The directory is set as two system properties and added as a JNA
                            // search path for each of the six libraries, before any of them is
                            // loaded.
                            System.setProperty("welverex.nativeLibraryDir", libraryDir);
                            System.setProperty("jna.library.path", libraryDir);
                            final Iterator iterator = StdlibHelpers.listOf(new String[] { "capstone", "keystone", "unicorn", "jnidispatch", "disassembler", "demumble" }).iterator();
                            while (iterator.hasNext()) {
                                NativeLibrary.addSearchPath((String)iterator.next(), libraryDir);
                            }
                        }
                        final Iterator iterator = StdlibHelpers.listOf(new String[] { "capstone", "keystone", "unicorn", "jnidispatch", "disassembler", "demumble" }).iterator();
                        while (iterator.hasNext()) {
                            // Loads the six libraries in list order, and the first one that cannot
                            // be loaded throws and ends the attempt.
                            System.loadLibrary((String)iterator.next());
                        }
                        // step names the stage about to run, so after a failure it still shows
                        // which stage was reached.
                        NativeLoadState.step = "keystone-open";
                        final KeystoneAssembler keystoneAssembler = new KeystoneAssembler(KeystoneArchitecture.Arm64, KeystoneMode.LittleEndian);
                        NativeLoadState.step = "keystone-assemble";
                        // Assembles one nop for little-endian Arm64, and an empty result counts as
                        // a failure.
                        final byte[] bytes = keystoneAssembler.assemble("nop").bytes;
                        keystoneAssembler.close();
                        if (bytes.length == 0) {
                            throw new IllegalStateException("Check failed.");
                        }
                        // Each ...Ok flag is set as soon as its own check passes. It therefore
                        // stays true even if a later check fails and loaded remains false.
                        NativeLoadState.keystoneOk = true;
                        NativeLoadState.step = "capstone-open";
                        final Capstone capstone = new Capstone(1, 0);
                        NativeLoadState.step = "capstone-disasm";
                        // The bytes from Keystone are disassembled at address 4096, and getting no
                        // instruction back is a failure.
                        final Instruction[] disasm = capstone.disasm(bytes, 4096L);
                        capstone.close();
                        if (disasm.length == 0) {
                            throw new IllegalStateException("Check failed.");
                        }
                        NativeLoadState.capstoneOk = true;
                        NativeLoadState.step = "demumble";
                        // Touching the field makes sure the Demangler class is initialised.
                        final int demanglerField = Demangler.a;
                        final Class[] array = { String.class };
                        // demangle is looked up and called through reflection with setAccessible,
                        // and its output for the sample symbol must contain "foo".
                        final Method declaredMethod = Demangler.class.getDeclaredMethod("demangle", array);
                        declaredMethod.setAccessible(true);
                        final Object invoke = declaredMethod.invoke(null, "_Z3foov");
                        if (!TextSearch.contains((String)invoke, "foo", false)) {
                            throw new IllegalStateException("Check failed.");
                        }
                        NativeLoadState.demumbleOk = true;
                        NativeLoadState.step = "completed";
                        outcome = UnitValue.INSTANCE;
                    }
                    catch (final Throwable throwable) {
                        // Any Throwable, including link errors from loading, is turned into a
                        // ResultFailure instead of escaping.
                        outcome = new ResultFailure(throwable);
                    }
                    // loaded is set only when every step up to "completed" ran without throwing.
                    if (!(outcome instanceof ResultFailure)) {
                        NativeLoadState.loaded = true;
                    }
                    final Throwable unwrapError = ResultHelper.exceptionOrNull(outcome);
                    if (unwrapError != null) {
                        // The error is kept so that later calls return false without trying again,
                        // and it is logged once here.
                        NativeLoadState.failure = unwrapError;
                        Log2.error("Unidbg native dependency load failed", unwrapError);
                    }
                    result = NativeLoadState.loaded;
                }
            }
        }
        return result;
    }
}
