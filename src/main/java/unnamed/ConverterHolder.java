/*
 * Pairs a source spec and a target spec with state owned by each instance: scale starts at 0.0f
 * and transform starts at ValueDefaults.EMPTY.
 */
package unnamed;

public final class ConverterHolder {
    public final SourceSpec source;
    public final TargetSpec target;
    public final ParcelableFloatState scale;
    public final ValueState transform;
    public ConverterHolder(SourceSpec source, TargetSpec target) {
        ValueState transform = new ValueState(ValueDefaults.EMPTY);
        this.source = source;
        this.target = target;
        this.scale = new ParcelableFloatState(0.0f);
        this.transform = transform;
    }
}
