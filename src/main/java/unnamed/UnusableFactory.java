/*
 * A WriterFactory whose create always fails with AssertionError; the int constructor ignores its
 * argument.
 */
package unnamed;

public class UnusableFactory implements WriterFactory {
    private UnusableFactory() {}

    @Override
    public final Writer2 create(ObjectWriter writer, TypeDescriptor type) {
        throw new AssertionError("Factory should not be used");
    }

    public UnusableFactory(int unused) {
        this();
    }
}
