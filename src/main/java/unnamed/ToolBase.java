/*
 * Base for command-line tools that holds input and output files. Its toString renders usage text:
 * a header naming the application and the library with their versions, then an option table built
 * from this instance, wrapped at 80 columns. Application values come from Hasher.appProperties,
 * and library values from a classpath properties file loaded on first use. Missing keys print
 * defaults such as "---".
 */
package unnamed;

import com.reandroid.jcommand.OptionStringBuilder;

import java.io.File;
import java.io.InputStream;
import java.util.Properties;

public abstract class ToolBase {

    public File inputFile;

    public File outputFile;

    @Override
    public final String toString() {
        OptionStringBuilder optionStringBuilder = new OptionStringBuilder(this);
        optionStringBuilder.setMaxWidth(80);
        optionStringBuilder.setTab2("      ");
        StringBuilder stringBuilder = new StringBuilder()
                .append("Using: ")
                .append(Hasher.appProperties().getProperty("app.name", "---"))
                .append(" version ")
                .append(Hasher.appProperties().getProperty("app.version", "---"))
                .append(", ")
                .append(libraryProperties().getProperty("lib.name", "ARSCLib"))
                .append(" version ")
                .append(libraryProperties().getProperty("lib.version", ""))
                .append("\n")
                .append(optionStringBuilder.buildTable());
        return stringBuilder.toString();
    }

    // Loads the bundled library properties once and caches them
    private static Properties libraryProperties() {
        // The first call loads the file and stores the result in a static field on ValueUtils.
        // Later calls return that same object, even when loading failed and it stayed empty.
        if (ValueUtils.properties == null) {
            Properties properties = new Properties();
            // If the resource is absent, getResourceAsStream returns null and load throws. The
            // catch absorbs that, so an empty Properties is cached and the header shows the
            // fallback library name with an empty version.
            try (InputStream resourceAsStream = ValueUtils.class.getResourceAsStream("/arsclib.properties")) {
                properties.load(resourceAsStream);
            } catch (Exception e) {
                // missing or unreadable properties leave the defaults in place
            }
            ValueUtils.properties = properties;
        }
        return ValueUtils.properties;
    }

}
