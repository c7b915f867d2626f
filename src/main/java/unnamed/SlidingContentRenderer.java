/*
 * A composable body that builds one modifier chain and renders a content slot through it. When the
 * composer says the group must run, it indents by the gesture offset and optionally restricts
 * lines. It remembers a TaskRunner per scope, picks a cursor offset from the packed selection, and
 * chooses a scroll modifier by orientation before rendering. Otherwise it skips to the group end.
 * It writes the current selection into animationState, which carries it to the next call.
 */
package unnamed;

public final class SlidingContentRenderer implements SuspendFunction
{
    public final GestureState scope;
    public final Context2 transitionSpec;
    public final int startIndex;
    public final int endIndex;
    public final ScrollerPosition animationState;
    public final FieldValue motionState;
    public final ErrorReporter easing;
    public final ComposerLambda leadingModifier;
    public final ComposerLambda trailingModifier;
    public final ComposerLambda beforeModifier;
    public final ComposerLambda afterModifier;
    public final ViewRequester listener;
    public final Scope placeholder;
    public final boolean clip;
    public final Invokable pager;
    public final LayoutOptions layoutParams;
    public final Slot overscroll;

    public SlidingContentRenderer(final GestureState scope, final Context2 transitionSpec, final int startIndex, final int endIndex, final ScrollerPosition animationState, final FieldValue motionState, final ErrorReporter easing, final ComposerLambda leadingModifier, final ComposerLambda trailingModifier, final ComposerLambda beforeModifier, final ComposerLambda afterModifier, final ViewRequester listener, final Scope placeholder, final boolean clip, final Invokable pager, final LayoutOptions layoutParams, final Slot overscroll) {
        this.scope = scope;
        this.transitionSpec = transitionSpec;
        this.startIndex = startIndex;
        this.endIndex = endIndex;
        this.animationState = animationState;
        this.motionState = motionState;
        this.easing = easing;
        this.leadingModifier = leadingModifier;
        this.trailingModifier = trailingModifier;
        this.beforeModifier = beforeModifier;
        this.afterModifier = afterModifier;
        this.listener = listener;
        this.placeholder = placeholder;
        this.clip = clip;
        this.pager = pager;
        this.layoutParams = layoutParams;
        this.overscroll = overscroll;
    }

    @Override
    public final Object invoke(final Object o, final Object o2) {
        final FieldValue motionState = this.motionState;
        final long selection = motionState.selection;
        final Composer2 composer = (Composer2)o;
        final int flags = (Integer)o2;
        // Bit 0x1, and whether the low two bits differ from 2, go to shouldExecute; when it
        // declines, the whole group is skipped.
        if (composer.shouldExecute(flags & 0x1, (flags & 0x3) != 0x2)) {
            final GestureState scope = this.scope;
            final float offset = ((SizeValue)scope.offset.getValue()).value;
            ComposerLambda modifier = Indentation.indent(IdentityModifier.INSTANCE, offset);
            final int startIndex = this.startIndex;
            final int endIndex = this.endIndex;
            Checks.validateRange(startIndex, endIndex);
            final Context2 transitionSpec = this.transitionSpec;
            // The pair (1, Integer.MAX_VALUE) adds no TextLinesElement; any other pair, such as
            // (1, 3), chains one that uses the transition spec.
            if (startIndex != 1 || endIndex != Integer.MAX_VALUE) {
                modifier = modifier.chain(new TextLinesElement(transitionSpec, startIndex, endIndex));
            }
            // The TaskRunner is created once and reused across calls, and is rebuilt only when
            // scope has changed or nothing is remembered yet.
            final boolean changed = composer.changed(scope);
            Object remembered = composer.rememberedValue();
            if (changed || remembered == ComposerSentinel.EMPTY) {
                remembered = new TaskRunner(8, scope);
                composer.updateRememberedValue(remembered);
            }
            final Supplier2 supplier2 = (Supplier2)remembered;
            final ScrollerPosition animationState = this.animationState;
            final ScrollOrientation orientation = (ScrollOrientation)animationState.orientation.getValue();
            final int noneRange = SelectionRanges.NONE;
            // Pick the selection edge that moved since the previous frame.
            int cursorOffset = (int)(selection >> 32);
            final long previous = animationState.previousSelection;
            // The high 32 bits hold one edge and the low 32 bits the other. With previous edges
            // (3, 5) and selection (3, 7), the high halves match and the low halves differ, so the
            // offset is 7. If both halves match, SelectionRanges.maxOf supplies the offset.
            if (cursorOffset == (int)(previous >> 32)) {
                cursorOffset = (int)(selection & 0xFFFFFFFFL);
                if (cursorOffset == (int)(0xFFFFFFFFL & previous)) {
                    cursorOffset = SelectionRanges.maxOf(selection);
                }
            }
            // Stored only after the comparison above, so the next call compares against this
            // call's selection.
            animationState.previousSelection = selection;
            final StyledText text = motionState.text;
            final MappedText mapped = FieldHelpers.transform(this.easing, text);
            final int ordinal = orientation.ordinal();
            ComposerLambda scrollModifier;
            // Any ordinal other than 0 or 1 reaches Log3.unreachable and returns null instead of
            // Unit.
            if (ordinal != 0) {
                if (ordinal != 1) {
                    Log3.unreachable();
                    return null;
                }
                scrollModifier = new SecondaryScrollModifier(animationState, cursorOffset, mapped, supplier2);
            }
            else {
                scrollModifier = new PrimaryScrollModifier(animationState, cursorOffset, mapped, supplier2);
            }
            final ContentSlot content = new ContentSlot(this.placeholder, scope, this.clip, this.pager, motionState, this.layoutParams, this.overscroll, endIndex);
            // The modifiers chain in a fixed order: indentation with the optional line element,
            // then the scroll modifier, leading, trailing, context, before and after. The listener
            // is attached around the whole chain, and the content slot renders inside it.
            CoroutineLauncher.render(RequesterModifiers.attach(FieldHelpers.wrap(modifier).chain(scrollModifier).chain(this.leadingModifier).chain(this.trailingModifier).chain(new ContextModifier(transitionSpec)).chain(this.beforeModifier).chain(this.afterModifier), this.listener), LambdaHolders.composableLambda(1412697320, content, composer), composer, 48);
        }
        else {
            composer.skipToGroupEnd();
        }
        return UnitValue.INSTANCE;
    }
}
