/*
 * Matches a pair of enums against the two values this object supplies.
 */
package unnamed;

public interface EnumPairMatcher {

    Object getFirst();

    Object getSecond();

    default boolean matches(Enum first, Enum second) {
        return first.equals(getFirst()) && second.equals(getSecond());
    }

}
