/*
 * Abstract base that fixes the AbstractTaskBase constructor argument at 0 for every subclass.
 */
package unnamed;

public abstract class ZeroArgBaseCodec extends AbstractTaskBase {

    protected ZeroArgBaseCodec() {
        super(0);
    }

}
