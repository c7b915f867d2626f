/*
 * Declares a single no-argument count method returning an int.
 */
package unnamed;

public interface Countable2 {

	int count();
}
