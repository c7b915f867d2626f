/*
 * Adapts a serializer holder to java.util.function.Function, so each apply returns the holder's
 * map result for the captured task context. The mode selects a switch branch, but every mode
 * yields the same map call.
 */
package unnamed;

import java.util.function.Function;

public final class MappedFunction implements Function {
    public final int mode;
    public final SerializerHolder owner;
    public final TaskContext context;

    public MappedFunction(SerializerHolder serializerHolder, TaskContext taskContext, int i) {
        this.mode = i;
        this.owner = serializerHolder;
        this.context = taskContext;
    }

    @Override
    public final Object apply(Object obj) {
        int i = this.mode;
        TaskContext taskContext = this.context;
        SerializerHolder serializerHolder = this.owner;
        // An argument that is not a ClassNameRef fails here with a ClassCastException.
        ClassNameRef value = (ClassNameRef) obj;

        return switch (i) {
            case 0 -> serializerHolder.map(taskContext, value);
            default -> serializerHolder.map(taskContext, value);
        };
    }
}
