/*
 * Abstract entry whose subclasses supply a text label and a numeric value.
 */
package unnamed;

public abstract class MetricEntry extends MetricBase {
    public abstract String getLabel();

    public abstract Number getNumber();
}
