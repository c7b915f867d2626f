/*
 * SHA-3 digest on a sponge base, named from its bit length. doFinal absorbs the two-bit SHA-3
 * domain suffix and squeezes the output into the array. It then reinitialises the sponge so the
 * object can hash again, and returns the digest size.
 */
package unnamed;

public final class Sha3Digest extends SpongeDigest
{
    public Sha3Digest(final int n) {
        super(checkBitLength(n));
    }
    
    // Only the standard SHA-3 output sizes are accepted.
    private static int checkBitLength(final int n) {
        if (n != 224 && n != 256 && n != 384 && n != 512) {
            Logger3.failArgument(StringConcat.surround(n, "'bitLength' ", " not supported for SHA-3"));
            throw null;
        }
        return n;
    }
    
    @Override
    public final int doFinal(final int n, final byte[] array) {
        this.absorbBits(2, 2);
        this.squeeze(this.bitLength, n, array);
        this.init(this.bitLength);
        return this.getDigestSize();
    }
    
    @Override
    public final String getAlgorithmName() {
        return "SHA3-" + this.bitLength;
    }
}
