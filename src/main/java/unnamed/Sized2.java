package unnamed;

/**
 * Instruction that reports its size through getSize.
 */
public interface Sized2 extends Instruction3 {
    int getSize();
}
