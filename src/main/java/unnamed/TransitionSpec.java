/*
 * Marker subtype of AnimationSpec that adds no members of its own.
 */
package unnamed;

public interface TransitionSpec extends AnimationSpec {
}
