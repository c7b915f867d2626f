/*
 * Joins a method body's try blocks with its catch block's handlers into one iterator, built fresh
 * on each iterator() call. Handlers go through MappedIterator with Predicate3(20). A missing or
 * empty try list, or a missing catch block, adds nothing.
 */
package unnamed;

import java.util.Iterator;

public final class MemberIterable implements Iterable {
    public final MethodBody owner;

    public MemberIterable(MethodBody methodBody) {
        owner = methodBody;
    }

    @Override
    public final Iterator iterator() {

        TryBlockList oldActionStates = owner.tryBlock;
        Iterator iterator1 = oldActionStates != null && !oldActionStates.isEmpty() ? oldActionStates.iterator() : EmptyIterator.INSTANCE;
        Iterator iterator2;
        CatchBlock catchBlock = (CatchBlock) owner.frame.blocks.get();
        if (catchBlock != null) {
            HandlerList handlerList = catchBlock.handlers;
            iterator2 = new MappedIterator(handlerList.iterator(), new Predicate3(20));
        } else {
            iterator2 = EmptyIterator.INSTANCE;
        }
        return ConcatIterator.concat(iterator1, iterator2);
    }
}
