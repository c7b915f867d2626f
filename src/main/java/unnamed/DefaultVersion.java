/*
 * FlagField subclass with a shared DEFAULT instance built from (0, 0, 3); its write emits a single
 * 0 and ignores every other argument.
 */
package unnamed;

public final class DefaultVersion extends FlagField {

    public static final DefaultVersion DEFAULT = new DefaultVersion(0, 0, 3);

    public DefaultVersion(int i, int i2, int i3) {
        super(i, i2, i3);
    }

    @Override
    public void write(Canvas canvas, Config config, Sink writer, ApplyContext height, ItemSource rect) {
        writer.write(0);
    }
}
