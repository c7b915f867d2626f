/*
 * Gives a message type its extension fields, all kept in one ExtensionFieldSet whose
 * SortedArrayMap holds a sorted entries list and an overflow set. parseExtension reads one wire
 * tag and stores the decoded value in that set, either added to a repeated field or set on a
 * singular one. getExtension and hasExtension read values back, and isInitialized and
 * getSerializedSize walk both parts of the map. Every typed access first passes
 * verifyContainingType, so an extension descriptor is only used with the message type whose
 * default instance it names.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public abstract class ExtensionSupport extends AbstractMessage2 {
    /**
     * Starts with a fresh, empty field set.
     */
    public ExtensionSupport() {
        this.extensions = new ExtensionFieldSet();
    }

    public final ExtensionFieldSet extensions;

    /**
     * Takes over the builder's field set as the same object: it is made immutable and the
     * builder's built flag is reset, so the builder does not keep editing a set this message now
     * owns.
     */
    public ExtensionSupport(ExtensionBuilder t) {
        ExtensionFieldSet fieldSet = t.extensions;
        fieldSet.makeImmutable();
        t.built = false;
        this.extensions = fieldSet;
    }

    /**
     * Checks the sorted array entries first, then the overflow entries, and returns false at the
     * first entry that ExtensionFieldSet reports as uninitialized; an empty set gives true.
     */
    public final boolean isInitialized() {
        SortedArrayMap fields = this.extensions.fields;
        int i = 0;
        while (true) {
            if (i >= fields.entries.size()) {
                Iterator it = fields.overflowEntries().iterator();
                while (true) {
                    if (!it.hasNext()) {
                        return true;
                    }
                    if (!ExtensionFieldSet.isInitialized((Map.Entry) it.next())) {
                        return false;
                    }
                }
            } else if (!ExtensionFieldSet.isInitialized((Map.Entry) fields.entries.get(i))) {
                return false;
            } else {
                i++;
            }
        }
    }

    /**
     * Sums computeFieldSize over every entry in both the array part and the overflow part; with no
     * extensions the size is 0.
     */
    public final int getSerializedSize() {
        int size = 0;
        SortedArrayMap fields = this.extensions.fields;
        for (int i = 0; i < fields.entries.size(); i++) {
            Map.Entry entry = (Map.Entry) fields.entries.get(i);
            size = ExtensionFieldSet.computeFieldSize((PriorityEntry) entry.getKey(), entry.getValue()) + size;
        }
        for (Map.Entry entry2 : (Iterable<Map.Entry>) fields.overflowEntries()) {
            size = ExtensionFieldSet.computeFieldSize((PriorityEntry) entry2.getKey(), entry2.getValue()) + size;
        }
        return size;
    }

    /**
     * An absent value yields the descriptor's defaultValue. Stored repeated enum values are
     * converted one by one into a new list, other repeated values are returned as stored, and a
     * singular value is converted through fromFieldSetType.
     */
    public final Object getExtension(ExtensionDescriptor extension) {
        verifyContainingType(extension);
        PriorityEntry descriptor = extension.descriptor;
        Object n = this.extensions.fields.get(descriptor);
        if (n == null) {
            return extension.defaultValue;
        }
        if (descriptor.enabled) {
            if (descriptor.payload.javaType == JavaType.ENUM) {
                ArrayList list = new ArrayList();
                for (Object element : (List) n) {
                    list.add(extension.fromFieldSetType(element));
                }
                return list;
            }
            return n;
        }
        return extension.fromFieldSetType(n);
    }

    /**
     * Only singular fields can be tested for presence. For a repeated descriptor it reports an
     * illegal argument through Logger3 and then returns false if that call returns.
     */
    public final boolean hasExtension(ExtensionDescriptor extension) {
        verifyContainingType(extension);
        PriorityEntry descriptor = extension.descriptor;
        ExtensionFieldSet extensions = this.extensions;
        if (!descriptor.enabled) {
            return extensions.fields.get(descriptor) != null;
        }
        Logger3.illegalArgument("hasField() can only be called on non-repeated fields.");
        return false;
    }

    /**
     * Only calls makeImmutable on the field set; no entry is removed here.
     */
    public final void clearExtensions() {
        this.extensions.makeImmutable();
    }

    /**
     * The int i is the full wire tag. Its low three bits give the wire type and the rest give the
     * field number, so tag 26 means field 3 with wire type 2. Returns the skipField result for
     * unrecognised input and true once a value is stored.
     */
    public final boolean parseExtension(CodedReader codedReader, CodedWriter codedWriter, ExtensionRegistry extensionRegistry, int i) {
        Message defaultInstance = getDefaultInstance();
        int wireType = i & 7;
        // Extensions are looked up by field number together with this message's default instance,
        // so the same number on another message type does not match.
        ExtensionDescriptor extension = (ExtensionDescriptor) extensionRegistry.extensions.get(new ExtensionKey(i >>> 3, defaultInstance));
        boolean unknown;
        boolean packable;
        if (extension != null) {
            PriorityEntry descriptor = extension.descriptor;
            FieldType payload = descriptor.payload;
            ExtensionFieldSet defaults = ExtensionFieldSet.DEFAULT_INSTANCE;
            // A wire type that matches the field's own type is read normally. A length-delimited
            // wire type (2) on a repeated, packable field is read as a packed run. Any other wire
            // type is treated like an unknown field.
            if (wireType == payload.wireType) {
                unknown = false;
                packable = false;
            } else if (descriptor.enabled && payload.isPackable() && wireType == 2) {
                packable = true;
                unknown = false;
            } else {
                unknown = true;
                packable = false;
            }
        } else {
            unknown = true;
            packable = false;
        }
        // Unknown or mismatched fields are handed to skipField, which gets the writer as well as
        // the tag.
        if (unknown) {
            return codedReader.skipField(i, codedWriter);
        }
        MessageBuilder builder = null;
        ExtensionFieldSet extensions = this.extensions;
        if (packable) {
            // A packed run is a varint byte length followed by values. The limit bounds reading to
            // that run, and popLimit restores the outer limit afterwards.
            int limit = codedReader.pushLimit(codedReader.readRawVarint32());
            PriorityEntry descriptor = extension.descriptor;
            if (descriptor.payload == FieldType.ENUM) {
                if (codedReader.getBytesUntilLimit() > 0) {
                    codedReader.readRawVarint32();
                    throw null;
                }
            } else {
                // Reads primitive values one after another until the run's bytes are used up,
                // adding each to the repeated field.
                while (codedReader.getBytesUntilLimit() > 0) {
                    extensions.addRepeatedField(descriptor, ExtensionFieldSet.readPrimitiveField(codedReader, descriptor.payload));
                }
            }
            codedReader.popLimit(limit);
            return true;
        }
        PriorityEntry descriptor = extension.descriptor;
        FieldType payload = descriptor.payload;
        boolean repeated = descriptor.enabled;
        int ordinal = payload.javaType.ordinal();
        if (ordinal == 7) {
            codedReader.readRawVarint32();
            throw null;
        }
        Object value;
        if (ordinal != 8) {
            value = ExtensionFieldSet.readPrimitiveField(codedReader, payload);
        } else {
            // For a singular message field already present, parsing continues in a builder made
            // from the existing message, so the new data merges into it rather than replacing it.
            if (!repeated) {
                Message existing = (Message) extensions.fields.get(descriptor);
                if (existing != null) {
                    builder = existing.toBuilder();
                }
            }
            if (builder == null) {
                builder = extension.messageDefaultInstance.newBuilderForType();
            }
            // A group has no length prefix and ends at its end-group tag (field number shifted
            // left by 3, OR 4). For field 5 that tag is 44. The recursion depth is raised only
            // while the nested message is read.
            if (payload == FieldType.GROUP) {
                int fieldNumber = descriptor.priority;
                codedReader.checkRecursionLimit();
                codedReader.recursionDepth++;
                builder.mergeFrom(codedReader, extensionRegistry);
                codedReader.checkLastTagWas(fieldNumber << 3 | 4);
                codedReader.recursionDepth--;
            } else {
                // A length-delimited message is read inside a pushed limit of its varint length,
                // and must end cleanly at that limit, which the check against tag 0 confirms.
                int length = codedReader.readRawVarint32();
                codedReader.checkRecursionLimit();
                int limit = codedReader.pushLimit(length);
                codedReader.recursionDepth++;
                builder.mergeFrom(codedReader, extensionRegistry);
                codedReader.checkLastTagWas(0);
                codedReader.recursionDepth--;
                codedReader.popLimit(limit);
            }
            value = builder.build();
        }
        // Values are converted with toFieldSetType before storing. Repeated fields append, and
        // singular fields overwrite the previous value.
        if (repeated) {
            extensions.addRepeatedField(descriptor, extension.toFieldSetType(value));
            return true;
        }
        extensions.setField(descriptor, extension.toFieldSetType(value));
        return true;
    }

    public final void verifyContainingType(ExtensionDescriptor extension) {
        // Compared by identity with this message's default instance; on a mismatch the error goes
        // to Logger3.illegalArgument.
        if (extension.containingType == getDefaultInstance()) {
            return;
        }
        String message = "This extension is for a different message type.  Please make sure that you are not suppressing any generics type warnings.";
        Logger3.illegalArgument(message);
    }
}
