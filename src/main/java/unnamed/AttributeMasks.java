/*
 * Holds long constants copied from MaskConstants, with several names aliased to another constant
 * in this class, so that two or more names share one value. The class is abstract and has no
 * members other than these fields, so code reads the values statically and never creates an
 * instance.
 */
package unnamed;

/**
 * Long constants taken from {@link MaskConstants}, several sharing a value.
 */
public abstract class AttributeMasks {

    public static final long FLAG_A = MaskConstants.FLAG_A;

    public static final long FLAG_B = MaskConstants.FLAG_B;

    public static final long FLAG_C = MaskConstants.FLAG_C;

    public static final long FLAG_D = MaskConstants.FLAG_D;

    public static final long FLAG_E = MaskConstants.FLAG_E;

    public static final long FLAG_F = MaskConstants.FLAG_F;

    public static final long FLAG_G = MaskConstants.FLAG_G;

    public static final long FLAG_H = MaskConstants.FLAG_H;

    public static final long FLAG_I = MaskConstants.FLAG_I;

    public static final long FLAG_J = MaskConstants.FLAG_J;

    public static final long FLAG_K = MaskConstants.FLAG_K;

    /**
     * Same value as FLAG_K, so a comparison against either name gives the same result.
     */
    public static final long FLAG_L = FLAG_K;

    public static final long FLAG_M = MaskConstants.FLAG_M;

    public static final long FLAG_N = MaskConstants.FLAG_N;

    public static final long FLAG_O = MaskConstants.FLAG_O;

    /**
     * Same value as FLAG_O, so the two names cannot be told apart by value.
     */
    public static final long FLAG_P = FLAG_O;

    public static final long FLAG_Q = MaskConstants.FLAG_Q;

    /**
     * Same value as FLAG_G, declared further up, rather than a separate MaskConstants entry.
     */
    public static final long FLAG_R = FLAG_G;

    public static final long FLAG_S = MaskConstants.FLAG_S;

    public static final long FLAG_T = MaskConstants.FLAG_T;

    public static final long FLAG_U = MaskConstants.FLAG_U;

    /**
     * Same value as FLAG_U, so the two names cannot be told apart by value.
     */
    public static final long FLAG_V = FLAG_U;

    public static final long FLAG_W = MaskConstants.FLAG_W;

    public static final long FLAG_X = MaskConstants.FLAG_X;

    public static final long FLAG_Y = MaskConstants.FLAG_Y;

    public static final long FLAG_Z = MaskConstants.FLAG_Z;

    public static final long FLAG_AA = MaskConstants.FLAG_AA;

    /**
     * Same value as FLAG_AA, so a comparison against either name gives the same result.
     */
    public static final long FLAG_AB = FLAG_AA;

    /**
     * Same value as FLAG_E.
     */
    public static final long FLAG_AC = FLAG_E;

    public static final long FLAG_AD = MaskConstants.FLAG_AD;

    public static final long FLAG_AE = MaskConstants.FLAG_AE;

    public static final long FLAG_AF = MaskConstants.FLAG_AF;

    /**
     * Same value as FLAG_AF, so the two names cannot be told apart by value.
     */
    public static final long FLAG_AG = FLAG_AF;

    public static final long FLAG_AH = MaskConstants.FLAG_AH;

    /**
     * Same value as FLAG_A; FLAG_AJ below takes this value in turn.
     */
    public static final long FLAG_AI = FLAG_A;

    /**
     * Chained through FLAG_AI, so this also equals FLAG_A.
     */
    public static final long FLAG_AJ = FLAG_AI;

    public static final long FLAG_AK = MaskConstants.FLAG_AK;

    public static final long FLAG_AL = MaskConstants.FLAG_AL;

    public static final long FLAG_AM = MaskConstants.FLAG_AM;

    public static final long FLAG_AN = MaskConstants.FLAG_AN;

    public static final long FLAG_AO = MaskConstants.FLAG_AO;

    public static final long FLAG_AP = MaskConstants.FLAG_AP;

    public static final long FLAG_AQ = MaskConstants.FLAG_AQ;

    public static final long FLAG_AR = MaskConstants.FLAG_AR;

    public static final long FLAG_AS = MaskConstants.FLAG_AS;

    /**
     * Same value as FLAG_AS, so a comparison against either name gives the same result.
     */
    public static final long FLAG_AT = FLAG_AS;

    public static final long FLAG_AU = MaskConstants.FLAG_AU;
}
