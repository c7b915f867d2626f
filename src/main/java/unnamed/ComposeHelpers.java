/*
 * Static helpers for several separate jobs that share no state beyond a few constants. They build
 * the JSON result objects a caller returns: a failure shape with an error block and diagnostics,
 * and an ok flag added in place. They read Kotlin class headers from a class's annotations, parse
 * ISO-8601 style duration text into a packed long whose low bit tells nanoseconds from
 * milliseconds, and derive accessibility state text for semantics nodes from string resources. The
 * composable methods keep their objects in composer slots: each reads a slot with P(), and when it
 * holds the tr0.a sentinel or a key changed, builds a new object and stores it with k0().
 */
package unnamed;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Resources;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewParent;

import com.velvolor.app.R;

import java.lang.annotation.Annotation;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Has only static members, and being abstract it cannot be instantiated, so callers reach
 * everything through the class name.
 */
public abstract class ComposeHelpers {
    /**
     * Public and mutable with no initializer, so it is null until some caller assigns it, and
     * readers must allow for that.
     */
    public static xc2 sharedInstance;
    public static final byte[] DEX_MAGIC = {100, 101, 120, 10};
    public static final byte[] ZIP_MAGIC = {80, 75, 3, 4};
    /**
     * getElementIndex uses this one instance as the inner-map key both when storing and when
     * looking up the name-to-index map, so the cached map can be found again.
     */
    public static final v31 cacheKey = new v31(5);
    /**
     * Returned by toDescriptorArray for null or empty input, so callers get a zero-length array
     * rather than null.
     */
    public static final k25[] EMPTY_ARRAY = new k25[0];
    public static final Object LOCK = new Object();
    /**
     * Lowercase hex digit characters indexed by nibble value, so index 10 gives 'a' and index 15
     * gives 'f'.
     */
    public static final char[] HEX_DIGITS = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};

    /**
     * Repacks the value with its first component zeroed. The third component is kept only when bit
     * value 4 is set in mask, so mask 4 or 6 keeps it and mask 3 replaces it with 0; the second
     * and fourth components are copied unchanged.
     */
    public static long copyWithMask(int mask, long packed) {
        return tt0.a(0, st0.h(packed), (mask & 4) != 0 ? st0.i(packed) : 0, st0.g(packed));
    }

    /**
     * Collects header fields from the class's declared annotations into a fresh qh4, then checks
     * the recorded version against the newest supported one. It returns an fl4 pairing the class
     * with the header, or null when no annotation gave a kind, no version numbers were recorded,
     * or a compatible class-like kind has no data.
     */
    public static fl4 readClassHeader(Class cls) {
        qh4 visitor = new qh4();
        visitor.u = null;
        visitor.v = null;
        // Stays 0 unless the version check below sets it, and 0 is taken to mean incompatible.
        int compatible = 0;
        visitor.w = 0;
        visitor.x = null;
        visitor.y = null;
        visitor.z = null;
        visitor.A = null;
        visitor.B = null;
        Annotation[] declaredAnnotations = cls.getDeclaredAnnotations();
        for (Annotation annotation : declaredAnnotations) {
            // The annotation's class is turned into a class id whose a() name picks the visitor
            // mode: 0 and 1 for the two names in mw2, and 2 for a kind looked up in qh4.D.
            Class annotationClass = bl4.z(bl4.v(annotation));
            nj0 classId = vj4.a(annotationClass);
            t02 fqName = classId.a();
            oh4 annotationVisitor;
            if (fqName.equals(mw2.a)) {
                annotationVisitor = new oh4(visitor, 0);
            } else if (fqName.equals(mw2.q)) {
                annotationVisitor = new oh4(visitor, 1);
            } else if (!qh4.C && visitor.A == null) {
                u33 kind = (u33) qh4.D.get(classId);
                if (kind != null) {
                    visitor.A = kind;
                    annotationVisitor = new oh4(visitor, 2);
                } else {
                    annotationVisitor = null;
                }
            } else {
                annotationVisitor = null;
            }
            if (annotationVisitor != null) {
                // Passes the annotation's members to the chosen visitor, which fills the visitor
                // fields read below.
                bo2.L(annotationVisitor, annotation, annotationClass);
            }
        }
        cz latest = xl3.g;
        p25 header;
        build: {
            // Both a kind and a version array are needed; without either the result is null.
            if (visitor.A != null && visitor.u != null) {
                int[] versionNumbers = visitor.u;
                // The flag bit with value 8 goes to the version object together with the numbers.
                boolean strict = (visitor.w & 8) != 0;
                xl3 version = new xl3(versionNumbers, strict);
                cz candidate;
                // The version object's f flag picks the candidate limit: latest itself or xl3.h.
                // The larger of the two, comparing major and then minor, becomes the limit. With
                // latest 1.9 and candidate 2.0 the limit becomes 2.0; with candidate 1.8 it stays
                // 1.9.
                if (version.f) {
                    candidate = latest;
                } else {
                    candidate = xl3.h;
                }
                int candidateMajor = candidate.b;
                int latestMajor = latest.b;
                if (candidateMajor > latestMajor || candidateMajor >= latestMajor && candidate.c > latest.c) {
                    latest = candidate;
                }
                int minor = version.c;
                int major = version.b;
                // Version 1.0 and every major-0 version skip the comparison and stay incompatible.
                // Otherwise compatible is set to 1 for a version newer than the limit and then
                // flipped, so it ends as 1 only when the version is at or below the limit. With
                // limit 2.1, version 2.2 gives 0 and version 2.0 gives 1.
                if ((major != 1 || minor != 0) && major != 0) {
                    int limitMajor = latest.b;
                    if (major > limitMajor || major >= limitMajor && minor > latest.c) {
                        compatible = 1;
                    }
                    compatible ^= 1;
                }
                // For an incompatible version, the data moves into the incompatible slot and the
                // primary slot is cleared, so the header never carries it as usable data.
                if (compatible == 0) {
                    visitor.z = visitor.x;
                    visitor.x = null;
                } else {
                    u33 kind = visitor.A;
                    // A compatible header of one of these three kinds is useless without data, so
                    // the method returns null instead of building it.
                    if ((kind == u33.CLASS || kind == u33.FILE_FACADE || kind == u33.MULTIFILE_CLASS_PART)
                            && visitor.x == null) {
                        header = null;
                        break build;
                    }
                }
                String[] extraStrings = visitor.B;
                if (extraStrings != null) {
                    fz.a(extraStrings);
                }
                u33 headerKind = visitor.A;
                String[] data = visitor.x;
                String[] incompatibleData = visitor.z;
                String[] strings = visitor.y;
                String extraString = visitor.v;
                int flags = visitor.w;
                // The header takes the kind, the version object, both data arrays, the string
                // table, the extra string and the raw flags exactly as the visitors left them.
                header = new p25(headerKind, version, data, incompatibleData, strings, extraString, flags);
            } else {
                header = null;
            }
        }
        if (header == null) {
            return null;
        }
        return new fl4(cls, header);
    }

    /**
     * Returns the projection unchanged when there is no parameter or the projection kind is
     * INVARIANT. When the parameter's z() equals that kind, the projection's own type is wrapped
     * in lg5, lazily through nb3 when c() is true. When they differ, a ve0 with a fresh ye0
     * constructor is built from the projection and wrapped instead.
     */
    public static final uz5 mapType(uz5 projection, oz5 parameter) {
        if (parameter != null && projection.a() != g86.INVARIANT) {
            if (parameter.z() == projection.a()) {
                if (projection.c()) {
                    if3 storage = sf3.e;
                    // The lazy wrapper defers calling the projection until the type is first
                    // needed, using the storage taken from sf3.e.
                    k03 computation = new k03(6, projection);
                    nb3 lazyType = new nb3(storage, computation);
                    return new lg5(lazyType);
                }
                k53 type = projection.b();
                return new lg5(type);
            }
            ye0 constructor = new ye0(projection);
            rx5 attributes = rx5.w;
            ve0 captured = new ve0(projection, constructor, false, attributes);
            return new lg5(captured);
        }
        return projection;
    }

    /**
     * Packs a millisecond count by shifting it left one bit and setting the low bit, so 5 ms
     * becomes 11. The shift overflows for magnitudes above 4611686018427387903, which is why
     * toDuration clamps its millisecond value to that range in one of its two paths before calling
     * here.
     */
    public static final long encodeMillis(long millis) {
        int unitMarker = lj1.a;
        return (millis << 1) + 1L;
    }

    /**
     * Builds the failure shape {"ok":false,"error":{...},"nextActions":[]}. The error block always
     * carries code, message, severity "error", recoverable true, retrySameArguments false and an
     * empty diagnostics object; argument and badValue are added only when non-null. The checked
     * JSONException that put can throw is rethrown unchecked, which is why the method declares no
     * throws clause.
     */
    public static final JSONObject errorResult(String code, String message, String argument, Object badValue) {
        try {
            JSONObject error = new JSONObject().put("code", code).put("message", message).put("severity", "error")
                    .put("recoverable", true).put("retrySameArguments", false).put("diagnostics", new JSONObject());
            if (argument != null) {
                error.put("argument", argument);
            }
            if (badValue != null) {
                error.put("badValue", badValue);
            }
            JSONObject result = new JSONObject().put("ok", false).put("error", error)
                    .put("nextActions", new JSONArray());
            return result;
        } catch (Throwable thrown) {
            // sneakyThrow never returns; writing throw in front only tells the compiler this path
            // ends here.
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Fills the empty diagnostics object of errorResult's output from key-value pairs. The u part
     * of each pair must be a String or the cast fails. Pairs with a null value are skipped, and a
     * repeated key replaces the earlier value because JSONObject.put overwrites.
     */
    public static final JSONObject errorResultWithDiagnostics(String code, String message, String argument,
            Object badValue, r34... diagnostics) throws JSONException {
        JSONObject result = errorResult(code, message, argument, badValue);
        JSONObject diagnosticsObject = result.getJSONObject("error").getJSONObject("diagnostics");
        for (r34 entry : diagnostics) {
            String key = (String) entry.u;
            Object value = entry.v;
            if (value != null) {
                diagnosticsObject.put(key, value);
            }
        }
        return result;
    }

    /**
     * Same shape as errorResult, with no argument and no badValue entries.
     */
    public static JSONObject simpleError(String code, String message) {
        return errorResult(code, message, null, null);
    }

    /**
     * Looks a class up by a name built from the class id. The relative name goes through aj5.v0
     * with '.' and '$', and the package name plus a dot is put in front only when
     * packageName.a.c() is false. The finder's result yields the fl4 stored in its v field, or
     * null when nothing was found.
     */
    public static final fl4 findKotlinClass(hk4 finder, nj0 classId, xl3 version) {
        String relativeName = aj5.v0(classId.b.a.a, '.', '$');
        t02 packageName = classId.a;
        wq1 found = finder.a(!packageName.a.c() ? packageName + "." + relativeName : relativeName);
        if (found != null) {
            return (fl4) found.v;
        }
        return null;
    }

    /**
     * A method signature becomes name followed directly by descriptor, so "foo" and "(I)V" give
     * "foo(I)V". A field signature is joined by f72.j with '#'. Any other subtype calls pz2.d()
     * and falls through to null.
     */
    public static nl3 signatureName(a66 signature) {
        if (signature instanceof nx2) {
            nx2 method = (nx2) signature;
            String name = method.p;
            String descriptor = method.q;
            return new nl3(name.concat(descriptor));
        }
        if (signature instanceof mx2) {
            mx2 field = (mx2) signature;
            String name = field.p;
            String descriptor = field.q;
            return new nl3(f72.j('#', name, descriptor));
        }
        pz2.d();
        return null;
    }

    /**
     * The source resolves through a14.a to a b0 whose b field is returned; a different resolved
     * type fails the cast.
     */
    public static final String resolvedName(ym source) {
        return (String) ((b0) a14.a(source)).b;
    }

    /**
     * True when the node has a toggle state. Otherwise it is true only when a selected value is
     * present and the role is absent or its a value is not 4. A role value of 4 therefore makes
     * selection alone not count.
     */
    public static final boolean hasToggleOrSelection(k15 node) {
        g15 config = node.d;
        s15 toggleKey = o15.K;
        Object toggleValue = config.u.g(toggleKey);
        pt5 toggleState = (pt5) (toggleValue == null ? null : toggleValue);
        kr3 properties = node.d.u;
        Object roleValue = properties.g(o15.z);
        ns4 role = (ns4) (roleValue == null ? null : roleValue);
        boolean hasToggle = toggleState != null;
        Object selectedValue = properties.g(o15.J);
        if ((Boolean) (selectedValue != null ? selectedValue : null) != null && (role == null || role.a != 4)) {
            return true;
        }
        return hasToggle;
    }

    /**
     * Builds the spoken state by precedence: an explicit description first, then toggle text, then
     * selected text, then range text, each filling description only while it is still null. When
     * the node has the editable-text key, the step at the end replaces whatever was built with
     * either the empty-state string or null.
     */
    public static final String stateDescription(k15 node, Resources resources) {
        g15 config = node.d;
        g15 current = node.d;
        s15 descriptionKey = o15.b;
        Object description = config.u.g(descriptionKey);
        String emptyText = null;
        if (description == null) {
            description = null;
        }
        kr3 properties = current.u;
        Object toggleValue = properties.g(o15.K);
        pt5 toggleState = (pt5) (toggleValue == null ? null : toggleValue);
        Object roleValue = properties.g(o15.z);
        ns4 role = (ns4) (roleValue == null ? null : roleValue);
        // Toggle ordinal 0 gives state_on and 1 gives state_off, but only for a role whose a value
        // is 2. Ordinal 2 gives indeterminate for any role. Any other ordinal calls pz2.d() and
        // returns null at once.
        if (toggleState != null) {
            int ordinal = toggleState.ordinal();
            if (ordinal != 0) {
                if (ordinal != 1) {
                    if (ordinal != 2) {
                        pz2.d();
                        return null;
                    }
                    if (description == null) {
                        description = resources.getString(R.string.indeterminate);
                    }
                } else if (role != null && role.a == 2 && description == null) {
                    description = resources.getString(R.string.state_off);
                }
            } else if (role != null && role.a == 2 && description == null) {
                description = resources.getString(R.string.state_on);
            }
        }
        Object selectedValue = properties.g(o15.J);
        Boolean selected = (Boolean) (selectedValue == null ? null : selectedValue);
        if (selected != null) {
            boolean booleanValue = selected;
            // A role value of 4 suppresses the selected and not-selected strings, the same
            // exclusion hasToggleOrSelection applies.
            if ((role == null || role.a != 4) && description == null) {
                if (booleanValue) {
                    description = resources.getString(R.string.selected);
                } else {
                    description = resources.getString(R.string.not_selected);
                }
            }
        }
        Object rangeValue = properties.g(o15.c);
        ad4 range = (ad4) (rangeValue == null ? null : rangeValue);
        if (range != null) {
            // The ad4.c range value yields in_progress; any other range is shown as a percentage
            // of its end value.
            if (range != ad4.c) {
                if (description == null) {
                    float end = range.b.a;
                    float fraction;
                    // The range is measured from 0 up to range.b.a. A zero end gives fraction 0
                    // instead of dividing by zero, and results are clamped to the span 0 to 1.
                    if (end - 0.0F == 0.0F) {
                        fraction = 0.0F;
                    } else {
                        fraction = (range.a - 0.0F) / (end - 0.0F);
                    }
                    if (fraction < 0.0F) {
                        fraction = 0.0F;
                    }
                    if (fraction > 1.0F) {
                        fraction = 1.0F;
                    }
                    // Exact 0 and 1 map to 0 and 100. Anything between is rounded and passed to
                    // w10.k with bounds 1 and 99. A current value 3 with end 4 gives fraction
                    // 0.75, which rounds to 75.
                    description = resources.getString(R.string.template_percent,
                            Integer.valueOf(fraction == 0.0F ? 0
                                    : fraction == 1.0F ? 100 : w10.k(Math.round(fraction * 100.0F), 1, 99)));
                }
            } else if (description == null) {
                description = resources.getString(R.string.in_progress);
            }
        }
        s15 editableTextKey = o15.G;
        // Emptiness is judged from the config returned by k() on a new k15 built with true as its
        // second argument, not from properties. State_empty is chosen only when content
        // description, text and editable text are all missing or empty there; otherwise the result
        // is null.
        if (properties.c(editableTextKey)) {
            kr3 unmergedProperties = new k15(node.a, true, node.c, current).k().u;
            Object contentDescription = unmergedProperties.g(o15.a);
            Collection descriptions = (Collection) (contentDescription == null ? null : contentDescription);
            if (descriptions == null || descriptions.isEmpty()) {
                Object textValue = unmergedProperties.g(o15.C);
                Collection texts = (Collection) (textValue == null ? null : textValue);
                if (texts == null || texts.isEmpty()) {
                    Object editableValue = unmergedProperties.g(editableTextKey);
                    CharSequence editable = (CharSequence) (editableValue == null ? null : editableValue);
                    if (editable == null || editable.length() == 0) {
                        emptyText = resources.getString(R.string.state_empty);
                    }
                }
            }
            // Replaces any toggle, selection or range text chosen above, so editable nodes report
            // only the empty-state string or nothing.
            description = emptyText;
        }
        return (String) description;
    }

    /**
     * Prefers the editable text; when the node has none, it returns what an0.s0 picks from the
     * text list, or null when the list is absent.
     */
    public static final lh nodeText(k15 node) {
        g15 config = node.d;
        s15 editableTextKey = o15.G;
        Object editableValue = config.u.g(editableTextKey);
        lh firstText = null;
        lh editableText = (lh) (editableValue == null ? null : editableValue);
        g15 sameConfig = node.d;
        s15 textKey = o15.C;
        Object textValue = sameConfig.u.g(textKey);
        List texts = (List) (textValue == null ? null : textValue);
        if (texts != null) {
            firstText = (lh) an0.s0(texts);
        }
        if (editableText == null) {
            return firstText;
        }
        return editableText;
    }

    /**
     * Asks the descriptor for the name's index first. The returned code -3 leads to the fallback
     * map only when configuration.c is set; any other code, or -3 without that flag, is returned
     * unchanged.
     */
    public static final int getElementIndex(k25 descriptor, nu2 json, String name) {
        zu2 configuration = json.a;
        // Called first so its check on json.a runs before any lookup.
        checkDescriptorKind(descriptor, json);
        int index = descriptor.c(name);
        if (index != -3 || !configuration.c) {
            return index;
        }
        // The fallback map lives in json.c.a, keyed first by descriptor and then by cacheKey. It
        // is built once with the u7 factory and reused on later calls for the same descriptor.
        n70 schemaCache = json.c;
        u7 indicesFactory = new u7(14, descriptor, json);
        ConcurrentHashMap cacheMap = schemaCache.a;
        Map descriptorCache = (Map) cacheMap.get(descriptor);
        v31 key = ComposeHelpers.cacheKey;
        Object indices = null;
        Object cached;
        if (descriptorCache != null) {
            cached = descriptorCache.get(key);
        } else {
            cached = null;
        }
        if (cached != null) {
            indices = cached;
        }
        if (indices == null) {
            indices = indicesFactory.c();
            Object entry = cacheMap.get(descriptor);
            if (entry == null) {
                // The per-descriptor map is created only when missing, so maps stored for this
                // descriptor under other keys are kept.
                entry = new ConcurrentHashMap<>(2);
                cacheMap.put(descriptor, entry);
            }
            ((Map) entry).put(key, indices);
        }
        // Names absent from the built map also give -3, the same code the descriptor used.
        Integer found = (Integer) ((Map) indices).get(name);
        if (found != null) {
            return found;
        }
        return -3;
    }

    public static final String resolvedPath(ym source) {
        return (String) ((b0) a14.a(source)).f;
    }

    /**
     * Looks key up in the map returned by source.b(); a missing key gives null.
     */
    public static final String valueFor(ym source, String key) {
        return source.b().get(key);
    }

    /**
     * True when any annotation on the descriptor is a kv2. An empty list returns false without
     * iterating, and json.a.getClass() throws NullPointerException when the configuration is null.
     */
    public static final boolean hasSpecialAnnotation(k25 descriptor, nu2 json) {
        json.a.getClass();
        List annotations = descriptor.getAnnotations();
        if (annotations == null || !annotations.isEmpty()) {
            Iterator iterator = annotations.iterator();
            while (iterator.hasNext()) {
                if ((Annotation) iterator.next() instanceof kv2) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * The has check returns fallback for a missing key. optInt also returns fallback when the
     * stored value cannot be read as a number, and a numeric string such as "12" is read as 12.
     */
    public static final int optIntOrDefault(JSONObject object, String key, int fallback) {
        if (object.has(key)) {
            return object.optInt(key, fallback);
        }
        return fallback;
    }

    /**
     * Only descriptors whose e() kind matches dj5.j reach the call, whose one effect is a
     * NullPointerException when json.a is null.
     */
    public static final void checkDescriptorKind(k25 descriptor, nu2 json) {
        if (bo2.k(descriptor.e(), dj5.j)) {
            json.a.getClass();
        }
    }

    /**
     * Sets ok to true in place. The empty nextActions array is added only when the key is missing,
     * so a list built earlier, such as the one from errorResult, is kept.
     */
    public static final void markOk(JSONObject object) {
        try {
            object.put("ok", true);
            if (!object.has("nextActions")) {
                object.put("nextActions", new JSONArray());
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Parses text such as "-P1DT2H30.5S": an optional sign for the whole value, a 'P', then
     * components of an optional sign, digits, an optional fraction and one unit letter. D is
     * allowed only before 'T', and H, M and S only after it. Most failures go to db2.g and return
     * 0; an unknown unit letter throws IllegalArgumentException.
     */
    public static long parseIsoDuration(String text) {
        if (text.length() != 0) {
            char first = text.charAt(0);
            int start;
            int negative;
            if (first != '+') {
                if (first != '-') {
                    start = 0;
                } else {
                    start = 1;
                }
                // A leading '-' sets start to 1, so negative becomes 1 as well; '+' and unsigned
                // text leave negative at 0.
                negative = start;
            } else {
                negative = 0;
                start = 1;
            }
            // At least one character must follow the sign, and it must be 'P'.
            if (text.length() > start) {
                if (text.charAt(start) == 'P') {
                    int index = start + 1;
                    // "P" alone has no components and fails.
                    if (index != text.length()) {
                        int inTime = 0;
                        nj1 previousUnit = null;
                        long wholePart = 0L;
                        long fractionPart = 0L;
                        while (index < text.length()) {
                            char current = text.charAt(index);
                            // 'T' is accepted once and must be followed by more text. A second 'T'
                            // or a trailing 'T' fails, and inTime records which half later units
                            // belong to.
                            if (current == 'T') {
                                if (inTime == 0) {
                                    index++;
                                    if (index != text.length()) {
                                        inTime = 1;
                                        continue;
                                    }
                                }
                                db2.g("");
                                return 0L;
                            }
                            // tg3.c holds the bound and last-digit limit that keep value times ten
                            // plus a digit from overflowing.
                            tg3 limits = tg3.c;
                            char signChar = text.charAt(index);
                            int pos;
                            int sign;
                            // Each component carries its own sign, separate from the whole-string
                            // sign applied at the end, so "PT-5S" gives a negative seconds part.
                            if (signChar != '+') {
                                if (signChar == '-') {
                                    pos = index + 1;
                                    sign = -1;
                                } else {
                                    pos = index;
                                    sign = 1;
                                }
                            } else {
                                pos = index + 1;
                                sign = 1;
                            }
                            // skip leading zeros
                            for (; pos < text.length() && text.charAt(pos) == '0'; pos++) {}
                            long value = 0L;
                            while (true) {
                                digits: {
                                    if (pos < text.length()) {
                                        int digit = text.charAt(pos);
                                        if (48 <= digit && digit < 58) {
                                            digit -= 48;
                                            long maxValue = limits.a;
                                            // value*8 + value*2 equals value*10. The check allows
                                            // the step only while value is below the bound, or at
                                            // the bound with a digit no larger than limits.b.
                                            if (value <= maxValue && (value != maxValue || digit <= limits.b)) {
                                                value = (value << 3) + (value << 1) + digit;
                                                pos++;
                                                continue;
                                            }
                                            // Once the bound would be passed, the remaining digits
                                            // are skipped. If a unit letter follows them the
                                            // component saturates to 4611686018427387903; if the
                                            // text ends there it fails.
                                            for (; pos < text.length(); pos++) {
                                                char ch = text.charAt(pos);
                                                if ('0' > ch || ch >= ':') {
                                                    break;
                                                }
                                            }
                                            if (pos != text.length()
                                                    && pos != index + (current != '+' && current != '-' ? 0 : 1)) {
                                                value = 4611686018427387903L;
                                                break digits;
                                            }
                                            db2.g("");
                                            return 0L;
                                        }
                                    }
                                    // Reaching here without an overflow means the digits ran out.
                                    // It fails when none were read or when nothing follows for the
                                    // unit letter.
                                    if (pos == text.length()
                                            || pos == index + (current != '+' && current != '-' ? 0 : 1)) {
                                        db2.g("");
                                        return 0L;
                                    }
                                }
                                char next = text.charAt(pos);
                                nj1 unit = nj1.SECONDS;
                                // A fraction is read only after the whole digits and must end in
                                // 'S'. Up to six digits fill micros and up to nine more fill
                                // nanos; each is right-padded to full width, and any further
                                // digits are skipped.
                                if (next == '.') {
                                    int fractionStart = pos + 1;
                                    pos += 7;
                                    int microsEnd = Math.min(pos, text.length());
                                    int cursor = fractionStart;
                                    int micros = 0;
                                    for (; cursor < microsEnd; cursor++) {
                                        int ch = text.charAt(cursor);
                                        if (48 > ch || ch >= 58) {
                                            break;
                                        }
                                        ch -= 48;
                                        micros = ch + ((micros << 3) + (micros << 1));
                                    }
                                    // Padding makes ".5" read as 500000 micros rather than 5, so
                                    // each field is a fixed-point count.
                                    int microsPadding = 6 - (cursor - fractionStart);
                                    for (int k = 0; k < microsPadding; k++) {
                                        micros = (micros << 1) + (micros << 3);
                                    }
                                    int nanosEnd = Math.min(cursor + 9, text.length());
                                    pos = cursor;
                                    int nanos = 0;
                                    for (; pos < nanosEnd; pos++) {
                                        int ch = text.charAt(pos);
                                        if (48 > ch || ch >= 58) {
                                            break;
                                        }
                                        ch -= 48;
                                        nanos = ch + ((nanos << 3) + (nanos << 1));
                                    }
                                    int nanosPadding = 9 - (pos - cursor);
                                    for (int k = 0; k < nanosPadding; k++) {
                                        nanos = (nanos << 1) + (nanos << 3);
                                    }
                                    for (; pos < text.length(); pos++) {
                                        char ch = text.charAt(pos);
                                        if ('0' > ch || ch >= ':') {
                                            break;
                                        }
                                    }
                                    // Fails when no fraction digit was read, the text ends, or the
                                    // letter after the fraction is not 'S'.
                                    if (pos == fractionStart || pos == text.length() || text.charAt(pos) != 'S') {
                                        db2.g("");
                                        return 0L;
                                    }
                                    long signValue = sign;
                                    // micros times 1e9 plus nanos counts the fraction in fifteen
                                    // decimal places, so ".25" gives 2.5e14.
                                    double fraction = micros * 1000000000L + nanos;
                                    long scaled;
                                    double factor;
                                    // unit is still SECONDS here, so only that case's factor
                                    // applies. The scaled result is stored as fractionPart, which
                                    // is later read as nanoseconds.
                                    switch (unit.ordinal()) {
                                        case 0:
                                            factor = 1e-15;
                                            scaled = tj3.W(fraction * factor);
                                            break;
                                        case 1:
                                            factor = 1e-12;
                                            scaled = tj3.W(fraction * factor);
                                            break;
                                        case 2:
                                            factor = 1e-09;
                                            scaled = tj3.W(fraction * factor);
                                            break;
                                        case 3:
                                            factor = 1e-06;
                                            scaled = tj3.W(fraction * factor);
                                            break;
                                        case 4:
                                            factor = 6e-05;
                                            scaled = tj3.W(fraction * factor);
                                            break;
                                        case 5:
                                            factor = 0.0036;
                                            scaled = tj3.W(fraction * factor);
                                            break;
                                        case 6:
                                            factor = 0.0864;
                                            scaled = tj3.W(fraction * factor);
                                            break;
                                        default:
                                            cf1.h("Unknown unit: ", unit);
                                            scaled = 0L;
                                            break;
                                    }
                                    fractionPart = scaled * signValue;
                                }
                                // With a fraction, pos points at the 'S' checked above; without
                                // one it points at the first character after the digits.
                                char unitChar = text.charAt(pos);
                                nj1 days = nj1.DAYS;
                                if (unitChar != 'D') {
                                    if (unitChar != 'H') {
                                        if (unitChar != 'M') {
                                            if (unitChar != 'S') {
                                                unit = null;
                                            }
                                        } else {
                                            unit = nj1.MINUTES;
                                        }
                                    } else {
                                        unit = nj1.HOURS;
                                    }
                                } else {
                                    unit = days;
                                }
                                if (unit == null) {
                                    String message = "Unknown duration unit short name: " + text.charAt(pos);
                                    throw new IllegalArgumentException(message);
                                }
                                // Units must strictly decrease from component to component, so
                                // "PT1S2M" and a repeated "PT1M1M" both fail.
                                if (previousUnit != null && previousUnit.compareTo(unit) <= 0) {
                                    db2.g("Unexpected order of duration components");
                                    return 0L;
                                }
                                // A day value is assigned rather than added, because the ordering
                                // check guarantees it is the first component and wholePart is
                                // still 0.
                                if (unit == days) {
                                    if (inTime != 0) {
                                        db2.g("");
                                        return 0L;
                                    }
                                    wholePart = jc4.j(value, unit) * sign;
                                } else {
                                    if (inTime == 0) {
                                        db2.g("");
                                        return 0L;
                                    }
                                    // Time components add through saturatingAdd. Its sentinel
                                    // 9223372036854759646, returned for bound values of opposite
                                    // sign, fails the parse.
                                    wholePart = saturatingAdd(wholePart, jc4.j(value, unit) * sign);
                                    if (wholePart == 9223372036854759646L) {
                                        db2.g("");
                                        return 0L;
                                    }
                                }
                                // Advances past the unit letter; the break leaves the
                                // per-component loop and returns to the outer scan.
                                index = pos + 1;
                                previousUnit = unit;
                                break;
                            }
                        }
                        // wholePart is read as milliseconds and fractionPart as nanoseconds; each
                        // is encoded by toDuration and the two are combined with jj1.e.
                        long result = jj1.e(toDuration(wholePart, nj1.MILLISECONDS),
                                toDuration(fractionPart, nj1.NANOSECONDS));
                        // The whole-string minus is applied last through jj1.i, except when the
                        // result equals jj1.y, which is returned as is.
                        if (negative != 0) {
                            if (result == jj1.y) {
                                return result;
                            }
                            result = jj1.i(result);
                        }
                        return result;
                    }
                    db2.g("");
                    return 0L;
                }
                db2.g("");
                return 0L;
            }
            db2.g("No components");
            return 0L;
        }
        db2.g("The string is empty");
        return 0L;
    }

    /**
     * Passes the f field of the b0 resolved from source to ti5.o1 together with '?'.
     */
    public static final String pathWithoutQuery(ym source) {
        return ti5.o1((String) ((b0) a14.a(source)).f, '?');
    }

    /**
     * The mg2 is created on the first composition, when the slot holds the tr0.a sentinel, and
     * reused afterwards. a(composer, 0) runs on every composition, not only on creation.
     */
    public static final mg2 rememberInstance(String label, l32 composer, int changed) {
        Object remembered = composer.P();
        if (remembered == tr0.a) {
            remembered = new mg2();
            composer.k0(remembered);
        }
        mg2 instance = (mg2) remembered;
        instance.a(composer, 0);
        return instance;
    }

    /**
     * Two floats are packed in the high and low 32 bits. Each is reduced by amount and floored at
     * 0, so 10.0 and 3.0 with amount 4 give 6.0 and 0.0. The low half is masked so its sign bits
     * cannot overwrite the high half.
     */
    public static final long shrinkBy(long packed, float amount) {
        float first = Math.max(0.0F, Float.intBitsToFloat((int) (packed >> 32)) - amount);
        float second = Math.max(0.0F, Float.intBitsToFloat((int) (packed & 0xffffffffL)) - amount);
        return (long) Float.floatToRawIntBits(first) << 32 | Float.floatToRawIntBits(second) & 0xffffffffL;
    }

    /**
     * Exactly one extension must match the type. A second match stops the scan at once, and no
     * match at all is likewise reported through db2.n; both cases return null.
     */
    public static final b33 findExtension(Collection extensions, c33 type) {
        b33 match = null;
        for (b33 extension : (Collection<b33>) extensions) {
            if (bo2.k(extension.getType(), type)) {
                if (match == null) {
                    match = extension;
                    continue;
                }
                db2.n("Multiple extensions handle the same extension type: ", type);
                return null;
            }
        }
        if (match != null) {
            return match;
        }
        db2.n("No extensions handle the extension type: ", type);
        return null;
    }

    /**
     * A missing key gives fallback; a stored non-string value is returned in its string form.
     */
    public static final String optStringOrDefault(JSONObject object, String key, String fallback) {
        String value = object.optString(key, fallback);
        return value;
    }

    /**
     * Connects onBack to whichever owner is found first: a navigation-event owner from the
     * composer or the view tree, then a back-pressed owner from the composer, the view tree or the
     * Context chain. Dispatcher, scope, handler, callback, enabled update and registration are
     * each kept in a composer slot and rebuilt only when their keys change.
     */
    public static final void BackHandler(boolean enabled, q12 onBack, l32 composer, int changed) {
        composer.b0(-642000585);
        // Each argument gets a changed or unchanged bit from the composer: 4 or 2 for enabled, 32
        // or 16 for onBack. With both unchanged and changed 0, dirty is 18, so (dirty & 0x13)
        // equals 18, and S may let the body be skipped.
        int dirty = (composer.g(enabled) ? 4 : 2) | changed | (composer.h(onBack) ? 32 : 16);
        if (composer.S(dirty & 1, (dirty & 0x13) != 18)) {
            // Each a0 key opens a group that a later p(false) closes. Every branch below opens and
            // closes the same number, so the slot positions read by P() stay aligned from one
            // composition to the next.
            Object owner = (lt3) composer.j(ve3.a);
            iy3 noDispatcher = null;
            if (owner == null) {
                composer.a0(950836184);
                View view = (View) composer.j(wa.f);
                // walk up the view tree looking for a navigation event owner
                while (true) {
                    // The walk moves up through i16.b parents until a view is tagged with the
                    // navigation-event owner id, and stops with null at a parent that is not a
                    // View.
                    if (view != null) {
                        Object tag = view.getTag(R.id.view_tree_navigation_event_dispatcher_owner);
                        lt3 navigationOwner;
                        if (tag instanceof lt3) {
                            navigationOwner = (lt3) tag;
                        } else {
                            navigationOwner = null;
                        }
                        if (navigationOwner == null) {
                            ViewParent parent = i16.b(view);
                            if (parent instanceof View) {
                                view = (View) parent;
                                continue;
                            }
                            view = null;
                            continue;
                        }
                        owner = navigationOwner;
                    } else {
                        owner = null;
                    }
                    composer.p(false);
                    break;
                }
            } else {
                composer.a0(950834231);
                composer.p(false);
            }
            // The back-pressed lookup runs only when no navigation-event owner was found, so that
            // owner always takes precedence.
            if (owner == null) {
                composer.a0(1512740606);
                owner = (jy3) composer.j(we3.a);
                if (owner == null) {
                    composer.a0(1208426157);
                    View view = (View) composer.j(wa.f);
                    // walk up the view tree looking for a back pressed dispatcher owner
                    while (true) {
                        if (view == null) {
                            owner = null;
                            break;
                        }
                        Object tag = view.getTag(R.id.view_tree_on_back_pressed_dispatcher_owner);
                        jy3 backOwner;
                        if (tag instanceof jy3) {
                            backOwner = (jy3) tag;
                        } else {
                            backOwner = null;
                        }
                        if (backOwner != null) {
                            owner = backOwner;
                            break;
                        }
                        ViewParent parent = i16.b(view);
                        if (parent instanceof View) {
                            view = (View) parent;
                            continue;
                        }
                        view = null;
                    }
                } else {
                    composer.a0(1208423708);
                }
                composer.p(false);
                if (owner == null) {
                    composer.a0(1208428160);
                    Context context = (Context) composer.j(wa.b);
                    // unwrap the context until an owner is found
                    while (true) {
                        // Wrappers are unwrapped through getBaseContext until one implements jy3.
                        // A non-wrapper context gives null, so an Activity that is not a jy3 ends
                        // the search.
                        if (context instanceof ContextWrapper) {
                            if (!(context instanceof jy3)) {
                                context = ((ContextWrapper) context).getBaseContext();
                                continue;
                            }
                        } else {
                            context = null;
                        }
                        owner = (jy3) context;
                        break;
                    }
                } else {
                    composer.a0(1208423789);
                }
                composer.p(false);
            } else {
                composer.a0(1512737723);
            }
            composer.p(false);
            // With neither kind of owner, db2.p receives the message and the method returns before
            // any dispatcher or handler is created.
            if (owner == null) {
                db2.p("No NavigationEventDispatcherOwner was provided via LocalNavigationEventDispatcherOwner and no OnBackPressedDispatcherOwner was provided via LocalOnBackPressedDispatcherOwner. Please provide one of the two.");
                return;
            }
            boolean ownerChanged = composer.f(owner);
            Object rememberedDispatcher = composer.P();
            fv empty = tr0.a;
            if (ownerChanged || rememberedDispatcher == empty) {
                lt3 navigationOwner;
                jy3 backOwner;
                // The wu gets the navigation owner's a() or the back owner's b(), with null in the
                // other position. It is rebuilt whenever composer.f reports the owner changed.
                rememberedDispatcher = new wu(
                        (navigationOwner = owner instanceof lt3 ? (lt3) owner : null) != null ? navigationOwner.a() : null,
                        (backOwner = owner instanceof jy3 ? (jy3) owner : null) != null ? backOwner.b() : noDispatcher);
                composer.k0(rememberedDispatcher);
            }
            wu dispatcher = (wu) rememberedDispatcher;
            Object rememberedScope = composer.P();
            if (rememberedScope == empty) {
                rememberedScope = x.Q(composer);
                composer.k0(rememberedScope);
            }
            gx0 scope = (gx0) rememberedScope;
            long compositeKey = composer.T;
            // The handler is keyed on both the dispatcher and the composer's compositeKey T, so a
            // composable at another position gets its own handler.
            boolean handlerChanged = composer.f(dispatcher) | composer.e(compositeKey);
            Object rememberedHandler = composer.P();
            if (handlerChanged || rememberedHandler == empty) {
                rememberedHandler = new er0(scope, new fb4(owner, compositeKey));
                composer.k0(rememberedHandler);
            }
            er0 handler = (er0) rememberedHandler;
            composer.a0(-348514256);
            // Rebuilding the u7 when onBack changes, and handing it to x.H, keeps the handler
            // calling the latest lambda without being recreated.
            boolean callbackChanged = composer.h(handler) | composer.h(onBack);
            Object rememberedCallback = composer.P();
            if (callbackChanged || rememberedCallback == empty) {
                rememberedCallback = new u7(17, handler, onBack);
                composer.k0(rememberedCallback);
            }
            x.H((d12) rememberedCallback, composer);
            Boolean enabledValue = enabled;
            boolean handlerInstanceChanged = composer.h(handler);
            int enabledBits = dirty & 0xe;
            // enabledBits equal to 4 means the caller marked enabled as changed, which rebuilds
            // the lg3 update together with a changed handler.
            boolean enabledChanged = enabledBits == 4 | handlerInstanceChanged;
            Object rememberedUpdate = composer.P();
            if (enabledChanged || rememberedUpdate == empty) {
                rememberedUpdate = new lg3(1, handler, enabled);
                composer.k0(rememberedUpdate);
            }
            tj3.c(enabledValue, handler, null, (g12) rememberedUpdate, composer, enabledBits);
            boolean registrationChanged = composer.h(dispatcher) | composer.h(handler);
            Object rememberedRegistration = composer.P();
            if (registrationChanged || rememberedRegistration == empty) {
                rememberedRegistration = new w1(25, dispatcher, handler);
                composer.k0(rememberedRegistration);
            }
            // The w1 registration is rebuilt when the dispatcher or the handler changes.
            x.B(dispatcher, handler, (g12) rememberedRegistration, composer);
            composer.p(false);
        } else {
            // Skipped composition: nothing is rebuilt, and the slots from the last run stay in
            // place.
            composer.V();
        }
        // The restart block stores the original arguments and changed bits so the composer can run
        // this function again with the same inputs.
        oi4 restartScope = composer.t();
        if (restartScope != null) {
            restartScope.d = new dw0(enabled, onBack, changed);
        }
    }

    /**
     * Unpacks the four components with j, h, i and g and repacks them in that same order through
     * tt0.a.
     */
    public static final long copyConstraints(long packed) {
        return tt0.a(st0.j(packed), st0.h(packed), st0.i(packed), st0.g(packed));
    }

    /**
     * Draws uk5.a with the given colors around a content lambda that captures the position, the
     * four slot lambdas, content and a holder of the insets. When defaults apply, the passed
     * modifier, slots, contentColor and position are replaced.
     */
    public static final void SegmentedContent(co3 modifier, q12 first, q12 second, q12 third, q12 fourth,
            int position, long color, long contentColor, lb6 insets, qq0 content, l32 composer, int changed) {
        composer.b0(-1211482744);
        // 0x436db6 is ORed into dirty whatever the caller passed. Only the insets bits at
        // 0x6000000 come from the composer's own check.
        int dirty = changed | 0x436db6 | (composer.f(insets) ? 67108864 : 33554432);
        co3 actualModifier;
        q12 actualFirst;
        q12 actualSecond;
        q12 actualThird;
        q12 actualFourth;
        if (composer.S(dirty & 1, (0x12492493 & dirty) != 306783378)) {
            composer.X();
            int maskedDirty;
            boolean defaultsFlag;
            // The caller's values are kept only when bit 1 of changed is set and B() is false.
            // Otherwise the slots become wq0.a to wq0.d, the modifier becomes yn3.a, contentColor
            // is derived from color through mn0.a, and position becomes 2.
            if ((changed & 1) != 0 && !composer.B()) {
                composer.V();
                maskedDirty = dirty & 0xfe3fffff;
                actualModifier = modifier;
                actualFirst = first;
                actualSecond = second;
                actualThird = third;
                actualFourth = fourth;
                defaultsFlag = true;
            } else {
                qq0 defaultFirst = wq0.a;
                qq0 defaultSecond = wq0.b;
                qq0 defaultThird = wq0.c;
                qq0 defaultFourth = wq0.d;
                contentColor = mn0.a(color, composer);
                maskedDirty = dirty & 0xfe3fffff;
                yn3 defaultModifier = yn3.a;
                actualFirst = defaultFirst;
                actualSecond = defaultSecond;
                actualThird = defaultThird;
                actualFourth = defaultFourth;
                actualModifier = defaultModifier;
                defaultsFlag = true;
                position = 2;
            }
            composer.q();
            // The insets bits read 0x4000000 when changed and 0x2000000 when unchanged. Either a
            // direct changed mark or a fresh composer.f check rebuilds the tr3 holder.
            int insetsBits = 0xe000000 & maskedDirty ^ 0x6000000;
            int insetsChanged = insetsBits > 67108864 && composer.f(insets)
                    || (maskedDirty & 0x6000000) == 67108864 ? 1 : 0;
            Object rememberedHolder = composer.P();
            fv empty = tr0.a;
            if (insetsChanged != 0 || rememberedHolder == empty) {
                rememberedHolder = new tr3(insets);
                composer.k0(rememberedHolder);
            }
            tr3 holder = (tr3) rememberedHolder;
            // The w1 update is rebuilt when the holder instance changes or the insets changed, so
            // the modifier from bo2.A always refers to the current holder and insets.
            boolean holderChanged = composer.f(holder)
                    | ((insetsBits <= 67108864 || !composer.f(insets)) && (maskedDirty & 0x6000000) != 67108864
                            ? false
                            : defaultsFlag);
            Object rememberedUpdate = composer.P();
            if (holderChanged || rememberedUpdate == empty) {
                rememberedUpdate = new w1(28, holder, insets);
                composer.k0(rememberedUpdate);
            }
            uk5.a(bo2.A(actualModifier, (g12) rememberedUpdate), null, color, contentColor,
                    cc.o0(848889571,
                            new ex4(position, actualFirst, content, actualThird, actualFourth, holder, actualSecond),
                            composer),
                    composer, 12583296, 114);
        } else {
            composer.V();
            actualModifier = modifier;
            actualFirst = first;
            actualSecond = second;
            actualThird = third;
            actualFourth = fourth;
        }
        oi4 restartScope = composer.t();
        if (restartScope != null) {
            restartScope.d = new bx4(actualModifier, actualFirst, actualSecond, actualThird, actualFourth, position,
                    color, contentColor, insets, content, changed);
        }
    }

    /**
     * Values that fit within 4611686018426999999 ns after conversion are stored as nanos shifted
     * left with the low bit 0, so 3 SECONDS gives 3e9 ns, stored as 6e9. Larger values are stored
     * in milliseconds through encodeMillis.
     */
    public static final long toDuration(long value, nj1 unit) {
        TimeUnit sourceUnit = unit.u;
        TimeUnit nanoseconds = TimeUnit.NANOSECONDS;
        // TimeUnit.convert truncates, so for SECONDS the limit is 4611686018.
        long maxInUnit = sourceUnit.convert(4611686018426999999L, nanoseconds);
        if (-maxInUnit <= value && value <= maxInUnit) {
            long nanos = nanoseconds.convert(value, sourceUnit);
            v31 companion = jj1.v;
            int unitMarker = lj1.a;
            return nanos << 1;
        }
        // For MILLISECONDS and the units it compares greater than or equal to, the magnitude goes
        // through jc4.j and the sign is put back afterwards. Long.MIN_VALUE is first raised by one
        // because Math.abs of it stays negative.
        if (unit.compareTo(nj1.MILLISECONDS) >= 0) {
            long sign = Long.signum(value);
            return encodeMillis(
                    jc4.j(Math.abs(value < -9223372036854775807L ? -9223372036854775807L : value), unit) * sign);
        }
        // Smaller units are converted to milliseconds and clamped to ±4611686018427387903 so the
        // shift in encodeMillis cannot overflow.
        return encodeMillis(
                w10.l(TimeUnit.MILLISECONDS.convert(value, sourceUnit), -4611686018427387903L, 4611686018427387903L));
    }

    /**
     * Combines four slot lambdas and content into one layout through r16.a. Each slot is wrapped
     * in a qq0 with a fixed key and rebuilt only when its own changed bit is set. The cx4 policy
     * receives every wrapper together with insets, position and a shared fx4 state.
     */
    public static final void ContentLayout(int position, q12 first, qq0 content, q12 second, q12 third, lb6 insets,
            q12 fourth, l32 composer, int changed) {
        composer.b0(-280287501);
        int dirty = changed | (composer.d(position) ? 4 : 2) | (composer.h(first) ? 32 : 16)
                | (composer.h(content) ? 256 : 128) | (composer.h(second) ? 2048 : 1024)
                | (composer.h(third) ? 16384 : 8192) | (composer.f(insets) ? 131072 : 65536)
                | (composer.h(fourth) ? 1048576 : 524288);
        if (composer.S(dirty & 1, (0x92493 & dirty) != 599186)) {
            Object rememberedState = composer.P();
            fv empty = tr0.a;
            if (rememberedState == empty) {
                // The fx4 is created once and given to both the content wrapper and the policy,
                // which is how those two share it.
                rememberedState = new fx4();
                composer.k0(rememberedState);
            }
            fx4 state = (fx4) rememberedState;
            // Each argument's bits in dirty equal its changed value, for example 32 for first
            // under mask 0x70, 2048 for second under mask 0x1c00, and 256 for content under mask
            // 0x380.
            int firstChanged = (dirty & 0x70) == 32 ? 1 : 0;
            Object rememberedFirst = composer.P();
            if (firstChanged != 0 || rememberedFirst == empty) {
                i8 firstWrapper = new i8(5, first);
                rememberedFirst = new qq0(605195056, true, firstWrapper);
                composer.k0(rememberedFirst);
            }
            q12 firstLambda = (q12) rememberedFirst;
            int secondChanged = (dirty & 0x1c00) == 2048 ? 1 : 0;
            Object rememberedSecond = composer.P();
            if (secondChanged != 0 || rememberedSecond == empty) {
                i8 secondWrapper = new i8(4, second);
                rememberedSecond = new qq0(418899191, true, secondWrapper);
                composer.k0(rememberedSecond);
            }
            q12 secondLambda = (q12) rememberedSecond;
            int thirdChanged = (0xe000 & dirty) == 16384 ? 1 : 0;
            Object rememberedThird = composer.P();
            if (thirdChanged != 0 || rememberedThird == empty) {
                i8 thirdWrapper = new i8(3, third);
                rememberedThird = new qq0(338600263, true, thirdWrapper);
                composer.k0(rememberedThird);
            }
            q12 thirdLambda = (q12) rememberedThird;
            int contentChanged = (dirty & 0x380) == 256 ? 1 : 0;
            Object rememberedContent = composer.P();
            if (contentChanged != 0 || rememberedContent == empty) {
                p80 contentWrapper = new p80(content, state);
                rememberedContent = new qq0(-1776388365, true, contentWrapper);
                composer.k0(rememberedContent);
            }
            q12 contentLambda = (q12) rememberedContent;
            int fourthChanged = (dirty & 0x380000) == 1048576 ? 1 : 0;
            Object rememberedFourth = composer.P();
            if (fourthChanged != 0 || rememberedFourth == empty) {
                i8 fourthWrapper = new i8(2, fourth);
                rememberedFourth = new qq0(-1731662488, true, fourthWrapper);
                composer.k0(rememberedFourth);
            }
            q12 fourthLambda = (q12) rememberedFourth;
            // Any changed wrapper, insets or position rebuilds the policy. A policy holding stale
            // lambdas would keep placing the old slots.
            boolean policyChanged = (dirty & 0x70000) == 131072 | composer.f(firstLambda) | composer.f(secondLambda)
                    | composer.f(thirdLambda) | (dirty & 0xe) == 4 | composer.f(fourthLambda)
                    | composer.f(contentLambda);
            Object rememberedPolicy = composer.P();
            if (policyChanged || rememberedPolicy == empty) {
                cx4 policy = new cx4(insets, firstLambda, secondLambda, thirdLambda, position, fourthLambda, state,
                        contentLambda);
                composer.k0(policy);
                rememberedPolicy = policy;
            }
            r16.a(null, (q12) rememberedPolicy, composer, 0);
        } else {
            composer.V();
        }
        oi4 restartScope = composer.t();
        if (restartScope != null) {
            restartScope.d = new oq0(position, first, content, second, third, insets, fourth, changed);
        }
    }

    /**
     * Items are put in iteration order, and an empty iterable gives [].
     */
    public static final JSONArray toJsonArray(Iterable items) {
        JSONArray array = new JSONArray();
        for (Object item : items) {
            array.put(item);
        }
        return array;
    }

    /**
     * Keeps a coroutine scope, an auto-check flag, a pending value and a set of text, count, flag,
     * list and value states in composer slots. A b55 effect started with x.D fills them through
     * checker, and tf0.d draws an a55 lambda that reads and writes the same states and calls
     * callback.
     */
    public static final void UpdateSettings(b36 model, q45 settings, i42 checker, g12 callback, l32 composer,
            int changed) {
        Integer zero = 0;
        composer.b0(-882095272);
        int dirty = changed | (composer.f(model) ? 4 : 2) | (composer.h(settings) ? 32 : 16)
                | (composer.h(checker) ? 256 : 128) | (composer.f(null) ? 2048 : 1024)
                | (composer.h(callback) ? 16384 : 8192);
        if (composer.S(dirty & 1, (dirty & 0x2493) != 9362)) {
            Object rememberedScope = composer.P();
            fv empty = tr0.a;
            if (rememberedScope == empty) {
                rememberedScope = x.Q(composer);
                composer.k0(rememberedScope);
            }
            gx0 scope = (gx0) rememberedScope;
            Object rememberedAutoCheck = composer.P();
            if (rememberedAutoCheck == empty) {
                // The stored autoCheckUpdates preference, true when unset, is read only when the
                // slot is first created; later changes to it do not reset this state.
                rememberedAutoCheck = rm.E(settings.a.getBoolean("autoCheckUpdates", true));
                composer.k0(rememberedAutoCheck);
            }
            qr3 autoCheckState = (qr3) rememberedAutoCheck;
            // The pending state is reset to null only when the bit for the null argument is marked
            // changed; the other states are created once.
            int pendingChanged = (dirty & 0x1c00) != 2048 ? 0 : 1;
            Object rememberedPending = composer.P();
            if (pendingChanged != 0 || rememberedPending == empty) {
                rememberedPending = rm.E(null);
                composer.k0(rememberedPending);
            }
            qr3 pendingState = (qr3) rememberedPending;
            Object rememberedFirstFlag = composer.P();
            if (rememberedFirstFlag == empty) {
                rememberedFirstFlag = rm.E(Boolean.FALSE);
                composer.k0(rememberedFirstFlag);
            }
            qr3 firstFlag = (qr3) rememberedFirstFlag;
            Object rememberedSecondFlag = composer.P();
            if (rememberedSecondFlag == empty) {
                rememberedSecondFlag = rm.E(Boolean.FALSE);
                composer.k0(rememberedSecondFlag);
            }
            qr3 secondFlag = (qr3) rememberedSecondFlag;
            Object rememberedFirstCount = composer.P();
            if (rememberedFirstCount == empty) {
                rememberedFirstCount = rm.E(zero);
                composer.k0(rememberedFirstCount);
            }
            qr3 firstCount = (qr3) rememberedFirstCount;
            Object rememberedSecondCount = composer.P();
            if (rememberedSecondCount == empty) {
                rememberedSecondCount = rm.E(zero);
                composer.k0(rememberedSecondCount);
            }
            qr3 secondCount = (qr3) rememberedSecondCount;
            Object rememberedThirdCount = composer.P();
            if (rememberedThirdCount == empty) {
                rememberedThirdCount = rm.E(zero);
                composer.k0(rememberedThirdCount);
            }
            qr3 thirdCount = (qr3) rememberedThirdCount;
            Object rememberedFourthCount = composer.P();
            if (rememberedFourthCount == empty) {
                rememberedFourthCount = rm.E(zero);
                composer.k0(rememberedFourthCount);
            }
            qr3 fourthCount = (qr3) rememberedFourthCount;
            Object rememberedFirstText = composer.P();
            if (rememberedFirstText == empty) {
                rememberedFirstText = rm.E("");
                composer.k0(rememberedFirstText);
            }
            qr3 firstText = (qr3) rememberedFirstText;
            Object rememberedList = composer.P();
            if (rememberedList == empty) {
                rememberedList = rm.E(xl1.u);
                composer.k0(rememberedList);
            }
            qr3 listState = (qr3) rememberedList;
            Object rememberedSecondText = composer.P();
            if (rememberedSecondText == empty) {
                rememberedSecondText = rm.E("");
                composer.k0(rememberedSecondText);
            }
            qr3 secondText = (qr3) rememberedSecondText;
            Object rememberedFirstValue = composer.P();
            if (rememberedFirstValue == empty) {
                rememberedFirstValue = rm.E(null);
                composer.k0(rememberedFirstValue);
            }
            qr3 firstValue = (qr3) rememberedFirstValue;
            Object rememberedSecondValue = composer.P();
            if (rememberedSecondValue == empty) {
                rememberedSecondValue = rm.E(null);
                composer.k0(rememberedSecondValue);
            }
            qr3 secondValue = (qr3) rememberedSecondValue;
            Object rememberedThirdText = composer.P();
            if (rememberedThirdText == empty) {
                rememberedThirdText = rm.E("");
                composer.k0(rememberedThirdText);
            }
            qr3 thirdText = (qr3) rememberedThirdText;
            Object rememberedFourthText = composer.P();
            if (rememberedFourthText == empty) {
                rememberedFourthText = rm.E("");
                composer.k0(rememberedFourthText);
            }
            qr3 fourthText = (qr3) rememberedFourthText;
            // A non-null pending value makes the method call cf1.l() and return before the effect
            // and content are emitted.
            if (pendingState.getValue() != null) {
                cf1.l();
                return;
            }
            // The effect is restarted when the pending state object or the checker changes.
            boolean effectChanged = composer.f(pendingState) | ((dirty & 0x380) == 256 || composer.h(checker));
            Object rememberedEffect = composer.P();
            if (effectChanged || rememberedEffect == empty) {
                b55 effect = new b55(checker, pendingState, secondValue, secondFlag, firstCount, secondCount,
                        thirdCount, fourthCount, listState, firstText, secondText, null);
                composer.k0(effect);
                rememberedEffect = effect;
            }
            x.D((q12) rememberedEffect, composer, null);
            tf0.d(cc.o0(1941765041,
                    new a55(model, settings, scope, checker, pendingState, callback, autoCheckState, firstFlag,
                            thirdText, fourthText, secondFlag, secondText, firstCount, secondCount, thirdCount,
                            fourthCount, firstText, listState, secondValue, firstValue),
                    composer), composer, 6);
        } else {
            composer.V();
        }
        oi4 restartScope = composer.t();
        if (restartScope != null) {
            restartScope.d = new xx(model, settings, checker, callback, changed);
        }
    }

    /**
     * For a pf2, arguments are paired with parameters by index up to the shorter array, so three
     * arguments and two parameters give two pairs and the third argument is dropped. Each pair
     * goes through mapType, and the result is a new pf2 built with flag true. Any other
     * substitution is wrapped in ze0 with 0.
     */
    public static i06 wrapSubstitution(i06 substitution) {
        if (substitution instanceof pf2) {
            pf2 indexed = (pf2) substitution;
            oz5[] parameters = indexed.b;
            uz5[] arguments = indexed.c;
            int count = Math.min(arguments.length, parameters.length);
            ArrayList pairs = new ArrayList<>(count);
            for (int index = 0; index < count; index++) {
                uz5 argument = arguments[index];
                oz5 parameter = parameters[index];
                pairs.add(new r34(argument, parameter));
            }
            ArrayList mapped = new ArrayList<>(bn0.c0(10, pairs));
            for (r34 pair : (ArrayList<r34>) pairs) {
                mapped.add(mapType((uz5) pair.u, (oz5) pair.v));
            }
            uz5[] mappedArguments = (uz5[]) mapped.toArray(new uz5[0]);
            return new pf2(parameters, mappedArguments, true);
        }
        return new ze0(substitution, 0);
    }

    /**
     * Pairs the dg5.h package with the given short name, as do the dg5.a, dg5.c and dg5.b variants
     * below with their own packages.
     */
    public static final nj0 auxiliaryClassId(String name) {
        t02 basePackage = dg5.a;
        t02 packageName = dg5.h;
        qs3 shortName = qs3.h(name);
        return new nj0(packageName, shortName);
    }

    public static final nj0 baseClassId(String name) {
        t02 basePackage = dg5.a;
        t02 packageName = dg5.a;
        qs3 shortName = qs3.h(name);
        return new nj0(packageName, shortName);
    }

    public static final nj0 tertiaryClassId(String name) {
        t02 basePackage = dg5.a;
        t02 packageName = dg5.c;
        qs3 shortName = qs3.h(name);
        return new nj0(packageName, shortName);
    }

    /**
     * Reads the config returned by k() rather than node.d, and is true when it lacks the o15.j
     * key.
     */
    public static final boolean isUnmarked(k15 node) {
        g15 config = node.k();
        s15 markerKey = o15.j;
        return !config.u.c(markerKey);
    }

    /**
     * Builds a value-to-key map. When two keys share a value, the later key replaces the earlier
     * one, while the entry keeps its first insertion position. The capacity is at least 16.
     */
    public static final void invertMap(LinkedHashMap map) {
        Iterable entries = (Iterable) map.entrySet();
        int capacity = lj3.d0(bn0.c0(10, entries));
        int size = capacity < 16 ? 16 : capacity;
        Map inverted = new LinkedHashMap<>(size);
        for (Map.Entry entry : (Iterable<Map.Entry>) entries) {
            Object key = entry.getKey();
            inverted.put(entry.getValue(), key);
        }
    }

    /**
     * Compares the high 32 bits of jl0.Q(event) with keyCode.
     */
    public static final boolean matchesKey(int keyCode, KeyEvent event) {
        return (int) (jl0.Q(event) >> 32) == keyCode;
    }

    /**
     * False whenever jl0.Z(node) is true. Otherwise true when node.d.w is set, or when node.q()
     * holds and the node has any of a first content description, text, a state description, or a
     * toggle or selection.
     */
    public static final boolean hasAccessibleContent(k15 node, Resources resources) {
        g15 config = node.d;
        s15 contentDescriptionKey = o15.a;
        Object value = config.u.g(contentDescriptionKey);
        List descriptions = (List) (value == null ? null : value);
        int hasContent = (descriptions != null ? (String) an0.s0(descriptions) : null) == null
                && nodeText(node) == null && stateDescription(node, resources) == null
                && !hasToggleOrSelection(node) ? 0 : 1;
        return !jl0.Z(node) && (node.d.w || node.q() && hasContent != 0);
    }

    /**
     * Joins the given short name with dg5.l's short name, so "Foo" and a reference named "Bar"
     * give "FooBar", and places the result in dg5.l's package.
     */
    public static final nj0 suffixedClassId(qs3 name) {
        t02 basePackage = dg5.a;
        nj0 reference = dg5.l;
        t02 packageName = reference.a;
        qs3 shortName = qs3.h(name.d().concat(reference.f().d()));
        return new nj0(packageName, shortName);
    }

    public static final nj0 secondaryClassId(String name) {
        t02 basePackage = dg5.a;
        t02 packageName = dg5.b;
        qs3 shortName = qs3.h(name);
        return new nj0(packageName, shortName);
    }

    /**
     * Prefixes the class id's short name with "U", so a short name "Int" gives "UInt" in the dg5.a
     * package.
     */
    public static final nj0 unsignedClassId(nj0 classId) {
        t02 basePackage = dg5.a;
        t02 packageName = dg5.a;
        qs3 shortName = qs3.h("U".concat(classId.f().d()));
        return new nj0(packageName, shortName);
    }

    /**
     * The values ±4611686018427387903 act as bounds that absorb any finite addend. Two finite
     * values add and are clamped to those bounds, so 4611686018427387900 plus 10 gives
     * 4611686018427387903. Two bounds of the same sign give that bound; opposite signs give the
     * sentinel 9223372036854759646, which parseIsoDuration checks for.
     */
    public static final long saturatingAdd(long first, long second) {
        if (first != 4611686018427387903L && first != -4611686018427387903L) {
            if (second != 4611686018427387903L && second != -4611686018427387903L) {
                return w10.l(first + second, -4611686018427387903L, 4611686018427387903L);
            }
            return second;
        }
        if (-4611686018427387903L < second && second < 4611686018427387903L) {
            return first;
        }
        if ((second ^ first) >= 0L) {
            return first;
        }
        return 9223372036854759646L;
    }

    /**
     * An empty or inverted span gives 0 when reversed, otherwise end minus start. Not reversed,
     * with start 5 and end 10: offset 7 gives 2. With start 5 and end 7, offset 3 gives 0, since
     * it is below start but at least end minus start. Reversed, with start 5 and end 10: offset 3
     * is below end minus start and is returned as is, while offset 6 gives 1.
     */
    public static final int adjustedOffset(int offset, int start, int end, boolean reversed) {
        if (start >= end) {
            if (reversed) {
                return 0;
            }
            return end - start;
        }
        if (!reversed ? start <= offset : end - start > offset) {
            if (!reversed) {
                return offset - start;
            }
        } else {
            if (reversed ? start > offset : end - start <= offset) {
                if (!reversed) {
                    return 0;
                }
                return end - start;
            }
            if (reversed) {
                return offset - start;
            }
        }
        return offset;
    }

    /**
     * The kg2 is created once. Its mo0 update is rebuilt when spec changes and applied on every
     * composition through x.H, and its w1 registration with transition is rebuilt when transition
     * changes.
     */
    public static final kg2 rememberRange(mg2 transition, float from, float to, jg2 spec, String label,
            l32 composer, int changed, int defaults) {
        Float fromValue = from;
        Float toValue = to;
        Object remembered = composer.P();
        fv empty = tr0.a;
        if (remembered == empty) {
            remembered = new kg2(transition, fromValue, toValue, spec);
            composer.k0(remembered);
        }
        kg2 range = (kg2) remembered;
        boolean specChanged = composer.h(spec);
        Object rememberedUpdate = composer.P();
        if (specChanged || rememberedUpdate == empty) {
            mo0 update = new mo0(fromValue, range, toValue, spec, 2);
            composer.k0(update);
            rememberedUpdate = update;
        }
        x.H((d12) rememberedUpdate, composer);
        boolean transitionChanged = composer.h(transition);
        Object rememberedRegistration = composer.P();
        if (transitionChanged || rememberedRegistration == empty) {
            rememberedRegistration = new w1(18, transition, range);
            composer.k0(rememberedRegistration);
        }
        x.A(range, (g12) rememberedRegistration, composer);
        return range;
    }

    /**
     * A null composition goes to vr0.b with the message and to wt0.a(), then null is returned; a
     * non-null one is passed through unchanged.
     */
    public static final f32 requireComposition(f32 composition) {
        if (composition == null) {
            composition = null;
        }
        if (composition != null) {
            return composition;
        }
        vr0.b("Inconsistent composition");
        wt0.a();
        return null;
    }

    /**
     * A missing key gives fallback. optBoolean also accepts the strings "true" and "false" and
     * returns fallback for other values.
     */
    public static final boolean optBooleanOrDefault(JSONObject object, String key, boolean fallback) {
        if (object.has(key)) {
            return object.optBoolean(key, fallback);
        }
        return fallback;
    }

    /**
     * Appends an o10 element built from width, shape and style to the modifier through d().
     */
    public static final co3 decorate(co3 modifier, float width, ld5 shape, l55 style) {
        return modifier.d(new o10(width, shape, style));
    }

    /**
     * The range check runs first, so size 10 with start 2 and end 12 throws
     * IndexOutOfBoundsException, while start 5 and end 3 inside the range throws
     * IllegalArgumentException.
     */
    public static final void checkBounds(long size, long startIndex, long endIndex) {
        if (startIndex < 0L || endIndex > size) {
            throw new IndexOutOfBoundsException(et3.m(startIndex, "startIndex (", ") and endIndex (").append(endIndex)
                    .append(") are not within the range [0..size(").append(size).append("))").toString());
        }
        if (startIndex > endIndex) {
            throw new IllegalArgumentException(et3.m(startIndex, "startIndex (", ") > endIndex (").append(endIndex)
                    .append(')').toString());
        }
    }

    public static final void checkOffsetAndCount(long size, long offset, long byteCount) {
        // Compares size minus offset with byteCount instead of adding offset and byteCount, so a
        // huge byteCount cannot overflow the sum. Size 8, offset 6 and byteCount 3 fails because 2
        // is less than 3.
        if (offset < 0L || offset > size || size - offset < byteCount || byteCount < 0L) {
            throw new IllegalArgumentException(et3.m(offset, "offset (", ") and byteCount (").append(byteCount)
                    .append(") are not within the range [0..size(").append(size).append("))").toString());
        }
    }

    /**
     * Levels 0 and below go to db2.l with a message naming the level.
     */
    public static final void checkParallelism(int level) {
        if (level >= 1) {
            return;
        }
        db2.l(f72.l(level, "Expected positive parallelism level, but got "));
    }

    /**
     * An empty list gives the shared xl1.u and a single element gives a new list from bl4.K.
     * Larger lists are trimmed in place and returned, so the caller's list object is the result.
     */
    public static final List compactList(ArrayList list) {
        int size = list.size();
        if (size != 0) {
            if (size != 1) {
                list.trimToSize();
                return list;
            }
            return bl4.K(an0.q0(list));
        }
        return xl1.u;
    }

    /**
     * Null and empty lists both give EMPTY_ARRAY; otherwise a new array of the list's items in
     * order.
     */
    public static final k25[] toDescriptorArray(List list) {
        if (list == null || list.isEmpty()) {
            list = null;
        }
        if (list != null) {
            k25[] descriptors = (k25[]) list.toArray(new k25[0]);
            if (descriptors != null) {
                return descriptors;
            }
        }
        return EMPTY_ARRAY;
    }

    /**
     * Horizontal repacks the components in the order j, h, i, g. Any other orientation swaps the j
     * value with the i value and the h value with the g value.
     */
    public static long orient(long packed, z73 orientation) {
        z73 horizontal = z73.Horizontal;
        return tt0.a(orientation == horizontal ? st0.j(packed) : st0.i(packed),
                orientation == horizontal ? st0.h(packed) : st0.g(packed),
                orientation == horizontal ? st0.i(packed) : st0.j(packed),
                orientation == horizontal ? st0.g(packed) : st0.h(packed));
    }

    /**
     * The cast to T is erased, so a checked exception passes through undeclared. The
     * RuntimeException return type lets callers write throw in front of the call.
     */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
