/*
 * Wraps a DelegatingCallable as an InvocableElement whose invoke discards the callable's result.
 * It passes the suspension marker through unchanged and otherwise returns UnitValue.INSTANCE. Code
 * and body are built lazily by WrappedCallableInit with selectors 0 and 1, while attributes and
 * scope are taken once from the callable's delegate.
 */
package unnamed;

public final class WrappedCallable implements InvocableElement {
    public final DelegatingCallable callable;

    public final LazyRef lazyCode;

    public final LazyRef lazyBody;

    public final KeyedRegistry2 attributes;

    public final Dispatcher2 scope;

    public WrappedCallable(DelegatingCallable callable) {
        this.callable = callable;
        WrappedCallableInit init = new WrappedCallableInit(this, 0);
        LazyMode mode = LazyMode.NONE;
        this.lazyCode = RouteBuilder.lazy(mode, init);
        this.lazyBody = RouteBuilder.lazy(mode, new WrappedCallableInit(this, 1));
        InvocableElement inner = callable.delegate;
        // Attributes and scope are read here once, and the getters return these same references
        // afterwards.
        this.attributes = inner.getAttributes();
        this.scope = inner.getScope();
        callable.getParameters();
        inner.getParameters();
    }

    @Override
    public final Transformable getResult() {
        return this.callable.result;
    }

    @Override
    public final Object invoke(Object obj, InvocationArgs args, ContinuationRef continuation) {
        Object result = this.callable.invoke(obj, args, continuation);
        // Passing COROUTINE_SUSPENDED back unchanged keeps a suspended call visible to the caller;
        // any completed value becomes UnitValue.INSTANCE.
        return result == SuspensionState.COROUTINE_SUSPENDED ? result : UnitValue.INSTANCE;
    }

    @Override
    public final BodyElement getBody() {
        return (DelegatingSession) this.lazyBody.getValue();
    }

    @Override
    public final CodeElement getCode() {
        return (DelegatingCode) this.lazyCode.getValue();
    }

    @Override
    public final KeyedRegistry2 getAttributes() {
        return this.attributes;
    }

    @Override
    public final Dispatcher2 getScope() {
        return this.scope;
    }
}
