/*
 * Exposes one shared DefaultSet, built with 8, to every implementer.
 */
package unnamed;

public interface LinkDefaults {
   DefaultSet DEFAULTS = new DefaultSet(8);
}
