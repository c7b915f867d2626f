/*
 * Composable lambda that renders one block of an AI settings screen, chosen by variant when invoke
 * runs. Each branch reads the current text from the shared MutableValue, draws controls through
 * the Composer2, and builds change handlers that are stored in the composer's remembered slots and
 * rebuilt only when the PrefsStore instance changes or the slot is still empty. The default branch
 * draws a titled card whose body is a nested instance with variant 1 over the same store, strings
 * and state, so both levels read and write the same value. The two constructors fill identical
 * fields and differ only in parameter order.
 */
package unnamed;

import java.util.List;

public final class PromptSettingsContent implements ComposeAction {
    /**
     * Chooses the branch in invoke: 0 prompt field with reset button, 1 prompt field with
     * description, 2 disabled-tools block, 3 rename/overwrite choice, any other value the card
     * wrapper.
     */
    public final int variant;
    public final LocaleStrings $toolSettings;
    /**
     * Store whose identity is the key for every remembered handler; a different instance forces
     * each branch to rebuild its handlers.
     */
    public final PrefsStore $this_with;
    /**
     * Source of the value each branch displays, and passed to every handler built in invoke
     * together with the store.
     */
    public final MutableValue $promptState$delegate;

    /**
     * Store-first constructor; the one at the end of the class takes the strings first and sets
     * the same four fields.
     */
    public PromptSettingsContent(PrefsStore aiSettingsManager, LocaleStrings strings, MutableValue mutableValue, int variant) {
        this.variant = variant;
        this.$this_with = aiSettingsManager;
        this.$toolSettings = strings;
        this.$promptState$delegate = mutableValue;
    }

