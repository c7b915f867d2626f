/*
 * Consumer that runs one of two scan steps, chosen by kind. Kind 0 passes each instruction to the
 * dependency scanner and reports any exception against the method rather than letting it escape.
 * Every other kind checks an entry's masked access mode and records the entry with 1 or 4. Which
 * code it gets depends on whether the entry's graph matches a type found under the class's name.
 */
package unnamed;

import java.util.function.Consumer;

public final class ScanAction implements Consumer {
    public final int kind;
    public final Object primary;
    public final AbstractLogger target;
    public final Object secondary;

    public ScanAction(Object primary, AbstractLogger target, Object secondary, int kind) {
        this.kind = kind;
        this.primary = primary;
        this.target = target;
        this.secondary = secondary;
    }

    @Override
    public final void accept(Object obj) {
        switch (this.kind) {
            case 0: {
                ResourceProcessor resourceProcessor = (ResourceProcessor) this.primary;
                MethodContext2 method = (MethodContext2) this.target;
                ScanState state = (ScanState) this.secondary;
                InsnNode insn = (InsnNode) obj;
                try {
                    DependencyScanner.scan(resourceProcessor, method, insn, state);
                } catch (Exception e) {
                    ErrorReporter.report(method, "Dependency scan failed at insn: " + insn, e);
                }
                return;
            }
            default: {
                ResourceProcessor resourceProcessor = ((ProcessorHolder) this.primary).processor;
                ClassInfo classInfo = ((ClassContext) this.target).classInfo;
                Logger2 itemInfo = (Logger2) this.secondary;
                AbstractLogger entry = (AbstractLogger) obj;
                AccessMode descriptor = entry.getDescriptor();
                int bits = descriptor.bits;
                // Only the low three access bits form the checked mode; for example, bits 13 give
                // mode 5.
                AccessMode aClass = new AccessMode(bits & 7, descriptor.target, 0);
                // Entries whose masked mode is none are skipped without being recorded.
                if (!aClass.isNone()) {
                    boolean isDefault = aClass.isDefault();
                    // A non-default, nonzero mode must be supported or a ResourceException is
                    // thrown. Such an entry is recorded with 1 when its graph is null or matches
                    // no type found by name, and is not recorded otherwise.
                    if (!isDefault && (bits & 7) != 0) {
                        if (!aClass.isSupported()) {
                            throw new ResourceException(aClass + " is not supported");
                        }
                        ClassContext classContext = entry.getGraph();
                        if (classContext == null || !resourceProcessor.parentRef.findAll(classInfo.typeRef.getName()).stream().anyMatch(new MatchPredicate(classContext, 3))) {
                            itemInfo.record(entry, 1);
                        }
                    } else {
                        // Default modes, or a zero mode not reported as none, record 4 when the
                        // graph matches a type found by name and 1 otherwise.
                        ClassContext classContext = entry.getGraph();
                        itemInfo.record(entry, classContext != null && resourceProcessor.parentRef.findAll(classInfo.typeRef.getName()).stream().anyMatch(new MatchPredicate(classContext, 3)) ? 4 : 1);
                    }
                }
                return;
            }
        }
    }
}
