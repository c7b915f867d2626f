package unnamed;

/**
 * A Writable that also exposes its root SmaliModel node.
 */
public interface ConfigSource extends Writable {
    SmaliModel getRootNode();
}
