package unnamed;

import java.util.List;

public abstract class BlockBase extends ChangeTracker implements BlockContainer {
    public static final Logger4 LOGGER = LoggerFactory2.getLogger(BlockBase.class);

    public BlockContainer parent;

    /**
     * Constructs a new {@code BlockBase} with the specified parent.
     *
     * @param parent the parent {@code BlockContainer}
     */
    public BlockBase(BlockContainer parent) {
        this.parent = parent;
    }

    /**
     * 获取子父blocks
     *
     * @return 子父blocks
     */
    public List children() {
        // Returns the same list as getBlocks().
        return getBlocks();
    }

    /**
     * replace sub block
     *
     * @param origin      source block
     * @param replacement a new block
     * @return is replace {@code true} else {@code false}
     */
    @Override
    public boolean replaceChild(Block origin, Block replacement) {
        // By default replacement is refused. The class is logged and false is returned, so only
        // overriding subclasses can replace children.
        Class clazz = this.getClass();
        LOGGER.log("Replace sub block not supported for class \"{}\"", clazz);
        return false;
    }
}
