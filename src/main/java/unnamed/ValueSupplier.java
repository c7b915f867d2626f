/*
 * Builds a value on demand from an integer id chosen at construction. Id 0 produces a TypeScale
 * from Typography styles, and every other id produces DefaultValues.EMPTY.
 */
package unnamed;

public final class ValueSupplier implements Supplier2 {
    public final int id;

    public ValueSupplier(int i) {
        this.id = i;
    }

    @Override
    public final Object create() {
        switch (this.id) {
            case 0:
                // Passes fifteen styles in a fixed order, the headline, title, label, display and
                // body groups, each large, medium then small; the order must match TypeScale's
                // parameters.
                return new TypeScale(Typography.headlineLarge, Typography.headlineMedium, Typography.headlineSmall, Typography.titleLarge, Typography.titleMedium, Typography.titleSmall, Typography.labelLarge, Typography.labelMedium, Typography.labelSmall, Typography.displayLarge, Typography.displayMedium, Typography.displaySmall, Typography.bodyLarge, Typography.bodyMedium, Typography.bodySmall);
            default:
                return DefaultValues.EMPTY;
            }
    }
}
