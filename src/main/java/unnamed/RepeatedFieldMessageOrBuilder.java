/*
 * Marker interface that adds no members to AnimationSpec.
 */
package unnamed;

public interface RepeatedFieldMessageOrBuilder extends AnimationSpec {
}
