/*
 * Describes itself as the class name written by StringConcat.appendClassName with a ": "
 * separator, followed by the wrapped value; a null value prints as null.
 */
package unnamed;

public final class DescribedWrapper implements Describable {
    
    public final Factory2 value;

    public DescribedWrapper(Factory2 value) {
        this.value = value;
    }

    @Override
    public final String describe() {
        StringBuilder builder = new StringBuilder();
        Class<DescribedWrapper> self = DescribedWrapper.class;

        StringConcat.appendClassName(self, builder, ": ");
        builder.append(this.value);

        return builder.toString();
    }
}
