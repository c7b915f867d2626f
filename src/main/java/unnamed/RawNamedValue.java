/*
 * Immutable pair of an integer name reference and a raw value, whose toString prints both fields.
 */
package unnamed;

public final class RawNamedValue {
    public final int nameRef;
    public final RawValue rawValue;

    public RawNamedValue(int nameRef, RawValue rawValue) {
        this.nameRef = nameRef;
        this.rawValue = rawValue;
    }

    @Override
    public String toString() {
        return "RawNamedValue{nameRef=" + this.nameRef + ", rawValue=" + this.rawValue + "}";
    }
}
