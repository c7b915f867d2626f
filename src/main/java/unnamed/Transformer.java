/*
 * Interface that resolves a Transaction to a ResolveResult; it also redeclares hashCode.
 */
package unnamed;

public interface Transformer {

    ResolveResult resolve(Transaction transaction);

    @Override
    int hashCode();

}
