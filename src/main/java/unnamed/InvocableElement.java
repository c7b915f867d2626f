/*
 * Invocable element, called with receiver, frame and continuation, exposing body, code,
 * attributes, parameters and scope.
 */
package unnamed;

public interface InvocableElement extends ResultProvider {

    Object invoke(final Object receiver, final CallFrame frame, final BaseContinuation continuation);

    MethodBody getBody();

    CodeBlock getCode();

    KeyedRegistry2 getAttributes();

    ParameterList getParameters();

    Dispatcher2 getScope();
}
