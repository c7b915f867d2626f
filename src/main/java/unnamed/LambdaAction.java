/*
 * Composable bodies chosen by kind. Each body casts its captured values out of three untyped
 * fields and takes the composer and change flags from the second and third invoke arguments. Kind
 * 0 shows a provider picker, kind 1 draws one selectable chip per option pair, kind 2 shows a
 * folder setting row, and every other kind shows refresh and reset actions. Each branch renders
 * only when the composer allows it, otherwise skips to the group end, and always returns the unit
 * value. Click handlers are remembered and rebuilt only when their inputs change.
 */
package unnamed;

import android.content.Context;
import android.net.Uri;

import java.util.List;

public final class LambdaAction implements Callback3 {
    /**
     * Selects the invoke branch; any value other than 0, 1 or 2 runs the default branch.
     */
    public final int kind;
    /**
     * The meaning of these three fields depends on kind, and each branch casts them. A kind that
     * does not match its captures fails with a ClassCastException.
     */
    public final Object first;
    public final Object third;
    public final Object second;

    /**
     * Suits kind 2 and the default branch, which read first as a LocaleState. It takes third
     * before second, unlike the general constructor.
     */
    public LambdaAction(LocaleState localeState, Object third, MutableValue second, int kind) {
        this.kind = kind;
        this.first = localeState;
        this.third = third;
        this.second = second;
    }

