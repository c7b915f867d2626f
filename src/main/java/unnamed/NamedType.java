/*
 * A name paired with an int kind, set once by the constructor. getName returns the name for every
 * kind. format passes through the same ValueUtils call in both switch branches, so kind does not
 * change its output.
 */
package unnamed;

public abstract class NamedType implements Describable {
    public final int kind;
    public final String name;

    @Override
    public final String getName() {
        int kind = this.kind;
        return name;
    }

    public NamedType(String name, int variant) {
        kind = variant;
        this.name = name;
    }

    @Override
    public final String format(FormatOptions options) {
        switch (kind) {
            case 0: {
                return ValueUtils.getMessageIfFailed(this, options);
            }
            default: {
                return ValueUtils.getMessageIfFailed(this, options);
            }
        }
    }
}
