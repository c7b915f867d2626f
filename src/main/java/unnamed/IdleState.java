/*
 * UtilsKt subclass with a shared INSTANCE, which prints as Idle().
 */
package unnamed;

public final class IdleState extends UtilsKt {
    public static final IdleState INSTANCE = new IdleState();

    @Override
    public final String toString() {
        return "Idle()";
    }
}
