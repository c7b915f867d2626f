/*
 * Interface with one accessor that returns a Transformable result.
 */
package unnamed;

public interface ResultProvider {
    Transformable getResult();
}
