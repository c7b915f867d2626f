/*
 * Declares one callback that receives an oz4 visitor together with integer flags.
 */
package unnamed;

public interface Acceptor {

    public abstract void b(oz4 visitor, int flags);

}
