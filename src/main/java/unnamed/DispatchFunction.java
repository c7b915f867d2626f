/*
 * Adapts one drawing call into an Invokable: invoke casts its argument to DrawingSurface and draws
 * target at offset 0,0 with a variant picked by opCode, then returns UnitValue.INSTANCE.
 */
package unnamed;

public final class DispatchFunction extends AbstractIntConstant implements Invokable {
    public final int opCode;
    public final Size target;

    public DispatchFunction(Size size, int i) {
        super(1);
        this.opCode = i;
        this.target = size;
    }

    @Override
    public final Object invoke(Object obj) {
        int dp = this.opCode;
        UnitValue unit = UnitValue.INSTANCE;
        Size drawable = this.target;
        // Codes 1 and 5 call drawRelative, and codes 0, 2, 3 and 4 call draw. Any other code,
        // negative ones included, calls drawLayered. A non-DrawingSurface argument fails the cast
        // with ClassCastException.
        switch (dp) {
            case 0:
                DrawingSurface.draw((DrawingSurface) obj, drawable, 0, 0);
                break;
            case 1:
                DrawingSurface.drawRelative((DrawingSurface) obj, drawable, 0, 0);
                break;
            case 2:
                DrawingSurface.draw((DrawingSurface) obj, drawable, 0, 0);
                break;
            case 3:
                DrawingSurface.draw((DrawingSurface) obj, drawable, 0, 0);
                break;
            case 4:
                DrawingSurface.draw((DrawingSurface) obj, drawable, 0, 0);
                break;
            case 5:
                DrawingSurface.drawRelative((DrawingSurface) obj, drawable, 0, 0);
                break;
            default:
                DrawingSurface.drawLayered((DrawingSurface) obj, drawable, 0, 0);
                break;
        }
        return unit;
    }
}
