/*
 * Declares one abstract write step taking an OutputTarget that may throw IOException.
 */
package unnamed;

import java.io.IOException;

public abstract class Visitor {
  public abstract void write(OutputTarget value) throws IOException;
}
