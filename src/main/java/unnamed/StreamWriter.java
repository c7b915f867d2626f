/*
 * Draw node that invokes the delegate on the scope first, then draws the content over it.
 */
package unnamed;

public final class StreamWriter extends BaseListener implements DrawNode {
    public Invokable delegate;

    @Override
    public void draw(DelegatingDrawScope delegatingDrawScope) {
        this.delegate.invoke(delegatingDrawScope);
        delegatingDrawScope.drawContent2();
    }
}
