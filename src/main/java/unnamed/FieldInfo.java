package unnamed;

import java.util.Collections;
import java.util.EnumSet;
import java.util.Set;

/**
 * A field read from a dex buffer. The name and type offsets are resolved lazily and cached.
 */
public final class FieldInfo extends BaseMember implements MemberInfo {
    public final DeclaringType declaringClass;
    public final int nameOffset;
    public int cachedOffset;
    public final int annotationsOffset;
    public final EncodedValue annotationDefault;
    public final int accessBits;
    public final int flags;
    public final BufferHolder2 reader;

    public FieldInfo(BufferHolder2 reader, DecodeCursor cursor, DeclaringType declaringClass, int base, IntMapper mapper, int accessBits) {
        this.reader = reader;
        this.declaringClass = declaringClass;
        // The encoded index is relative to base, so the caller passes the previous absolute index.
        this.nameOffset = cursor.nextIndex(true) + base;
        this.flags = cursor.nextIndex(false);
        this.annotationsOffset = mapper.map(this.nameOffset);
        // This constructor reads no value, so getAnnotationValue returns null.
        this.annotationDefault = null;
        this.accessBits = accessBits;
    }

    @Override
    public final Set getAnnotations() {
        return Selector.forIndex(this.reader, this.annotationsOffset);
    }

    @Override
    public final EncodedValue getAnnotationValue() {
        return this.annotationDefault;
    }

    @Override
    public final Set getModifiers() {
        int i = this.accessBits;
        // An accessBits value of 7 means no modifiers.
        if (i == 7) {
            return Collections.EMPTY_SET;
        }
        return EnumSet.copyOf(HiddenApiFlag.decode(i));
    }

    @Override
    public final String getName() {
        BufferHolder2 bufferHolder2 = this.reader;
        DexPoolList stringIdsSection = bufferHolder2.strings;
        ByteBufferStream byteBufferStream = bufferHolder2.base;
        // A cachedOffset of 0 means not yet resolved, so a real offset of 0 would be looked up
        // again on every call.
        if (this.cachedOffset == 0) {
            this.cachedOffset = bufferHolder2.idIndex.offsetOf(this.nameOffset);
        }
        // The name index is read at +4 of the id entry, and the type index at +2 in getType.
        return stringIdsSection.getString(byteBufferStream.readSmallUint(this.cachedOffset + 4));
    }

    @Override
    public final int getFlags() {
        return this.flags;
    }

    @Override
    public final String getTypeName() {
        // Returns the declaring class's type. The field's own type comes from getType.
        return this.declaringClass.getType();
    }

    @Override
    public final String getType() {
        BufferHolder2 bufferHolder2 = this.reader;
        DexPoolList typeIdsSection = bufferHolder2.types;
        ByteBufferStream byteBufferStream = bufferHolder2.base;
        if (this.cachedOffset == 0) {
            this.cachedOffset = bufferHolder2.idIndex.offsetOf(this.nameOffset);
        }
        return typeIdsSection.getString(byteBufferStream.readUnsignedShort(this.cachedOffset + 2));
    }

    public FieldInfo(BufferHolder2 reader, DecodeCursor cursor, DeclaringType declaringClass, int base, ValueReader valueReader, IntMapper mapper, int accessBits) {
        this.reader = reader;
        this.declaringClass = declaringClass;
        this.nameOffset = cursor.nextIndex(true) + base;
        this.flags = cursor.nextIndex(false);
        this.annotationsOffset = mapper.map(this.nameOffset);
        // prepare must run before read, so annotationDefault holds the value read here.
        valueReader.prepare();
        this.annotationDefault = valueReader.read();
        this.accessBits = accessBits;
    }
}
