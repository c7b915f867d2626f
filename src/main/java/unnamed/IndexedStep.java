/*
 * A position that can be read, advanced one step, and used to map an int to another int.
 */
package unnamed;

public interface IndexedStep {
   int index();

   void advance();

   int remap(int value);
}
