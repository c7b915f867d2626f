/*
 * Forwards events to a delegate Visitor while adjusting a tracked minimum position.
 */
package unnamed;

public final class RangeTracker {

    public Position minimum;
    public Visitor delegate;

    public final void visitWithMinimum(CodeProvider codeProvider, Event event) {
        Position eventPosition = event.position();
        Position min = this.minimum;

        Position newMin;
        if (eventPosition.compareTo(min) < 0) {
            newMin = eventPosition;
        } else {
            newMin = min;
        }

        // Example: with minimum 2 and event 7, the delegate sees 2, and afterwards minimum is 7.
        this.minimum = newMin;
        this.delegate.visit(codeProvider, event);
        this.minimum = eventPosition;
    }
}
