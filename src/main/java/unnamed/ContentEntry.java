/*
 * Reference-cache entry whose mode picks between two serialized forms. Mode 0 writes the primary
 * tag, then the target ContentRoot's current counter as an IntEntry under EntryKeys.COUNTER, then
 * the body. Any other mode writes the integer 1, the secondary tag, then the body. getHolder and
 * toString behave the same in every mode.
 */
package unnamed;

import java.io.IOException;

public final class ContentEntry extends ReferenceCache implements ConfigSource {
    public final int mode;

    public ContentEntry(ReferenceType referenceType, TypeReference typeReference, int i, int i2, int mode) {
        super(referenceType, typeReference, i, i2);
        this.mode = mode;
    }

    @Override
    public final EntryHolder getHolder() {
        switch (mode) {
            case 0:
                return (ContentRoot) target;
            default:
                return (ContentRoot) target;
        }
    }

    @Override
    public final Descriptor getDescriptor() {
        switch (mode) {
            case 0:
                throw null;
            default:
                throw null;
        }
    }

    @Override
    public final void write(DataWriter writer) throws IOException {
        switch (mode) {
            case 0:
                {
                    EntryDescriptor descriptor = (EntryDescriptor) super.getDescriptor();
                    EntryTag.PRIMARY.write(writer);
                    // The counter is read at the moment of writing, so the stored value is a
                    // snapshot taken just before the body is written.
                    int count = ((ContentRoot) target).counter.get();
                    IntEntry entry = new IntEntry(count, 2);
                    writer.writeEntry(new ItemCursor(EntryKeys.COUNTER, entry));
                    ((EntryBody) body).write(writer);
                    return;
                }
            default:
                writer.writeInt(1);
                EntryTag.SECONDARY.write(writer);
                ((EntryBody) body).write(writer);
                return;
        }
    }

    @Override
    public final EntryTag getTag() {
        switch (mode) {
            case 0:
                throw null;
            default:
                throw null;
        }
    }

    /**
     * Skips this class's own getDescriptor override and returns the superclass descriptor cast to
     * EntryDescriptor.
     */
    public EntryDescriptor getEntryDescriptor() {
        return (EntryDescriptor) super.getDescriptor();
    }

    @Override
    public final String toString() {
        switch (mode) {
            case 0:
                // describe output is trimmed so leading and trailing whitespace never reaches the
                // caller.
                return DataWriter.describe(this).trim();
            default:
                return DataWriter.describe(this).trim();
        }
    }
}
