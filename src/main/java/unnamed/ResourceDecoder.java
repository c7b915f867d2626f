/*
 * Turns one resource input stream into a decoded result chosen by kind and, for kind 0, by the
 * ordinal of request.c. Ordinal 2 parses a resource table and builds a zo4 named res. Its content
 * lists each type and name with its id, and its children are one generated values file per type
 * and configuration. Ordinals 1 and 7 convert binary XML to text through a dz shared per
 * environment, or keep other input as UTF-8 text. Ordinal 4 decodes .9.png images through do4.a,
 * and other ordinals hand back the request itself. Any other kind returns environment.b's parse
 * unchanged.
 */
package unnamed;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;

/**
 * ResourceDecoder uses {@link sq4} to decode the resource file of a {@link kq4}
 * into a container.
 */
public final class ResourceDecoder implements rq4 {

    /**
     * Supplies the parser b, the lazily created XML converter d and the collection c checked
     * before kind 0 decoding; its monitor guards the creation of d.
     */
    public final sq4 environment;

    /**
     * Holds the source path b, an optional name e that replaces the path when non-null, and the
     * category c whose ordinal picks the branch.
     */
    public final kq4 request;

    /**
     * 0 selects the full decoding switch; any other value returns environment.b's raw result.
     */
    public final int kind;

    public ResourceDecoder(sq4 environment, kq4 request, int i) {
        this.kind = i;
        this.environment = environment;
        this.request = request;
    }

