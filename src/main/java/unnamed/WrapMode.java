/*
 * Enum of three wrap modes whose constants carry no extra data.
 */
package unnamed;

public enum WrapMode {
    BODY_ONLY,
    BODY_ONLY_NOWRAP,
    INLINE;

    WrapMode() {
    }
}
