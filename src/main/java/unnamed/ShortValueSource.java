/*
 * An instruction that can supply its value as a short.
 */
package unnamed;

public interface ShortValueSource extends Instruction3 {
    short getShortValue();
}
