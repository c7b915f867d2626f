/*
 * Publishes a text field's accessibility semantics: its current text, selection, editability,
 * content kind and the actions that operate on it. The static commitText replaces the whole text.
 * It goes either through an active input session or by handing a fresh value directly to the
 * update listener.
 */
package unnamed;

import android.view.autofill.AutofillValue;

import java.util.List;

public final class PropertyApplier extends ModifierNode implements EventListener {
    public DisplayValue displayValue;
    public TextController controller;
    public TransformedText transformedText;
    public FocusHandle focusHandle;
    public GestureState gestureState;
    public EditValue value;
    public InputOptions options;
    public boolean editable;

    /**
     * Does nothing when z is false.
     */
    public static void commitText(GestureState gestureState, String str, boolean z) {
        if (!z) {
            return;
        }
        EditValue c;
        InputSession session = gestureState.pendingTask;
        ValueListener listener = gestureState.updateAction;
        // With an active session, the edit is a delete-all followed by committing str, applied to
        // the gesture state's current value. The result goes to both the session and the listener,
        // so the two stay in step.
        if (session != null) {
            List list = ArraysKt2.listOf(new Callback2[]{new DeleteAllCommand(), new CommitTextCommand(str, 1)});
            c = gestureState.animationState.apply(list);
            session.update(null, c);
            listener.onValue(c);
            return;
        }
        int length;
        // Without a session, the new value holds str with a collapsed selection at its end: for
        // "abc" the range is packed from 3 and 3.
        listener.onValue(new EditValue(ValueUtils.packRange(length = str.length(), length), 4, str));
    }

    @Override
    public final boolean mergeDescendants() {
        return true;
    }

    @Override
    public final void applySemantics(PropertyReceiver object) {
        SemanticsProps.setInputText(object, this.value.text);
        object.set(SemanticsKeys.EDITABLE_TEXT, this.displayValue.text);
        object.set(SemanticsKeys.TEXT_SELECTION_RANGE, new TextSpan(this.value.selection));
        SemanticsProps.setKeyType(object, KeyType.TEXT);
        SemanticsProps.setAutofill(object, new AutofillData(AutofillValue.forText(this.value.text)));
        TextFieldLambda layoutLambda = new TextFieldLambda(this, 0);
        object.set(SemanticsActions.GET_LAYOUT, new SemanticsAction(null, layoutLambda));
        // Input type 6 marks the field as email, 7 and 8 as password, and 4 as phone; any other
        // type sets no content kind.
        int i = this.options.inputType;
        if (i == 6) {
            DefaultsHolder.DEFAULT.getClass();
            SemanticsProps.setContentKind(object, ContentKind.EMAIL);
        } else if (i == 7 || i == 8) {
            DefaultsHolder.DEFAULT.getClass();
            SemanticsProps.setContentKind(object, ContentKind.PASSWORD);
        } else if (i == 4) {
            DefaultsHolder.DEFAULT.getClass();
            SemanticsProps.setContentKind(object, ContentKind.PHONE);
        }
        // A read-only field is marked disabled, and the next step still records its editable flag
        // as false.
        if (!this.editable) {
            object.set(SemanticsKeys.DISABLED, Unit2.INSTANCE);
        }
        boolean z = this.editable;
        object.set(SemanticsKeys.EDITABLE, z);
        SemanticsProps.setFocusAction(object, new TextFieldLambda(this, 1));
        // Setting and inserting text are offered only while the field is editable.
        if (z) {
            TextFieldLambda setTextLambda = new TextFieldLambda(this, 2);
            object.set(SemanticsActions.SET_TEXT, new SemanticsAction(null, setTextLambda));
            TextFieldLambda insertTextLambda = new TextFieldLambda(this, object);
            object.set(SemanticsActions.INSERT_TEXT, new SemanticsAction(null, insertTextLambda));
        }
        object.set(SemanticsActions.SET_SELECTION, new SemanticsAction(null, new SelectionLambda(1, this)));
        int i2 = this.options.imeAction;
        TextFieldAction imeAction = new TextFieldAction(this, 6);
        object.set(SemanticsKeys.IME_ACTION, new ImeActionValue(i2));
        object.set(SemanticsActions.IME_ACTION, new SemanticsAction(null, imeAction));
        object.set(SemanticsActions.CLICK, new SemanticsAction(null, new TextFieldAction(this, 7)));
        object.set(SemanticsActions.LONG_CLICK, new SemanticsAction(null, new TextFieldAction(this, 1)));
        // Copy needs a non-empty selection, and cut also needs the field to be editable. Paste
        // below needs only editability.
        if (!TextSpan.isCollapsed(this.value.selection)) {
            object.set(SemanticsActions.COPY, new SemanticsAction(null, new TextFieldAction(this, 2)));
            if (this.editable) {
                object.set(SemanticsActions.CUT, new SemanticsAction(null, new TextFieldAction(this, 3)));
            }
        }
        if (this.editable) {
            object.set(SemanticsActions.PASTE, new SemanticsAction(null, new TextFieldAction(this, 5)));
        }
    }
}
