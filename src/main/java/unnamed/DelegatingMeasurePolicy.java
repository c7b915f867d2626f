/*
 * Measure policy whose factory ignores its flag and always returns a new DexOptions(2,
 * EmptyValues.INSTANCE, false).
 */
package unnamed;

public final class DelegatingMeasurePolicy extends MeasurePolicyBase {
    public DelegatingMeasurePolicy(TypeToken2 typeToken, Supplier2 supplier) {
        super(typeToken, supplier);
    }

    @Override
    public final DexOptions createMeasurePolicy(boolean flag) {
        return new DexOptions(2, EmptyValues.INSTANCE, false);
    }
}
