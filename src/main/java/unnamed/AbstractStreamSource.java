/*
 * Contract for a source that exposes a Source, tries bounded reads into a DataHolder and accepts
 * Options.
 */
package unnamed;

public abstract class AbstractStreamSource {
    public abstract Source getSource();
    public abstract boolean tryRead(DataHolder holder, long from, long to, ErrorReporter reporter, boolean flag);
    public abstract void setOptions(Options options);
}
