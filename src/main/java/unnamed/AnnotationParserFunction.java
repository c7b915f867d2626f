/*
 * Turns one parsed member record into a bytecode emitter context whose attribute store holds that
 * member's annotations. The kind given at construction picks the path: 0 treats the input as a
 * MemberRecord and builds a FieldContext, while any other value treats it as a ReadState and
 * builds a MethodContext2, which also reads per-parameter annotation groups. Both paths collect
 * attributes into a list and install it through ensureStore().setAttributes.
 */
package unnamed;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.Function;

public final class AnnotationParserFunction implements Function {
    public final int kind;
    public final ClassContext owner;

    public AnnotationParserFunction(ClassContext owner, int kind) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final Object apply(Object obj) {
        int kind = this.kind;
        ClassContext owner = this.owner;
        Object result = null;
        switch (kind) {
            case 0: {
                MemberRecord annotInfo = (MemberRecord) obj;
                NamedRef ref = NamedRef.fromDescriptor(owner.resolver, annotInfo);
                BytecodeEmitter builder = new FieldContext(owner, ref, annotInfo.access);
                // The extra attribute, when present, is added before the parsed annotations, so it
                // comes first in the stored list.
                ArrayList attributes = new ArrayList<>(2);

                AttributeValue extra = annotInfo.extraAttribute;
                if (extra != null) {
                    attributes.add(extra);
                }

                AttributeParser parser = annotInfo.parser;
                if (parser != null) {
                    ListUtil.addAll(null, attributes, parser.readAnnotations(annotInfo.annotationsOffset));
                    AttributeStore store = builder.ensureStore();
                    store.setAttributes(new AttributeList(0, attributes));
                    result = builder;
                } else {
                    // Without a parser nothing is installed and the method returns null instead of
                    // the builder.
                    ErrorReporter.report("Annotation parser not initialized");
                }
                return result;
            }
            default: {
                ReadState attr = (ReadState) obj;
                BytecodeEmitter builder = new MethodContext2(owner, attr);
                ArrayList attributes = new ArrayList<>();
                AttributeParser parser = attr.parser;
                ListUtil.addAll(null, attributes, parser.readAnnotations(attr.annotationsOffset));

                // Read the per-parameter annotation offsets and resolve each group
                int parameterOffset = attr.parameterAnnotationsOffset;
                BufferReader reader = (BufferReader) parser.reader;
                List parameterGroups;
                // An offset of 0 means the method has no parameter annotations. Otherwise the data
                // at the offset is a count followed by that many group offsets, one per parameter;
                // a count of 0 also gives an empty list.
                if (parameterOffset == 0) {
                    parameterGroups = Collections.EMPTY_LIST;
                } else {
                    reader.seek(parameterOffset);
                    ByteBuffer buffer = (ByteBuffer) reader.buffer;
                    int count = buffer.getInt();
                    if (count == 0) {
                        parameterGroups = Collections.EMPTY_LIST;
                    } else {
                        ArrayList parsedGroups = new ArrayList<>(count);
                        for (int i = 0; i < count; i++) {
                            int groupOffset = buffer.getInt();
                            // The position after each group offset is saved and restored around
                            // readAnnotations, so the next getInt reads the following offset even
                            // if parsing moved the shared reader.
                            int position = buffer.position();
                            parsedGroups.add(parser.readAnnotations(groupOffset));
                            reader.seek(position);
                        }
                        parameterGroups = parsedGroups;
                    }
                }

                // result is still null here and becomes a ParameterAnnotations only when at least
                // one group was read; a count of 2 yields two AnnotationGroup entries, appended
                // after the method's own annotations.
                if (!parameterGroups.isEmpty()) {
                    ArrayList groups = new ArrayList<>(parameterGroups.size());
                    for (List group : (List<List>) parameterGroups) {
                        groups.add(AnnotationGroup.of(group));
                    }
                    result = new ParameterAnnotations(groups);
                }
                if (result != null) {
                    attributes.add(result);
                }

                AttributeStore store = builder.ensureStore();
                store.setAttributes(new AttributeList(0, attributes));
                return builder;
            }
        }
    }
}
