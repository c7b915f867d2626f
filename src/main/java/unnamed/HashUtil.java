/*
 * Packs two 32-bit results from hashing a text into one long. The default variant hashes the fixed
 * SEPARATOR string with flags 1.
 */
package unnamed;

public abstract class HashUtil {
   public static final String SEPARATOR = StartsWithKt.repeat(10, "H");

   public static final long encodeHashPair(Context2 context, Options2 options, FontProvider fontProvider, String text, int flags) {
      // The mask stops a negative value from sign-extending over the high half: state hash 1 and
      // value -1 give 0x00000001FFFFFFFF.
      HashResult result = Hasher.hash(text, context, Bits.create(0, 0, 0, 0, 15), options, fontProvider, flags, 64);
      // High 32 bits hold the state hash, low 32 bits the value.
      return (long) BaseSnapshot.asInt(((FontRequestState) result.state).getHash()) << 32 | (long) BaseSnapshot.asInt(result.getValue()) & 4294967295L;
   }

   public static long hashDefault(Context2 context, Options2 options, FontProvider fontProvider) {
      return encodeHashPair(context, options, fontProvider, SEPARATOR, 1);
   }
}
