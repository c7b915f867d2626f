/*
 * An abstract Request2 subtype that declares no members of its own.
 */
package unnamed;

public abstract class RequestBase extends Request2 {
}
