/*
 * A composable lambda for a token screen, with the variant selecting its body. Variant 0 draws a
 * text field bound to tokenState and a Surface. That Surface hosts a variant-1 instance of this
 * class, built with the second constructor. Variant 1, and every other nonzero variant, draws two
 * buttons: regenerate and copy. Each body remembers its callbacks with the composer's
 * rememberedValue/updateRememberedValue pattern.
 */
package unnamed;

import android.content.Context;

public final class TokenActions implements ComposeAction {
    public final int variant;
    public final LocaleStrings strings;
    public final Context4 viewModel;
    public final Context context;
    public final MutableValue tokenState;

    /**
     * This constructor always sets variant 0, which selects the text field body.
     */
    public TokenActions(Context4 viewModel, MutableValue tokenState, LocaleStrings strings, Context context) {
        this.variant = 0;
        this.viewModel = viewModel;
        this.tokenState = tokenState;
        this.strings = strings;
        this.context = context;
    }

    @Override // unnamed.ComposeAction
    public final Object invoke(Object obj, Object obj2, Object obj3) {
        // Any variant other than 0 or 1 falls to default. Default differs from case 1 only in the
        // tags passed to TokenAction (3 vs 1) and ServiceToggleAction (2 vs 0), and in the copy
        // label string.
        switch (this.variant) {
            case 0:
                BoxScope boxScope = (BoxScope) obj;
                Composer2 composer = (Composer2) obj2;
                int iIntValue = ((Integer) obj3).intValue();
                boxScope.getClass();
                // The body runs only when shouldExecute allows it, given the low flag bit and
                // whether bits 0 and 4 differ from the value 16. Otherwise the group is skipped.
                if (composer.shouldExecute(iIntValue & 1, (iIntValue & 17) != 16)) {
                    MutableValue tokenState = this.tokenState;
                    String str = (String) tokenState.getValue();
                    Dimension heightIn = Dimensions.of(12.0f);
                    CompositionLocal compositionLocal = LocalColors.INSTANCE;
                    // Colors are read from LocalColors: primary as is, and secondary and
                    // background each blended with 0.35.
                    long j = ((Colors) composer.consume(compositionLocal)).primary;
                    long jBlend = LongEquality.blend(((Colors) composer.consume(compositionLocal)).secondary, 0.35f);
                    TextColors textFieldColors = Policies.textFieldColors(LongEquality.DEFAULT, LongEquality.blend(((Colors) composer.consume(compositionLocal)).background, 0.35f), j, jBlend, composer);
                    UiModifier fieldModifier = Illuminant.padding(FullWidthModifier.INSTANCE, 14.0f);
                    Context4 viewModel = this.viewModel;
                    boolean zChanged = composer.changed(viewModel);
                    ObjectFactory companion = RememberDefaults.EMPTY;
                    Object objRememberedValue = composer.rememberedValue();
                    // The change callback is rebuilt only when viewModel changes or nothing has
                    // been remembered yet (the EMPTY sentinel). Otherwise the stored Thunk is
                    // reused across recompositions.
                    if (zChanged || objRememberedValue == companion) {
                        objRememberedValue = new Thunk(viewModel, tokenState, 16);
                        composer.updateRememberedValue(objRememberedValue);
                    }
                    LocaleStrings z2 = this.strings;
                    ColorConverter.TextField(str, (Invokable) objRememberedValue, fieldModifier, false, null, Comparators.composableLambda(1231716388, new SettingsLabelLambda(z2, 5), composer), null, null, null, null, null, true, 0, 0, heightIn, textFieldColors, composer, 1573248, 12582912, 1966008);
                    Path path = new Path(8.0f, new AbstractList2(6));
                    Path path2 = new Path(8.0f, new AbstractList2(6));
                    // The Surface content is a variant-1 TokenActions, so the two buttons render
                    // inside it, padded by 14.
                    MiscUtils2.Surface(Illuminant.padding(IdentityModifier.INSTANCE, 14.0f), path, path2, null, 0, 0, Comparators.composableLambda(-1034793937, new TokenActions(z2, viewModel, this.context, tokenState, 1), composer), composer, 1573302, 56);
                } else {
                    composer.skipCurrentGroup();
                }
                return UnitValue.INSTANCE;
            case 1:
                // isChinese picks the localized or English label for each button.
                boolean z3 = this.strings.isChinese;
                Modifier4 buttonGroup = (Modifier4) obj;
                Composer2 composer2 = (Composer2) obj2;
                int iIntValue2 = ((Integer) obj3).intValue();
                buttonGroup.getClass();
                if (composer2.shouldExecute(iIntValue2 & 1, (iIntValue2 & 17) != 16)) {
                    String str2 = z3 ? "\u91cd\u65b0\u751f\u6210" : "Regenerate";
                    Context4 viewModel2 = this.viewModel;
                    boolean zChanged = composer2.changed(viewModel2);
                    MutableValue mutableValue = this.tokenState;
                    ObjectFactory companion = RememberDefaults.EMPTY;
                    Object objRememberedValue = composer2.rememberedValue();
                    // The regenerate action is remembered keyed only on viewModel, using the same
                    // sentinel check as above.
                    if (zChanged || objRememberedValue == companion) {
                        objRememberedValue = new TokenAction(viewModel2, mutableValue, 1);
                        composer2.updateRememberedValue(objRememberedValue);
                    }
                    RouteBuilder.button(str2, (Supplier) objRememberedValue, null, composer2, 0, 28);
                    String str3 = z3 ? "\u590d\u5236 token" : "Copy token";
                    // Using | rather than || means both changed() calls always run, so context and
                    // strings are both checked on every pass.
                    boolean zChanged2 = composer2.changed(this.context) | composer2.changed(this.strings);
                    Object objRememberedValue2 = composer2.rememberedValue();
                    if (zChanged2 || objRememberedValue2 == companion) {
                        objRememberedValue2 = new ServiceToggleAction(this.context, this.strings, mutableValue, 0);
                        composer2.updateRememberedValue(objRememberedValue2);
                    }
                    MathUtils.button(str3, (Supplier) objRememberedValue2, composer2, 0);
                } else {
                    composer2.skipCurrentGroup();
                }
                return UnitValue.INSTANCE;
            default:
                boolean z4 = this.strings.isChinese;
                Modifier4 buttonGroup2 = (Modifier4) obj;
                Composer2 composer3 = (Composer2) obj2;
                int iIntValue3 = ((Integer) obj3).intValue();
                buttonGroup2.getClass();
                if (composer3.shouldExecute(iIntValue3 & 1, (iIntValue3 & 17) != 16)) {
                    String str4 = z4 ? "\u91cd\u65b0\u751f\u6210" : "Regenerate";
                    Context4 viewModel3 = this.viewModel;
                    boolean zChanged3 = composer3.changed(viewModel3);
                    MutableValue mutableValue2 = this.tokenState;
                    ObjectFactory companion2 = RememberDefaults.EMPTY;
                    Object objRememberedValue3 = composer3.rememberedValue();
                    if (zChanged3 || objRememberedValue3 == companion2) {
                        objRememberedValue3 = new TokenAction(viewModel3, mutableValue2, 3);
                        composer3.updateRememberedValue(objRememberedValue3);
                    }
                    RouteBuilder.button(str4, (Supplier) objRememberedValue3, null, composer3, 0, 28);
                    String str5 = z4 ? "\u590d\u5236 Token" : "Copy token";
                    boolean zChanged4 = composer3.changed(this.context) | composer3.changed(this.strings);
                    Object objRememberedValue4 = composer3.rememberedValue();
                    if (zChanged4 || objRememberedValue4 == companion2) {
                        objRememberedValue4 = new ServiceToggleAction(this.context, this.strings, mutableValue2, 2);
                        composer3.updateRememberedValue(objRememberedValue4);
                    }
                    MathUtils.button(str5, (Supplier) objRememberedValue4, composer3, 0);
                } else {
                    composer3.skipCurrentGroup();
                }
                return UnitValue.INSTANCE;
        }
    }

    /**
     * This constructor takes an explicit variant. Variant 0 passes 1 here to build the button
     * bodies.
     */
    public TokenActions(LocaleStrings strings, Context4 viewModel, Context context, MutableValue tokenState, int variant) {
        this.variant = variant;
        this.strings = strings;
        this.viewModel = viewModel;
        this.context = context;
        this.tokenState = tokenState;
    }
}
