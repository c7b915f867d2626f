package unnamed;

// Node with a boolean flag that it writes to events
public final class FlaggedNode extends FlaggedBase {
    /**
     * Defaults to false; the constructor never sets it.
     */
    public boolean enabled;

    @Override
    public void writeFlag(Event event) {
        // Reads enabled at write time, so changes made after construction show up in the next
        // event.
        FlagWriter.write(event, this.enabled);
    }

    public FlaggedNode(CoroutineScope2 scope, Transformer transformer, boolean firstFlag, boolean secondFlag,
            String label, PlaceholderBase placeholder, PendingTask pendingTask) {
        super(scope, transformer, firstFlag, secondFlag, label, placeholder, pendingTask);
    }
}
