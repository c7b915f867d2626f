/*
 * Describes a chunk of type 517 carrying two 4-byte integer fields, flags and entryCount. They are
 * registered with addField in that order. toString prints them only when getState() returns 17 and
 * otherwise uses the superclass text.
 */
package unnamed;

public final class FlagsEntryTable extends ChunkType {
	public final ByteBackedInt flags           = new ByteBackedInt(4, 0);
	public final ByteBackedInt entryCount = new ByteBackedInt(4, 0);

	public FlagsEntryTable() {
		super((short) 517);

		addField(flags);
		addField(entryCount);
	}

	@Override
	public final String toString() {
		switch(getState()) {
			case 17:
				Class<FlagsEntryTable> type = FlagsEntryTable.class;
				StringBuilder builder = new StringBuilder();
				YouTubeCaptionsTimedTextSerializer.appendClassName(type, builder, " {flags=");
				// Flags are printed through NumberText.format with 8, while entryCount is appended
				// as the field object itself.
				return builder.append(NumberText.format(flags.value, 8)).append(", entryCount=").append(entryCount).append('}').toString();
		}

		return super.toString();
	}
}
