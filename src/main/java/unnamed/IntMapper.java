/*
 * Int-to-int mapping contract whose DEFAULT is a kind-21 MultiPolicy.
 */
package unnamed;

public interface IntMapper {
    public static final MultiPolicy DEFAULT = new MultiPolicy((byte) 0, 21);

    int mapInt(int i);
}