    // variant selects which block of the settings screen this lambda renders
    @Override
    public final Object invoke(Object o, Object o1, Object o2) {
        // o is unused; o1 is always the composer and o2 the boxed changed flags, cast the same way
        // in every branch.
        int variant = this.variant;
        BaseModifier modifier = BaseModifier.instance;
        EmptyMarker empty = SlotMarkers.empty;
        UnitResult unit = UnitResult.instance;
        switch (variant) {
            case 0: {
                Composer2 composer2 = (Composer2) o1;
                int changedFlags = (Integer) o2;
                // shouldExecute gets the low bit of changedFlags and whether changedFlags & 0x11
                // differs from 16; e.g. flags 0x10 give (0, false) and flags 0x11 give (1, true).
                // When it returns false the group is skipped with skipToGroupEnd.
                if (composer2.shouldExecute(changedFlags & 1, (changedFlags & 0x11) != 16)) {
                    // Reading the state here makes the field show the current prompt text on every
                    // execution.
                    String promptText = (String) this.$promptState$delegate.getValue();
                    CornerShape roundedShape = CornerShapes.rounded(12.0F);
                    StaticLocal localInsightColors = ColorLocals.palette;
                    long primary = ((ColorPalette) composer2.consume(localInsightColors)).primary;
                    // Outline and surfaceVariant are both drawn at 0.35 alpha; the double literal
                    // narrows to the same float the other branches pass directly.
                    long outlineFaded = LongEquality.withAlpha(((ColorPalette) composer2.consume(localInsightColors)).outline, (float) 0.35d);
                    TextFieldPalette fieldColors = Policies.textFieldColors(LongEquality.transparent, LongEquality.withAlpha(((ColorPalette) composer2.consume(localInsightColors)).surfaceVariant, (float) 0.35d), primary, outlineFaded, composer2);
                    FillModifier fillWidth = FillModifiers.fillWidth;
                    LayoutModifier fieldModifier = Illuminant.padding(fillWidth, (float) 14.0d);
                    // Handler caching: the remembered slot is reused unless the store instance
                    // changed or the slot still holds the empty marker, in which case a new
                    // AiSettingsSetter is built and written back, so recomposition normally keeps
                    // the same callback object.
                    boolean changed = composer2.changedInstance(this.$this_with);
                    Object onValueChange = composer2.rememberedValue();
                    if (changed || onValueChange == empty) {
                        onValueChange = new AiSettingsSetter(this.$this_with, this.$promptState$delegate, 4);
                        composer2.updateRememberedValue(onValueChange);
                    }
                    // The field's label is SettingsLabelLambda variant 3 wrapped as a composable
                    // lambda with a fixed key; the shape and colour palette computed above are
                    // passed here.
                    ColorConverter.outlinedTextField(promptText, (Invokable) onValueChange, fieldModifier, false, null, Comparators.composableLambda(1727274415, new SettingsLabelLambda(this.$toolSettings, 3), composer2), null, null, null, null, null, false, 0, 8, roundedShape, fieldColors, composer2, 1573248, 805306368, 1572792);
                    // Literal texts in every branch are picked by the isChinese flag of the
                    // strings object rather than looked up from it.
                    String resetPromptLabel = this.$toolSettings.isChinese ? "\u6062\u590d\u9ed8\u8ba4\u63d0\u793a\u8bcd" : "Reset prompt";
                    boolean changed2 = composer2.changedInstance(this.$this_with);
                    Object onReset = composer2.rememberedValue();
                    // A second remembered slot, read after the text field, holds the reset action;
                    // the branch reads its slots in the same order on every pass.
                    if (changed2 || onReset == empty) {
                        PrefsStore aiSettingsManager = this.$this_with;
                        MutableValue mutableValue = this.$promptState$delegate;
                        onReset = new SettingsResetAction(aiSettingsManager, mutableValue, 0);
                        composer2.updateRememberedValue(onReset);
                    }
                    // The reset button spans the full width with padding of 14 and 4, below the
                    // field.
                    MathUtils.textButton(resetPromptLabel, (Supplier2) onReset, Illuminant.paddingSymmetric(fillWidth, (float) 14.0d, (float) 4.0d), composer2, 384);
                } else {
                    composer2.skipToGroupEnd();
                }
                return unit;
            }
            // Same prompt field as variant 0 but with label variant 4, a setter built with 12 and
            // a different trailing flag set, followed by a caption instead of a reset button.
            case 1: {
                Composer2 composer2 = (Composer2) o1;
                int changedFlags = (Integer) o2;
                if (composer2.shouldExecute(changedFlags & 1, (changedFlags & 0x11) != 16)) {
                    String promptText = (String) this.$promptState$delegate.getValue();
                    CornerShape roundedShape = CornerShapes.rounded(12.0F);
                    StaticLocal localInsightColors = ColorLocals.palette;
                    long primary = ((ColorPalette) composer2.consume(localInsightColors)).primary;
                    long outlineFaded = LongEquality.withAlpha(((ColorPalette) composer2.consume(localInsightColors)).outline, 0.35F);
                    TextFieldPalette fieldColors = Policies.textFieldColors(LongEquality.transparent, LongEquality.withAlpha(((ColorPalette) composer2.consume(localInsightColors)).surfaceVariant, 0.35F), primary, outlineFaded, composer2);
                    LayoutModifier fieldModifier = Illuminant.padding(FillModifiers.fillWidth, 14.0F);
                    boolean changed = composer2.changedInstance(this.$this_with);
                    Object onValueChange = composer2.rememberedValue();
                    if (changed || onValueChange == empty) {
                        onValueChange = new AiSettingsSetter(this.$this_with, this.$promptState$delegate, 12);
                        composer2.updateRememberedValue(onValueChange);
                    }
                    ColorConverter.outlinedTextField(promptText, (Invokable) onValueChange, fieldModifier, false, null, Comparators.composableLambda(-452709992, new SettingsLabelLambda(this.$toolSettings, 4), composer2), null, null, null, null, null, false, 0, 0, roundedShape, fieldColors, composer2, 1573248, 0, 2097080);
                    // The caption text comes from the strings object itself, not from an isChinese
                    // choice, and uses bodySmall in the onSurfaceVariant colour.
                    String promptDescription = this.$toolSettings.promptDescription;
                    LayoutModifier captionModifier = Illuminant.paddingSymmetric(modifier, 14.0F, 8.0F);
                    TypeStyle captionStyle = ((TypeScale) composer2.consume(TypeLocals.typeScale)).bodySmall;
                    TextViews.text(promptDescription, captionModifier, ((ColorPalette) composer2.consume(localInsightColors)).onSurfaceVariant, 0L, null, null, 0L, null, 0L, 0, false, 0, 0, captionStyle, composer2, 48, 0, 131064);
                } else {
                    composer2.skipToGroupEnd();
                }
                return unit;
            }
            case 2: {
                // The language flag is read before the skip check here, unlike variant 3, where it
                // is read inside the executed branch.
                boolean chinese = this.$toolSettings.isChinese;
                Composer2 composer2 = (Composer2) o1;
                int changedFlags = (Integer) o2;
                if (composer2.shouldExecute(changedFlags & 1, (changedFlags & 0x11) != 16)) {
                    // Disabled-tools block: a titleSmall heading, a flow row of SettingsRowContent
                    // variant 3 over the same state and store, the raw text field, then a hint
                    // caption.
                    String title = chinese ? "\u7981\u7528\u5de5\u5177" : "Disabled tools";
                    LayoutModifier titleModifier = Illuminant.paddingSymmetric(modifier, 14.0F, 8.0F);
                    StaticLocal typeScale = TypeLocals.typeScale;
                    TextViews.text(title, titleModifier, 0L, 0L, null, null, 0L, null, 0L, 0, false, 0, 0, ((TypeScale) composer2.consume(typeScale)).titleSmall, composer2, 48, 0, 131068);
                    // Item spacing of 8 and line spacing of 4 for the flow row, each with
                    // AlignmentFunction(6).
                    SpacedArrangement mainSpacing = new SpacedArrangement(8.0F, new AlignmentFunction(6));
                    SpacedArrangement crossSpacing = new SpacedArrangement(4.0F, new AlignmentFunction(6));
                    FlowLayouts.flowRow(Illuminant.paddingSymmetricDefaults(modifier, 14.0F, 0.0F, 2), mainSpacing, crossSpacing, null, 0, 0, Comparators.composableLambda(930413066, new SettingsRowContent(3, this.$promptState$delegate, this.$this_with), composer2), composer2, 1573302, 56);
                    // The same state feeds both the flow row and this field, so the row and the
                    // raw text always render the same stored value.
                    String toolsText = (String) this.$promptState$delegate.getValue();
                    CornerShape roundedShape = CornerShapes.rounded(12.0F);
                    StaticLocal localInsightColors = ColorLocals.palette;
                    long primary = ((ColorPalette) composer2.consume(localInsightColors)).primary;
                    long outlineFaded = LongEquality.withAlpha(((ColorPalette) composer2.consume(localInsightColors)).outline, 0.35F);
                    TextFieldPalette fieldColors = Policies.textFieldColors(LongEquality.transparent, LongEquality.withAlpha(((ColorPalette) composer2.consume(localInsightColors)).surfaceVariant, 0.35F), primary, outlineFaded, composer2);
                    LayoutModifier fieldModifier = Illuminant.padding(FillModifiers.fillWidth, 14.0F);
                    boolean changed = composer2.changedInstance(this.$this_with);
                    Object onValueChange = composer2.rememberedValue();
                    if (changed || onValueChange == empty) {
                        // Unlike the prompt branches this field's handler is a
                        // SettingsInputSetter, still rebuilt only when the store instance changes
                        // or the slot is empty.
                        onValueChange = new SettingsInputSetter(this.$this_with, this.$promptState$delegate, 2);
                        composer2.updateRememberedValue(onValueChange);
                    }
                    // Differs from the prompt fields by passing true at the twelfth position and a
                    // different set of trailing flags; the label is SettingsLabelLambda variant
                    // 11.
                    ColorConverter.outlinedTextField(toolsText, (Invokable) onValueChange, fieldModifier, false, null, Comparators.composableLambda(-2021415105, new SettingsLabelLambda(this.$toolSettings, 11), composer2), null, null, null, null, null, true, 0, 0, roundedShape, fieldColors, composer2, 1573248, 12582912, 1966008);
                    String hint = chinese
                            ? "\u52fe\u9009\u7ed3\u679c\u4f1a\u540c\u6b65\u5230\u539f\u59cb\u9017\u53f7\u5206\u9694\u914d\u7f6e\uff1b\u9ad8\u7ea7\u7528\u6237\u4ecd\u53ef\u76f4\u63a5\u7f16\u8f91\u3002"
                            : "Selections sync to the raw comma-separated configuration, which remains editable.";
                    LayoutModifier hintModifier = Illuminant.paddingSymmetric(modifier, 14.0F, 8.0F);
                    // typeScale was consumed for the title above and is consumed again here for
                    // the caption style.
                    TypeStyle captionStyle = ((TypeScale) composer2.consume(typeScale)).bodySmall;
                    TextViews.text(hint, hintModifier, ((ColorPalette) composer2.consume(localInsightColors)).onSurfaceVariant, 0L, null, null, 0L, null, 0L, 0, false, 0, 0, captionStyle, composer2, 48, 0, 131064);
                } else {
                    composer2.skipToGroupEnd();
                }
                return unit;
            }
            case 3: {
                Composer2 composer2 = (Composer2) o1;
                int changedFlags = (Integer) o2;
                if (composer2.shouldExecute(changedFlags & 1, (changedFlags & 0x11) != 16)) {
                    boolean chinese = this.$toolSettings.isChinese;
                    String renameLabel = chinese ? "\u81ea\u52a8\u6539\u540d" : "Auto rename";
                    // Option keys rename and overwrite are fixed; only the labels switch language,
                    // so the value compared with the current selection is the same in both
                    // languages.
                    LabeledOption renameOption = new LabeledOption("rename", renameLabel);
                    String overwriteLabel = chinese ? "\u8986\u76d6" : "Overwrite";
                    List options = Lists2.listOf(new LabeledOption[]{renameOption, new LabeledOption("overwrite", overwriteLabel)});
                    String selected = (String) this.$promptState$delegate.getValue();
                    boolean changed = composer2.changedInstance(this.$this_with);
                    Object onSelect = composer2.rememberedValue();
                    if (changed || onSelect == empty) {
                        // onSelect is cached like the other handlers and built with 9.
                        onSelect = new AiSettingsSetter(this.$this_with, this.$promptState$delegate, 9);
                        composer2.updateRememberedValue(onSelect);
                    }
                    // The current state string is passed as the selected key, so the option whose
                    // key matches it is the selected one.
                    MathUtils.optionSelector(options, selected, (Invokable) onSelect, composer2, 0);
                } else {
                    composer2.skipToGroupEnd();
                }
                return unit;
            }
            default: {
                Composer2 composer2 = (Composer2) o1;
                int changedFlags = (Integer) o2;
                if (composer2.shouldExecute(changedFlags & 1, (changedFlags & 0x11) != 16)) {
                    // Card titled with sectionTitle whose body is a new PromptSettingsContent with
                    // variant 1, built on each execution and wrapped as a composable lambda with a
                    // fixed key.
                    SettingsCards.card(null, this.$toolSettings.sectionTitle, Comparators.composableLambda(-1289916174, new PromptSettingsContent(this.$this_with, this.$toolSettings, this.$promptState$delegate, 1), composer2), composer2, 384, 1);
                } else {
                    composer2.skipToGroupEnd();
                }
                return unit;
            }
        }
    }

    /**
     * Strings-first constructor; both constructors set the same four fields, so callers may use
     * either order.
     */
    public PromptSettingsContent(LocaleStrings strings, PrefsStore aiSettingsManager, MutableValue mutableValue, int variant) {
        this.variant = variant;
        this.$toolSettings = strings;
        this.$this_with = aiSettingsManager;
        this.$promptState$delegate = mutableValue;
    }
}
