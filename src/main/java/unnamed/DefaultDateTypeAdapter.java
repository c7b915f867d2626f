/*
 * Builds an ordered list of DateFormats from a date style and a time style. The US-locale format
 * comes first, the default-locale one follows when the default locale differs, and a fixed-pattern
 * US SimpleDateFormat is added when AndroidVersion.sdkInt is at least 9. write and toString use
 * only the first entry, and the others are only stored here.
 */
package unnamed;

import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.Objects;

// Date adapter with multiple locale-aware formats; writes dates via the first format
public final class DefaultDateTypeAdapter extends Writer2 {
    public static final DateAdapterFactory FACTORY = new DateAdapterFactory();
    /**
     * Order matters: index 0 is the format used for output and shown by toString.
     */
    public final ArrayList formats;

    @Override
    public void write(JsonWriter writer, Object value) throws IOException {
        Date date = (Date) value;
        // A null date is written as a JSON null rather than formatted.
        if (date == null) {
            writer.nullValue();
            return;
        }
        DateFormat format = (DateFormat) this.formats.get(0);
        String str;
        // Formatting happens under the list's lock because DateFormat instances hold mutable state
        // and are not thread-safe.
        synchronized (this.formats) {
            str = format.format(date);
        }
        writer.value(str);
    }

    public DefaultDateTypeAdapter(DateStyleSource source, int dateStyle, int timeStyle) {
        super();
        this.formats = new ArrayList();
        // source is only null-checked and not kept.
        Objects.requireNonNull(source);

        Locale us = Locale.US;
        this.formats.add(DateFormat.getDateTimeInstance(dateStyle, timeStyle, us));
        if (!Locale.getDefault().equals(us)) {
            this.formats.add(DateFormat.getDateTimeInstance(dateStyle, timeStyle));
        }
        // Style ints 0–3 (the DateFormat FULL, LONG, MEDIUM and SHORT values) select the pattern
        // parts, and any other value fails with "Unknown DateFormat style: ". For example, date
        // style 2 and time style 3 give "MMM d, yyyy h:mm a"; time styles 0 and 1 share "h:mm:ss a
        // z".
        if (AndroidVersion.sdkInt >= 9) {
            StringBuilder sb = new StringBuilder();
            String datePart;
            switch (dateStyle) {
                case 0:
                    datePart = "EEEE, MMMM d, yyyy";
                    break;
                case 1:
                    datePart = "MMMM d, yyyy";
                    break;
                case 2:
                    datePart = "MMM d, yyyy";
                    break;
                case 3:
                    datePart = "M/d/yy";
                    break;
                default:
                    Preconditions.fail(PathUtils.format(dateStyle, "Unknown DateFormat style: "));
                    throw null;
            }
            sb.append(datePart);
            sb.append(" ");
            String timePart;
            switch (timeStyle) {
                case 0:
                    timePart = "h:mm:ss a z";
                    break;
                case 1:
                    timePart = "h:mm:ss a z";
                    break;
                case 2:
                    timePart = "h:mm:ss a";
                    break;
                case 3:
                    timePart = "h:mm a";
                    break;
                default:
                    Preconditions.fail(PathUtils.format(timeStyle, "Unknown DateFormat style: "));
                    throw null;
            }
            sb.append(timePart);
            String pattern = sb.toString();
            this.formats.add(new SimpleDateFormat(pattern, us));
        }
    }

    @Override
    public String toString() {
        // Shows the first format's pattern when it is a SimpleDateFormat, otherwise its class's
        // simple name.
        DateFormat format = (DateFormat) this.formats.get(0);
        if (format instanceof SimpleDateFormat) {
            return "DefaultDateTypeAdapter(" + ((SimpleDateFormat) format).toPattern() + ")";
        }
        return "DefaultDateTypeAdapter(" + format.getClass().getSimpleName() + ")";
    }
}
