/*
 * Reset step that commits a table writer and rewinds its cursors to the start.
 */
package unnamed;

public final class ResetStep extends FlagField {
	public static final ResetStep DEFAULT = new ResetStep(0, 0, 3);

	@Override
	public final void reset(OperationTarget target, Emitter animator, TableWriter writer, ApplyContext context, ItemSource source) {
		if (writer.insertDepth != 0) {
			Logger5.reportError("Cannot reset when inserting");
		}
		writer.commit();
		writer.currentIndex = 0;
		// The end sits before the gap; example: capacity 32 with gap 8 gives 24.
		writer.endIndex = writer.capacity() - writer.gapSize;
		writer.currentStart = 0;
		writer.currentEnd = 0;
		writer.nodeCount = 0;
	}

	public ResetStep(int first, int second, int third) {
		super(first, second, third);
	}
}
