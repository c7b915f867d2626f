/*
 * Declares four int width queries over Options2, two also taking an Environment2.
 */
package unnamed;

public interface IntrinsicMeasurable2 {

	int minWidth(Options2 resizable);

	int minWidthAt(Options2 resizable, Environment2 scope);

	int maxWidth(Options2 resizable);

	int maxWidthAt(Options2 resizable, Environment2 scope);
}
