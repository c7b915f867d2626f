/*
 * Adapter factory that hands back its single delegate only when the requested raw type matches
 * exactly; for any other type it returns null.
 */
package unnamed;

import java.util.Calendar;
import java.util.GregorianCalendar;

public final class ExactTypeAdapterFactory implements AdapterFactory {
    public final Writer2 delegateAdapter;
    public final int factoryType;

    public ExactTypeAdapterFactory(Writer2 writer2, int i) {
        this.factoryType = i;
        this.delegateAdapter = writer2;
    }

    @Override // unnamed.AdapterFactory
    public final Writer2 create(ObjectWriter objectWriter, TypeDescriptor typeDescriptor) {
        switch (this.factoryType) {
            case 0:
                // This is an identity check, so subclasses such as Integer do not match; only
                // Number itself does.
                if (typeDescriptor.rawType == Number.class) {
                    return (NumberAdapter) this.delegateAdapter;
                }
                return null;
            default:
                Class cls = typeDescriptor.rawType;
                // Any factoryType other than 0 takes this branch, and it matches only Calendar or
                // GregorianCalendar.
                if (cls != Calendar.class && cls != GregorianCalendar.class) {
                    return null;
                }
                return (CalendarSerializer) this.delegateAdapter;
        }
    }

    @Override
    public String toString() {
        // Only type 1 gets a descriptive string. Type 0 and any other value fall back to Object's
        // default.
        switch (this.factoryType) {
            case 1:
                return "Factory[type=" + Calendar.class.getName() + "+" + GregorianCalendar.class.getName() + ",adapter=" + ((CalendarSerializer) this.delegateAdapter) + "]";
            default:
                return super.toString();
        }
    }
}
