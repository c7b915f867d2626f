/*
 * Records a catch handler for the code range from startPc to endPc. toString prints the bounds as
 * four-digit lowercase hex, so 16 and 42 appear as Try{0x0010 - 0x002a: handler}.
 */
package unnamed;

public final class TryCatchBlock {
    public final int startPc;
    public final int endPc;
    public final CatchHandler handler;

    public TryCatchBlock(int startPc, int endPc, CatchHandler handler) {
        this.startPc = startPc;
        this.endPc = endPc;
        this.handler = handler;
    }

    @Override
    public final String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("Try").append('{');
        sb.append(String.format("0x%04x", startPc));
        sb.append(" - ");
        sb.append(String.format("0x%04x", endPc));
        sb.append(": ");
        sb.append(handler);
        sb.append('}');
        return sb.toString();
    }
}
