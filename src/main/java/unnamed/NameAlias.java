package unnamed;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Adds aliases for this element name.
 */
@Retention(RetentionPolicy.RUNTIME)
public @interface NameAlias {
    /**
     * Main name for this element.
     */
    String value();

    /**
     * Alternate names for this element.
     */
    String[] alternate() default {};
}
