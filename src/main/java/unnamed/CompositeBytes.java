package unnamed;

import java.io.IOException;

/**
 * A constructed OCTET STRING written with indefinite length, either from its children
 * or from its contents split into primitive chunks of 1000 bytes.
 */
public final class CompositeBytes extends Asn1Utils
{
	public final Asn1Utils[] children;
	public final int chunkSize;

	public CompositeBytes(byte[] bytes, Asn1Utils[] children)
	{
		super(bytes);
		this.children = children;
		this.chunkSize = 1000;
	}

	@Override
	public final int encodedLength(boolean withTag)
	{
		// Fixed overhead: an optional one-byte tag, the 0x80 length byte and two end-of-content
		// bytes.
		int length = withTag ? 4 : 3;
		int count = 0;
		if (this.children != null)
		{
			for (Asn1Utils c : this.children)
			{
				length += c.encodedLength(true);
			}
		} else
		{
			// For 2500 content bytes: 2 full chunks of 1000, then one chunk of 500, each counted
			// with its tag and length.
			count = this.contents.length / this.chunkSize;
			length += (count * Asn1Writer.encodedLengthOf(this.chunkSize, true));
			int remaining = this.contents.length - (count * this.chunkSize);
			if (remaining > 0)
			{
				length += Asn1Writer.encodedLengthOf(remaining, true);
			}
		}
		return length;
	}

	@Override
	public final void writeTo(Asn1Writer target, boolean withTag) throws IOException
	{
		// Universal class, constructed bit, OCTET STRING number 4, giving 0x24.
		int encodedTag = (0 << 6) | (1 << 5) | (0x04);
		target.writeTag(encodedTag, withTag);

		// An indefinite length requires the two zero end-of-content bytes written at the end.
		target.writeByte(0x80); // indefinite

		if (this.children != null)
		{
			// write all children to the target
			target.writeElements(this.children);
		} else
		{
			int remaining;
			// Empty contents write no chunks, only the header and the end-of-content bytes.
			for (int start = 0; start < this.contents.length; start += remaining)
			{
				remaining = Math.min(this.contents.length - start, this.chunkSize);

				// write to an octet string chunk
				target.writeTag(0x04, true);

				target.writeLength(remaining);
				target.writeBytes(this.contents, start, remaining);
			}
		}

		// this is the first end-of-content marker
		target.writeByte(0x00);
		// this is the second end-of-content marker
		target.writeByte(0x00);
	}

	@Override
	public final boolean isConstructed()
	{
		return true;
	}

	/**
	 * With zero parts this returns the shared EMPTY_CONTENTS, and with one the part's own array,
	 * so the caller shares it.
	 */
	public static byte[] concat(Asn1Utils[] primitives)
	{
		final int length = primitives.length;
		switch (length)
		{
			case 0:
				return Asn1Utils.EMPTY_CONTENTS;
			case 1:
				return primitives[0].contents;
			default:
				int totalLength = 0;
				for (int i = 0; i < length; i++)
				{
					byte[] part = primitives[i].contents;
					totalLength += part.length;
				}

				byte[] result = new byte[totalLength];
				int currentPosition = 0;
				for (int i = 0; i < length; ++i)
				{
					byte[] part = primitives[i].contents;
					System.arraycopy(part, 0, result, currentPosition, part.length);
					currentPosition += part.length;
				}

				return result;
		}
	}
}
