/*
 * Access-modifier singleton named private_to_this whose description prints the private keyword
 * with the qualifier inside a block comment.
 */
package unnamed;

public final class PrivateThisAccess extends AccessModifier {

    public static final PrivateThisAccess PRIVATE_TO_THIS = new PrivateThisAccess("private_to_this", false);

    public PrivateThisAccess(String name, boolean child) {
        super(name, child);
    }

    /**
     * The description differs from the name, so output still reads as plain private to anything
     * that skips comments.
     */
    @Override
    public final String describe() {
        return "private/*private to this*/";
    }
}