    @Override
    public final Object invoke(Object obj, Object obj2, Object obj3) {
        UnitValue unitValue = UnitValue.INSTANCE;
        EmptyMarker empty = Sentinels.EMPTY;
        switch (this.kind) {
            case 0: {
                ProviderSettings settings = (ProviderSettings) this.first;
                MutableValue selectedProvider = (MutableValue) this.second;
                MutableValue otherValue = (MutableValue) this.third;
                Composer2 composer = (Composer2) obj2;
                int changed = (Integer) obj3;
                // Bit 0 of changed is passed on, and the second flag is false only when bits 0 and
                // 4 together equal 16. For example, changed 16 gives false, while 17 or 0 gives
                // true.
                if (composer.shouldRender(changed & 1, (changed & 0x11) != 16)) {
                    // The fixed pairs are passed to showOptions together with the current
                    // selection.
                    List list = ArraysKt2.listOf(new Pair2[]{new Pair2("openai", "OpenAI"), new Pair2("anthropic", "Anthropic")});
                    String value = (String) selectedProvider.getValue();
                    boolean settingsChanged = composer.changedInstance(settings);
                    Object remembered = composer.rememberedValue();
                    // The handler is rebuilt when the settings instance changes or nothing is
                    // remembered yet, so a new settings object never keeps an old handler.
                    if (settingsChanged || remembered == empty) {
                        remembered = new ProviderChoiceHandler(settings, selectedProvider, otherValue, 0);
                        composer.updateRememberedValue(remembered);
                    }
                    MathUtils.showOptions(list, value, (Invokable) remembered, composer, 6);
                } else {
                    composer.skipToGroupEnd();
                }
                return unitValue;
            }
            case 1: {
                List list = (List) this.first;
                String str = (String) this.second;
                Invokable invokable = (Invokable) this.third;
                Composer2 owner = (Composer2) obj2;
                int changed = (Integer) obj3;
                if (owner.shouldRender(changed & 1, (changed & 0x11) != 16)) {
                    // One chip per pair, where first is the id and second is the label.
                    for (Pair2 tab : (Iterable<Pair2>) list) {
                        String id = (String) tab.first;
                        String label = (String) tab.second;
                        // The chip is selected when the current string equals this id.
                        boolean level = Objects2.areEqual(str, id);
                        // The non-short-circuit | makes both changed checks run, in the same
                        // order, on every pass.
                        boolean inputsChanged = owner.changed(invokable) | owner.changed(id);
                        Object currentInfo = owner.rememberedValue();
                        if (inputsChanged || currentInfo == empty) {
                            currentInfo = new OptionClickHandler(invokable, id);
                            owner.updateRememberedValue(currentInfo);
                        }
                        Supplier2 action = (Supplier2) currentInfo;
                        ContentLambda content = Comparators.lambda(-851516977, new ComposeLambda(label, 3), owner);
                        CornerShape paddingValues = ShapeFactory.rounded(999.0F);
                        CompositionKey colorsKey = ThemeLocals.colors;
                        // The selected container uses the theme surface tone, the unselected
                        // container uses the highlight tone at 55% alpha, and the label uses the
                        // theme text tone.
                        long selectedContainerColor = ((ThemeColors) owner.readLocal(colorsKey)).surfaceTone;
                        long selectedLabelColor = LongEquality.lightColor;
                        long containerColor = LongEquality.withAlpha(((ThemeColors) owner.readLocal(colorsKey)).highlightTone, 0.55F);
                        long themeLabelColor = ((ThemeColors) owner.readLocal(colorsKey)).textTone;
                        long iconColor = LongEquality.unsetColor;
                        ChipColorSet defaultButtonColors = CoroutineLauncher.defaultChipColors((ThemeColors) owner.readLocal(colorsKey));
                        // 16L marks a color that is not set and falls back to the defaults.
                        if (containerColor == 16L) {
                            containerColor = defaultButtonColors.containerColor;
                        }
                        long labelColor = themeLabelColor != 16L ? themeLabelColor : defaultButtonColors.labelColor;
                        // iconCompare is zero only when iconColor equals 16. Every icon and
                        // disabled color below then takes iconColor when it is set and the
                        // matching default otherwise.
                        int iconCompare = iconColor < 16L ? -1 : iconColor == 16L ? 0 : 1;
                        long leadingIconColor;
                        if (iconCompare != 0) {
                            leadingIconColor = iconColor;
                        } else {
                            leadingIconColor = defaultButtonColors.leadingIconColor;
                        }
                        long trailingIconColor = iconCompare != 0 ? iconColor : defaultButtonColors.trailingIconColor;
                        long disabledContainerColor = iconCompare != 0 ? iconColor : defaultButtonColors.disabledContainerColor;
                        long disabledLabelColor = iconCompare != 0 ? iconColor : defaultButtonColors.disabledLabelColor;
                        long disabledLeadingIconColor = iconCompare != 0 ? iconColor : defaultButtonColors.disabledLeadingIconColor;
                        long disabledTrailingIconColor = iconCompare != 0 ? iconColor : defaultButtonColors.disabledTrailingIconColor;
                        if (selectedContainerColor == 16L) {
                            selectedContainerColor = defaultButtonColors.selectedContainerColor;
                        }
                        long disabledSelectedContainerColor = iconCompare != 0 ? iconColor : defaultButtonColors.disabledSelectedContainerColor;
                        if (selectedLabelColor == 16L) {
                            selectedLabelColor = defaultButtonColors.selectedLabelColor;
                        }
                        long selectedLeadingIconColor = iconCompare != 0 ? iconColor : defaultButtonColors.selectedLeadingIconColor;
                        long selectedTrailingIconColor = iconCompare != 0 ? iconColor : defaultButtonColors.selectedTrailingIconColor;
                        // The border depends on selection and uses the theme border tone at 28%
                        // alpha along with the accent color.
                        ChipButtons.show(level, action, content, null, false, paddingValues,
                                new ChipColorSet(containerColor, labelColor, leadingIconColor, trailingIconColor, disabledContainerColor, disabledLabelColor, disabledLeadingIconColor, disabledTrailingIconColor, selectedContainerColor, disabledSelectedContainerColor, selectedLabelColor, selectedLeadingIconColor, selectedTrailingIconColor), null,
                                CoroutineLauncher.chipBorder(Objects2.areEqual(str, id), LongEquality.withAlpha(((ThemeColors) owner.readLocal(colorsKey)).borderTone, 0.28F), LongEquality.accentColor, owner, 240), owner, 384, 2680);
                    }
                } else {
                    owner.skipToGroupEnd();
                }
                return unitValue;
            }
            case 2: {
                // When useChinese is set, each label uses the escaped strings; otherwise it uses
                // the English text.
                boolean tab2 = ((LocaleState) this.first).useChinese;
                PickerLauncher pickerLauncher = (PickerLauncher) this.third;
                ValueState folderState = (MutableValue) this.second;
                Composer2 owner2 = (Composer2) obj2;
                int changed = (Integer) obj3;
                if (owner2.shouldRender(changed & 1, (changed & 0x11) != 16)) {
                    Uri uri = (Uri) folderState.getValue();
                    // The title is the folder's display name when a URI is set, and a not-set
                    // label otherwise.
                    String title = uri != null ? StorageUtils.displayName(uri) : tab2 ? "\u672a\u8bbe\u7f6e" : "Not set";
                    String desc = tab2
                            ? "\u7528\u4e8e\u626b\u63cf\u3001\u6253\u5f00\u3001\u4fee\u6539\u4e0e\u5bfc\u51fa SO"
                            : "Used to scan, open, edit and export SO files";
                    IconImage modifier = RouteBuilder.defaultIcon();
                    String strA = tab2 ? "\u9009\u62e9" : "Choose";
                    boolean pickerChanged = owner2.changedInstance(pickerLauncher);
                    Object currentInfo2 = owner2.rememberedValue();
                    // The picker action is rebuilt only when the launcher instance changes or on
                    // first composition.
                    if (pickerChanged || currentInfo2 == empty) {
                        currentInfo2 = new VoidAction(pickerLauncher, 1);
                        owner2.updateRememberedValue(currentInfo2);
                    }
                    RouteBuilder.settingRow(title, desc, modifier, strA, (Supplier2) currentInfo2, owner2, 0, 8);
                } else {
                    owner2.skipToGroupEnd();
                }
                return unitValue;
            }
            default: {
                LocaleState localeState = (LocaleState) this.first;
                boolean z4 = localeState.useChinese;
                Context context = (Context) this.third;
                MutableValue valueState = (MutableValue) this.second;
                Composer2 composer = (Composer2) obj2;
                int changed = (Integer) obj3;
                if (composer.shouldRender(1 & changed, (changed & 0x11) != 16)) {
                    String tab3 = z4 ? "\u5237\u65b0" : "Refresh";
                    Object currentInfo3 = composer.rememberedValue();
                    // The refresh action is created on first composition and reused on every later
                    // pass.
                    if (currentInfo3 == empty) {
                        currentInfo3 = new ValueAction(valueState, 13);
                        composer.updateRememberedValue(currentInfo3);
                    }
                    MathUtils.showAction(tab3, (Supplier2) currentInfo3, composer, 48);
                    String title = z4 ? "\u91cd\u7f6e" : "Reset";
                    boolean z5 = composer.changedInstance(context) | composer.changedInstance(localeState);
                    Object currentInfo4 = composer.rememberedValue();
                    // The reset action is rebuilt whenever the context or the locale state
                    // instance changes.
                    if (z5 || currentInfo4 == empty) {
                        currentInfo4 = new ServiceToggleAction(context, localeState, valueState, 3);
                        composer.updateRememberedValue(currentInfo4);
                    }
                    MathUtils.showAction(title, (Supplier2) currentInfo4, composer, 0);
                } else {
                    composer.skipToGroupEnd();
                }
                return unitValue;
            }
        }
    }

    /**
     * General constructor, taking second before third; it suits every kind.
     */
    public LambdaAction(Object first, Object second, Object third, int kind) {
        this.kind = kind;
        this.first = first;
        this.second = second;
        this.third = third;
    }
}
