/*
 * Measure step for layout: measures the given measurable under the constraints, then lays out a
 * box of the placeable's width and height whose placement runs a Placer holding the placeable and
 * mapper.
 */
package unnamed;

public final class FunctionInvoker extends AbstractIntConstant implements ComposeAction {

    public final ConverterHolder mapper;

    public FunctionInvoker(ConverterHolder converterHolder) {
        super(3);
        this.mapper = converterHolder;
    }

    @Override
    public Object invoke(Object scope, Object measurable, Object constraints) {
        MeasureScope _this = (MeasureScope) scope;
        Placeable placer = ((Measurable) measurable).measure(((Constraints) constraints).value);
        int _placeable = placer.width;
        int _placeable2 = placer.height;
        Placer placeRun = new Placer(5, placer, this.mapper);
        return _this.layout(_placeable, _placeable2, am1.u, placeRun);
    }
}
