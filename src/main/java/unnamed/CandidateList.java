/*
 * Filters a private copy of candidate entries against a Query and returns the entries that match.
 * KeyedEntry items are compared by key; ExtendedEntry items match on header kind and number or on
 * a 20-byte digest; raw byte arrays are compared to the query digest. A null query returns a copy
 * of every entry, and iteration is built on that.
 */
package unnamed;

import java.io.IOException;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;

public final class CandidateList implements Iterable {
	public final ArrayList items;

	public CandidateList(ArrayList items) {
		// Copies the list, so later changes to the caller's list do not reach this one.
		this.items = new ArrayList(items);
	}

	/**
	 * Matching entries come back in list order. Entries of other types never match.
	 */
	public final ArrayList findMatches(Query query) {
		ArrayList items = this.items;
		if (query == null)
			return new ArrayList(items);
		ArrayList out = new ArrayList();
		TargetInfo target;
		BigInteger number;
		byte[] digest;
		for(Iterator it = items.iterator(); it.hasNext(); ) {
			Object e = it.next();
			boolean matched;
			if (e instanceof KeyedEntry) {
				KeyedEntry ke = (KeyedEntry) e;
				matched = ke.key.equals(query);
			} else {
				// Only non-KeyedEntry items read the target, so keyed lookups never touch
				// query.target.
				target = query.target;
				number = target.number;
				digest = target.digest;
				if (e instanceof ExtendedEntry) {
					ExtendedEntry ee = (ExtendedEntry) e;
					if (number != null) {
						Header header = ee.record.header;
						HeaderKind kind = header.kind;
						HeaderValue headerValue = header.value;
						// The int comparison is a quick pre-check before the full BigInteger
						// equality.
						matched = kind.equals(target.kind) && HeaderValue.toInt(headerValue.start, headerValue.bytes) == number.intValue() && headerValue.getNumber().equals(number);
					} else if (digest != null) {
						Oid ident = xr1.y;
						xr1 ext = ee.extensions == null ? null : (xr1) ee.extensions.extensionMap.get(ident);
						if (ext == null) {
							// no identifier extension: hash the encoded key info instead
							DubiousAsn1 keyInfo = ee.record.header.keyInfo;
							BlockArrayDigest dig = new BlockArrayDigest();
							dig.partialWord = new byte[4];
							dig.blockLength = 0;
							dig.wordBuffer = new int[80];
							dig.reset();
							byte[] realDigest;
							try {
								byte[] encoded = keyInfo.readBytes();
								int len = encoded.length;
								int i = 0;
								// Bytes are fed singly until the block is word-aligned, then four
								// at a time, then the remaining tail.
								for ( ; dig.blockLength != 0 && len > 0; --len) {
									dig.update(encoded[i++]);
								}
								for ( ; len > 4; i += 4) {
									dig.processBlock(i, encoded);
									len-= 4;
									dig.byteCount+= 4;
								}
								for ( ; len > 0; --len) {
									dig.update(encoded[i++]);
								}
								// The bit length is taken before padding, for example 35 bytes
								// gives 280 bits.
								long bits = dig.byteCount << 3;
								dig.update((byte) -128);
								for ( ; dig.blockLength != 0; dig.update((byte) 0)) { }
								// Words 14 and 15 hold the length, so if padding spilled past word
								// 14 an extra block is compressed first.
								if (dig.wordCount > 14) {
									dig.compress();
								}
								dig.wordBuffer[14] = (int) (bits >>> 32);
								dig.wordBuffer[15] = (int) bits;
								dig.compress();
								realDigest = new byte[20];
								ByteWriter.writeBigEndian(realDigest, dig.hash0, 0);
								ByteWriter.writeBigEndian(realDigest, dig.hash1, 4);
								ByteWriter.writeBigEndian(realDigest, dig.hash2, 8);
								ByteWriter.writeBigEndian(realDigest, dig.hash3, 12);
								ByteWriter.writeBigEndian(realDigest, dig.hash4, 16);
								dig.reset();
							} catch (IOException ioe) {
								// An unreadable key yields an empty digest, which cannot match a
								// 20-byte query digest.
								realDigest = new byte[0];
							}
							matched = Arrays.equals(digest, realDigest);
						} else {
							matched = Arrays.equals(digest, Asn1Octets.decode(ext.g()).value);
						}
					} else {
						matched = false;
					}
				} else if (e instanceof byte[]) {
					// A null digest never equals a non-null array, so these entries match only
					// digest queries.
					matched = Arrays.equals(digest, (byte[]) e);
				} else {
					matched = false;
				}
			}
			if (matched) {
				out.add(e);
			}
		}
		return out;
	}

	@Override
	public final Iterator iterator() {
		return this.findMatches(null).iterator();
	}
}
