/*
 * Bundles several five-argument callbacks, selected by kind. The default branch, used for any kind
 * other than 0 and 1, sends a slice of text to one specific activity through a PROCESS_TEXT
 * intent. Kinds 0 and 1 run identical bodies: they fill in change bits for three arguments through
 * the composer, then either call StateObservedContent or skip to the group end.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;

public final class ProcessTextLambda implements FiveArgFunction {
    public final int kind;

    public ProcessTextLambda(int kind) {
        this.kind = kind;
    }

    @Override
    public final Object invoke(Object p1, Object p2, Object p3, Object p4, Object p5) {
        switch (kind) {
            default: {
                Context context = (Context) p1;

                ResolveInfo info = (ResolveInfo) p2;

                boolean isReadOnly = ((Boolean) p3).booleanValue();

                CharSequence sequence = (CharSequence) p4;

                // The packed range supplies start and end, and subSequence takes start inclusive
                // and end exclusive. Start 2 and end 5 on "abcdefg" sends "cde".
                long range = ((TextRange) p5).packed;
                int start = TextRange.start(range);
                int end = TextRange.end(range);

                CharSequence text = sequence.subSequence(start, end);

                String textStr = text.toString();

                Intent intent = new Intent()
                        .setAction("android.intent.action.PROCESS_TEXT")
                        .setType("text/plain")
                        .putExtra("android.intent.extra.PROCESS_TEXT_READONLY", isReadOnly);

                ActivityInfo ai = info.activityInfo;
                // Setting the class name from the resolved activity makes the intent explicit,
                // targeting only that activity.
                intent = intent.setClassName(ai.packageName, ai.name);

                intent.putExtra("android.intent.extra.PROCESS_TEXT", textStr);

                context.startActivity(intent);

                return Unit2.INSTANCE;
            }

            case 1: {
                Releasable2 releasable = (Releasable2) p1;

                StateHolder state = (StateHolder) p2;

                PendingTask action = (PendingTask) p3;

                Composer2 composer = (Composer2) p4;

                int flags = (Integer) p5;

                // Each argument owns a two-bit slot in flags: 0x6 for the first, 0x30 for the
                // second and 0x180 for the third. An empty slot is filled by asking the composer:
                // 0x4, 0x20 or 0x100 when it reports a change, and 0x2, 0x10 or 0x80 when not.
                // Bits 0x8 and 0x40 choose changedInstance over changed, and the third argument
                // always uses changedInstance.
                if ((flags & 0x6) == 0) {
                    flags |= ((flags & 0x8) == 0 ? composer.changed(releasable) : composer.changedInstance(releasable)) ? 0x4 : 0x2;
                }
                if ((flags & 0x30) == 0) {
                    flags |= ((flags & 0x40) == 0 ? composer.changed(state) : composer.changedInstance(state)) ? 0x20 : 0x10;
                }
                if ((flags & 0x180) == 0) {
                    flags |= composer.changedInstance(action) ? 0x100 : 0x80;
                }

                // The second argument is false only when bits 0x2, 0x10, 0x80 and 0x400 are set
                // and 0x1 is clear. Starting from 0 with nothing changed gives 0x92, which differs
                // from 0x492, so the content still runs. The flags passed on keep bits 0x2 through
                // 0x200 and drop 0x1 and everything from 0x400 up.
                if (composer.shouldExecute(flags & 0x1, (flags & 0x493) != 0x492)) {
                    ThemedComposables.StateObservedContent(releasable, state, action, composer, flags & 0x3fe);
                } else {
                    composer.skipToGroupEnd();
                }
                return Unit2.INSTANCE;
            }
            case 0: {
                Releasable2 component = (Releasable2) p1;

                StateHolder holder = (StateHolder) p2;

                PendingTask action = (PendingTask) p3;

                Composer2 composer = (Composer2) p4;

                int flags = (Integer) p5;

                // Same slot filling and skip test as kind 1.
                if ((flags & 0x6) == 0) {
                    flags |= ((flags & 0x8) == 0 ? composer.changed(component) : composer.changedInstance(component)) ? 0x4 : 0x2;
                }
                if ((flags & 0x30) == 0) {
                    flags |= ((flags & 0x40) == 0 ? composer.changed(holder) : composer.changedInstance(holder)) ? 0x20 : 0x10;
                }
                if ((flags & 0x180) == 0) {
                    flags |= composer.changedInstance(action) ? 0x100 : 0x80;
                }

                if (composer.shouldExecute(flags & 0x1, (flags & 0x493) != 0x492)) {
                    ThemedComposables.StateObservedContent(component, holder, action, composer, flags & 0x3fe);
                } else {
                    composer.skipToGroupEnd();
                }
                return Unit2.INSTANCE;
            }
        }
    }
}