    /**
     * Any throwable, checked ones included, leaves through rethrow unchanged, so an IOException
     * from reading the stream reaches callers unchecked.
     */
    @Override
    public final Object a(BufferedInputStream inputStream) {
        try {
            switch (this.kind) {
                case 0: {
                    final sq4 environment = this.environment;
                    final kq4 request = this.request;
                    // Kind 0 continues only while environment.c is empty. If c has an element,
                    // m10.f builds the throwable from the iterator and it is thrown here.
                    final Iterator iterator = environment.c.iterator();
                    if (iterator.hasNext()) {
                        throw m10.f(iterator);
                    }
                    switch (request.c.ordinal()) {
                        case 2: {
                            // This is the same parse the non-zero kinds return. Its f table, g
                            // data and e settings feed every writer below.
                            final cp4 arscLib = environment.b(request, inputStream);
                            final w76 valuesParser = new w76(arscLib.g, arscLib.f.a());
                            final pp4 valuesWriter = new pp4(arscLib.f, valuesParser, arscLib.e.c());
                            final w75 createResolver = arscLib.e.d();
                            final nq4 table = arscLib.f;
                            // The id listing gets its own writer: the XML declaration, then the
                            // opening tag, then p() before the entries and a matching n() after
                            // them.
                            createResolver.e("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
                            createResolver.s("<resources>");
                            createResolver.p();
                            // Only the first entry for each type.name pair writes a line, and that
                            // entry supplies the id, formatted as eight hex digits. Example: type
                            // string, name title, id 10 gives id="0x0000000a".
                            final HashSet set = new HashSet();
                            final Iterator iterator3 = table.a.iterator();
                            while (iterator3.hasNext()) {
                                final iq4 entry = (iq4) iterator3.next();
                                String next = entry.c;
                                final String next2 = entry.d;
                                String typeAndName = next + "." + next2;
                                if (set.add(typeAndName)) {
                                    createResolver.s(String.format("<public type=\"%s\" name=\"%s\" id=\"0x%08x\" />", entry.c, next2, Integer.valueOf(entry.a)));
                                }
                            }
                            createResolver.n();
                            createResolver.s("</resources>");
                            final na2 build = createResolver.o();
                            // Each generated file gets its own writer, built from the same appInfo
                            // and keyed in map2 by its path.
                            final or2 appInfo = arscLib.e.a;
                            final HashMap<String, w75> map2 = new HashMap<String, w75>();
                            for (final iq4 item : (ArrayList<iq4>) valuesWriter.a.a) {
                                final String type = item.c;
                                // Types listed in pp4.d get no values file.
                                if (pp4.d.contains(type)) {
                                    continue;
                                }
                                // Path example: type string with config -land gives
                                // res/values-land/strings.xml. Type plurals already ends in s, so
                                // with an empty config it gives res/values/plurals.xml. The config
                                // is appended with no separator, so any dash must already be part
                                // of it.
                                final StringBuilder sb = new StringBuilder();
                                sb.append("res/values");
                                final String config = item.e;
                                if (!config.isEmpty()) {
                                    sb.append(config);
                                }
                                sb.append('/');
                                sb.append(type);
                                if (!type.endsWith("s")) {
                                    sb.append('s');
                                }
                                sb.append(".xml");
                                final String path = sb.toString();
                                w75 indentingWriter2 = map2.get(path);
                                // The first entry for a path creates its writer with the XML
                                // declaration and the opening resources tag; later entries append
                                // to that writer.
                                if (indentingWriter2 == null) {
                                    indentingWriter2 = new w75(appInfo);
                                    indentingWriter2.b("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
                                    indentingWriter2.s("<resources>");
                                    indentingWriter2.p();
                                    map2.put(path, indentingWriter2);
                                }
                                final w76 parser = valuesWriter.b;
                                final String name = item.d;
                                final a5 entryValue = item.g;
                                // An entry with a single value becomes one element carrying a name
                                // attribute. Its text is rendered by parser.c from the value's
                                // type v and data w.
                                if (entryValue != null) {
                                    pp4.a(indentingWriter2, type, type, "name", item.d, parser.c(entryValue.v, entryValue.w));
                                } else {
                                    // Entries without a single value are bags. Their opening tag
                                    // is written piece by piece, starting with the element type
                                    // and the name attribute, and their named values become child
                                    // elements.
                                    indentingWriter2.q();
                                    indentingWriter2.d('<').e(type).e(" name=\"");
                                    String itemTag = "item";
                                    // once a min value is written, an attr without enum or flag
                                    // values gets no child items
                                    boolean minWritten = false;
                                    // Only an attr with at least one named value reads flags, and
                                    // it takes them from the data of its first named value.
                                    if (type.equals("attr") && !item.h.isEmpty()) {
                                        indentingWriter2.e(name);
                                        String formats = "";
                                        final int attrFlags = ((gh4) item.h.get(0)).b.w;
                                        // The enum bit wins when both the enum and flag bits are
                                        // set. With neither bit set, the children keep the item
                                        // tag.
                                        if ((0x10000 & attrFlags) != 0x0) {
                                            itemTag = "enum";
                                        } else if ((attrFlags & 0x20000) != 0x0) {
                                            itemTag = "flag";
                                        }
                                        // Each set low bit adds one format name, in this fixed
                                        // order. Example: flags 0x3 give |reference|string, and
                                        // dropping the leading bar leaves reference|string. When
                                        // no bit is set, no format attribute is written.
                                        if ((attrFlags & 0x1) != 0x0) {
                                            formats += "|reference";
                                        }
                                        if ((attrFlags & 0x2) != 0x0) {
                                            formats += "|string";
                                        }
                                        if ((attrFlags & 0x4) != 0x0) {
                                            formats += "|integer";
                                        }
                                        if ((attrFlags & 0x8) != 0x0) {
                                            formats += "|boolean";
                                        }
                                        if ((attrFlags & 0x10) != 0x0) {
                                            formats += "|color";
                                        }
                                        if ((attrFlags & 0x20) != 0x0) {
                                            formats += "|float";
                                        }
                                        if ((attrFlags & 0x40) != 0x0) {
                                            formats += "|dimension";
                                        }
                                        if ((attrFlags & 0x80) != 0x0) {
                                            formats += "|fraction";
                                        }
                                        if (formats.isEmpty()) {
                                            formats = null;
                                        } else {
                                            formats = formats.substring(1);
                                        }
                                        if (formats != null) {
                                            indentingWriter2.e("\" format=\"").e(formats);
                                        }
                                        // min is searched for only when there is more than one
                                        // named value. Once it is written, an attr without enum or
                                        // flag values skips child items and closes on the same line.
                                        if (item.h.size() > 1) {
                                            for (final gh4 rawNamedValue : (ArrayList<gh4>) item.h) {
                                                if (rawNamedValue.a == y44.b) {
                                                    indentingWriter2.e("\" min=\"").e(String.valueOf(rawNamedValue.b.w));
                                                    minWritten = true;
                                                }
                                            }
                                        }
                                    } else {
                                        indentingWriter2.e(name);
                                        itemTag = "item";
                                    }
                                    // A style always gets a parent attribute, left empty when f is
                                    // 0. Any other entry gets one only when f is non-zero,
                                    // rendered by parser.c with type 1.
                                    if (type.equals("style") || item.f != 0) {
                                        indentingWriter2.e("\" parent=\"");
                                        if (item.f != 0) {
                                            indentingWriter2.e(parser.c(1, item.f));
                                        }
                                    }
                                    indentingWriter2.e("\">");
                                    if (!minWritten || !itemTag.equals("item")) {
                                        indentingWriter2.p();
                                        for (final gh4 namedValue : (ArrayList<gh4>) item.h) {
                                            // A min value already written as an attribute is not
                                            // repeated as a child.
                                            if (minWritten && namedValue.a == y44.b) {
                                                continue;
                                            }
                                            final si3 attrs = valuesWriter.c;
                                            // attrName may be null. attr and style children then
                                            // write nothing, while other types never use it.
                                            final String attrName = parser.b(namedValue.a);
                                            final a5 raw = namedValue.b;
                                            String value = parser.c(raw.v, raw.w);
                                            final int valueType = raw.v;
                                            // Value fixups apply to every type except attr, whose
                                            // children keep the raw rendering.
                                            if (!type.equals("attr")) {
                                                // A type 1 value with no rendering, or rendered as
                                                // 0, is written as @null.
                                                if (valueType == 1 && (value == null || value.equals("0"))) {
                                                    value = "@null";
                                                }
                                                // numeric values of known attributes are replaced by their symbolic names
                                                if (valueType == 16 && attrName != null) {
                                                    try {
                                                        // Type 16 text is parsed as a decimal int and looked
                                                        // up in attrs under the attribute name with android:
                                                        // and attr. removed, so android:gravity becomes
                                                        // gravity. An unparsable value or a null lookup
                                                        // keeps the original text.
                                                        final String resolved = attrs.a(Integer.parseInt(value), attrName.replace("android:", "").replace("attr.", ""));
                                                        if (resolved != null) {
                                                            value = resolved;
                                                        }
                                                    } catch (NumberFormatException ex) {
                                                    }
                                                }
                                                if (valueType == 17 && attrName != null) {
                                                    try {
                                                        // Type 17 uses Integer.decode, which also accepts
                                                        // hex such as 0x11 (17), with the same lookup and
                                                        // fallbacks.
                                                        final String resolved = attrs.a(Integer.decode(value).intValue(), attrName.replace("android:", "").replace("attr.", ""));
                                                        if (resolved != null) {
                                                            value = resolved;
                                                        }
                                                    } catch (NumberFormatException ex) {
                                                    }
                                                }
                                            }
                                            // Compared with the single-value call: plurals pass
                                            // quantity together with the name y44.c maps for the
                                            // key. attr passes the rendered value where that call
                                            // passes the entry name, and leaves the last text
                                            // empty. style passes an empty fourth argument and
                                            // puts the value last. Other types pass no attribute.
                                            switch (type) {
                                                case "plurals": {
                                                    pp4.a(indentingWriter2, type, itemTag, "quantity", (String) y44.c.get(namedValue.a), value);
                                                    break;
                                                }
                                                case "attr": {
                                                    if (attrName != null) {
                                                        pp4.a(indentingWriter2, type, itemTag, attrName, value, "");
                                                    }
                                                    break;
                                                }
                                                case "style": {
                                                    if (attrName != null) {
                                                        pp4.a(indentingWriter2, type, itemTag, attrName, "", value);
                                                    }
                                                    break;
                                                }
                                                default: {
                                                    pp4.a(indentingWriter2, type, itemTag, null, null, value);
                                                    break;
                                                }
                                            }
                                        }
                                        indentingWriter2.n();
                                    }
                                    // The closing tag is written on every path, with or without
                                    // children.
                                    indentingWriter2.q();
                                    indentingWriter2.e("</").e(type).d('>');
                                }
                            }
                            // Each file writer is finished only here, after all entries are
                            // written. It gets its closing tag and becomes a childless zo4 with
                            // tag 1.
                            final ArrayList list = new ArrayList(map2.size());
                            for (final Map.Entry<String, w75> entry : map2.entrySet()) {
                                final String key = entry.getKey();
                                final w75 value = entry.getValue();
                                value.n();
                                value.s("</resources>");
                                final na2 build2 = value.o();
                                list.add(new zo4(key, Collections.emptyList(), build2, 1));
                            }
                            // HashMap iteration order is unspecified, so sorting by zo4's ordering
                            // gives a stable child order.
                            Collections.sort(list);
                            // The returned tree uses tag 4 and carries the id listing as its own
                            // content.
                            return new zo4("res", list, build, 4);
                        }
                        case 7:
                        case 1: {
                            final dz xmlParser;
                            // One dz is created per environment on first use, from
                            // environment.a.x. The environment lock keeps two threads from each
                            // creating one.
                            synchronized (environment) {
                                if (environment.d == null) {
                                    environment.d = new dz(environment.a.x);
                                }
                                xmlParser = environment.d;
                            }
                            na2 content;
                            // The parser keeps per-file state in its fields, so this lock lets
                            // only one stream use it at a time.
                            synchronized (xmlParser) {
                                // State from the previous file is cleared, and the new stream is
                                // wrapped in a54, before i() checks the input.
                                xmlParser.u = null;
                                xmlParser.d = new a54(inputStream);
                                if (!xmlParser.i()) {
                                    // not binary XML: keep the stream as plain text
                                    final ByteArrayOutputStream out = new ByteArrayOutputStream(8192);
                                    final eg3 logger = bv1.a;
                                    final byte[] buffer = new byte[8192];
                                    while (true) {
                                        final int read = inputStream.read(buffer);
                                        if (read == -1) {
                                            break;
                                        }
                                        out.write(buffer, 0, read);
                                    }
                                    content = new v75(out.toString("UTF-8"));
                                } else {
                                    // Fresh collections for this conversion. e() writes the text
                                    // into the writer m, which starts with the XML declaration; p
                                    // is set true before e() runs.
                                    xmlParser.j = new HashSet();
                                    xmlParser.i = new HashMap();
                                    xmlParser.k = new HashSet();
                                    (xmlParser.m = xmlParser.e.d()).e("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
                                    xmlParser.p = true;
                                    xmlParser.e();
                                    // After the build, i, k and w are nulled so they are not held
                                    // between files.
                                    xmlParser.i = null;
                                    xmlParser.k = null;
                                    content = xmlParser.m.o();
                                    xmlParser.w = null;
                                }
                            }
                            // A non-null alias in request.e replaces the path as the result name.
                            // Tag 1 is the same tag the generated values files use.
                            final String alias = request.e;
                            return new zo4((alias == null) ? request.b : alias, Collections.emptyList(), content, 1);
                        }
                        case 4: {
                            final String path = request.b;
                            // Only .9.png paths are decoded. If do4.a returns false or throws,
                            // control falls through to the raw result below; a thrown error is
                            // first logged with the path.
                            if (path.endsWith(".9.png")) {
                                try {
                                    try (ByteArrayOutputStream out2 = new ByteArrayOutputStream()) {
                                        if (do4.a(inputStream, out2)) {
                                            final String alias = request.e;
                                            final String name = alias == null ? request.b : alias;
                                            final byte[] byteArray = out2.toByteArray();
                                            // Tag 2 carries the decoded image bytes.
                                            return new zo4(name, Collections.emptyList(), byteArray, 2);
                                        }
                                    }
                                } catch (Exception ex) {
                                    sq4.e.n("Failed to decode 9-patch png image, path: {}", path, ex);
                                }
                            }
                            final String alias2 = request.e;
                            // Tag 3 carries the request object itself as content.
                            return new zo4((alias2 == null) ? request.b : alias2, Collections.emptyList(), request, 3);
                        }
                        default: {
                            final String alias3 = request.e;
                            return new zo4((alias3 == null) ? request.b : alias3, Collections.emptyList(), request, 3);
                        }
                    }
                }
                // Non-zero kinds return the cp4 from environment.b directly, not wrapped in a zo4.
                default:
                    return this.environment.b(this.request, inputStream);
            }
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    // Rethrows any throwable, checked ones included, without declaring it.
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast to the type parameter is unchecked and erased, so the original throwable is
        // thrown as is. The declared return type lets callers write throw rethrow(thrown), so flow
        // analysis sees the catch block end.
        throw (T) thrown;
    }
}
