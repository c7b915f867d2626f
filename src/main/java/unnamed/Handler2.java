/*
 * Declares a handler's callbacks: reset, process a context, create readers, and take items.
 */
package unnamed;

public interface Handler2 {
  void reset();

  void process(Context3 context, Dispatcher2 dispatcher);

  ItemReader createReader(Context3 context);

  void accept(Object outputItem);

  void handle(ReadItem readItem);
}
