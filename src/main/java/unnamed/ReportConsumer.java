/*
 * Passes each incoming value, cast to ReportEntry, to the owner's sink under KeyType.ITEM.
 */
package unnamed;

import java.util.function.Consumer;

/**
 * Consumer that passes each entry to the owner's sink.
 */
public final class ReportConsumer implements Consumer {
    public final int mode;
    public final ReportSource owner;

    public ReportConsumer(ReportSource owner, int mode) {
        this.mode = mode;
        this.owner = owner;
    }

    @Override
    public final void accept(Object value) {
        int mode = this.mode;
        ReportSource owner = this.owner;
        ReportEntry entry = (ReportEntry) value;
        // Both branches make the same call, so the mode value does not change what is reported.
        switch (mode) {
            case 0:
                owner.sink.report(KeyType.ITEM, entry);
                return;
            default:
                owner.sink.report(KeyType.ITEM, entry);
                return;
        }
    }
}
