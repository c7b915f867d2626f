/*
 * Supplies the composable body for one of three settings groups, picked by slot: a titled section
 * plus an untitled one, a column of switches and number fields, or an access-token switch with an
 * address choice and a text field. Each branch reads the current values from its MutableValue
 * fields and gives the rows callbacks that write back through the shared state object. Callbacks
 * are cached in the composer's remembered values and rebuilt only when that state object changes
 * or nothing is cached yet. Labels are in Chinese or English according to the settings flag.
 */
package unnamed;

import android.content.Context;

import java.util.List;

public final class ConnectionSettingsContent implements ComposeAction {
    /**
     * Chooses the branch in content: 0 and 1 pick their own cases, and any other value picks the
     * default case.
     */
    public final int slot;
    public final LocaleStrings settings;
    public final Context4 state;
    public final MutableValue autoStartState;
    public final MutableValue autoReconnectState;
    public final MutableValue keepaliveState;
    public final MutableValue probeIntervalState;
    /**
     * Its type depends on slot: a MutableValue in slots 0 and 1 and a Context in the default case,
     * so the casts in content fail for anything else.
     */
    public final Object payload;

    public ConnectionSettingsContent(LocaleStrings labels, Context4 state, MutableValue autoStart, MutableValue autoReconnect, MutableValue keepalive, MutableValue probeInterval, Object payload, int slot) {
        this.slot = slot;
        this.settings = labels;
        this.state = state;
        this.autoStartState = autoStart;
        this.autoReconnectState = autoReconnect;
        this.keepaliveState = keepalive;
        this.probeIntervalState = probeInterval;
        this.payload = payload;
    }

    @Override
    public final Object content(Object arg1, Object arg2, Object arg3) {
        int slot = this.slot;
        // Each remembered value is compared by identity with this sentinel; a match means nothing
        // is cached yet, so a new callback is built and stored.
        ObjectFactory it = SlotDefaults.EMPTY;
        MutableValue keepaliveState = this.keepaliveState;
        MutableValue autoReconnectState = this.autoReconnectState;
        UnitValue unitValue = UnitValue.INSTANCE;
        boolean z = false;
        Object payload = this.payload;
        MutableValue autoStartState = this.autoStartState;
        switch (slot) {
            case 0: {
                MutableValue mutableValue = (MutableValue) payload;
                ScopeHolder scopeHolder = (ScopeHolder) arg1;
                Composer2 composer2 = (Composer2) arg2;
                int i = (Integer) arg3;
                // getClass only forces a null check, so a null scope throws before anything is
                // drawn.
                scopeHolder.getClass();
                // The second flag is false only when bit 16 of i is set and bit 1 is clear. For
                // example, i = 16 gives 16 != 16, which is false, while i = 17 or i = 0 gives
                // true. When shouldRender returns false, the group is skipped instead of drawn.
                if (composer2.shouldRender(i & 1, (i & 17) != 16 ? true : z)) {
                    String string = this.settings.chinese ? "\u6587\u4ef6\u540d\u51b2\u7a81" : "File conflict";
                    // The first section carries the file-conflict title and shows
                    // PromptSettingsContent over autoStartState. The second, with no title, shows
                    // SettingsContent over the other three states and the payload.
                    RouteBuilder.section(string, null, Comparators.composableLambda(220242242, new PromptSettingsContent(this.settings, this.state, this.autoStartState, 3), composer2), composer2, 384, 2);
                    SettingsContent settingsContent;
                    settingsContent = new SettingsContent(this.settings, this.state, this.autoReconnectState, this.keepaliveState, this.probeIntervalState, mutableValue, 0);
                    RouteBuilder.section(null, null, Comparators.composableLambda(-2087681671, settingsContent, composer2), composer2, 384, 3);
                } else {
                    composer2.skipToGroupEnd();
                }
                return unitValue;
            }
            case 1: {
                MutableValue mutableValue = (MutableValue) payload;
                ScopeHolder scopeHolder = (ScopeHolder) arg1;
                Composer2 composer2 = (Composer2) arg2;
                int i = (Integer) arg3;
                scopeHolder.getClass();
                // Rows in order: three switches separated by dividers, then the probe-interval and
                // reconnect-backoff number fields.
                if (composer2.shouldRender(1 & i, (i & 17) != 16)) {
                    boolean z2 = this.settings.chinese;
                    String string2 = z2 ? "\u968f\u670d\u52a1\u81ea\u52a8\u542f\u52a8" : "Auto-start with service";
                    boolean booleanValue = (Boolean) autoStartState.getValue();
                    Context4 context4 = this.state;
                    // rememberedValue takes no key, so each call site gets its cached value by
                    // call order; these calls run in the same unconditional sequence every time so
                    // the positions line up. The setter is rebuilt when the state object changed,
                    // because the old one holds the previous instance.
                    boolean changed = composer2.changed(context4);
                    Object p = composer2.rememberedValue();
                    if (changed || p == it) {
                        p = new PreferenceSetter(context4, autoStartState, 14);
                        composer2.updateRememberedValue(p);
                    }
                    RouteBuilder.switchRow(string2, booleanValue, (Invokable) p, composer2, 0);
                    RouteBuilder.divider(composer2, 0);
                    String string3 = z2 ? "\u65ad\u7ebf\u81ea\u52a8\u91cd\u8fde" : "Auto reconnect";
                    boolean booleanValue2 = (Boolean) autoReconnectState.getValue();
                    boolean changed2 = composer2.changed(context4);
                    Object p2 = composer2.rememberedValue();
                    if (changed2 || p2 == it) {
                        p2 = new PreferenceSetter(context4, autoReconnectState, 15);
                        composer2.updateRememberedValue(p2);
                    }
                    RouteBuilder.switchRow(string3, booleanValue2, (Invokable) p2, composer2, 0);
                    RouteBuilder.divider(composer2, 0);
                    String string4 = z2 ? "\u96a7\u9053\u4fdd\u6d3b" : "Tunnel keepalive";
                    boolean booleanValue3 = (Boolean) keepaliveState.getValue();
                    boolean changed3 = composer2.changed(context4);
                    Object p3 = composer2.rememberedValue();
                    if (changed3 || p3 == it) {
                        p3 = new PreferenceSetter(context4, keepaliveState, 16);
                        composer2.updateRememberedValue(p3);
                    }
                    RouteBuilder.switchRow(string4, booleanValue3, (Invokable) p3, composer2, 0);
                    RouteBuilder.divider(composer2, 0);
                    String string5 = z2 ? "\u4fdd\u6d3b\u63a2\u6d4b\u95f4\u9694" : "Probe interval";
                    MutableValue mutableValue2 = probeIntervalState;
                    String str = (String) mutableValue2.getValue();
                    // The text-change updater depends only on the MutableValue, so unlike the
                    // setters it is built once and not rebuilt when the state object changes.
                    Object p4 = composer2.rememberedValue();
                    if (p4 == it) {
                        p4 = new StateUpdater(mutableValue2, 2);
                        composer2.updateRememberedValue(p4);
                    }
                    Invokable invokable = (Invokable) p4;
                    boolean changed4 = composer2.changed(context4);
                    Object p5 = composer2.rememberedValue();
                    if (changed4 || p5 == it) {
                        p5 = new PreferenceSetter(context4, mutableValue2, 17);
                        composer2.updateRememberedValue(p5);
                    }
                    // The field receives the text from its MutableValue plus the updater and
                    // setter built above, with the unit label "s" in English.
                    MathUtils.numberField(string5, str, invokable, (Invokable) p5, z2 ? "\u79d2" : "s", composer2, 384);
                    RouteBuilder.divider(composer2, 0);
                    String string6 = z2 ? "\u91cd\u8fde\u9000\u907f" : "Reconnect backoff";
                    // The reconnect-backoff field is backed by the payload MutableValue rather
                    // than by a field of its own.
                    String str2 = (String) mutableValue.getValue();
                    Object p6 = composer2.rememberedValue();
                    if (p6 == it) {
                        p6 = new StateUpdater(mutableValue, 3);
                        composer2.updateRememberedValue(p6);
                    }
                    Invokable invokable2 = (Invokable) p6;
                    boolean changed5 = composer2.changed(context4);
                    Object p7 = composer2.rememberedValue();
                    if (changed5 || p7 == it) {
                        p7 = new PreferenceSetter(context4, mutableValue, 18);
                        composer2.updateRememberedValue(p7);
                    }
                    MathUtils.numberField(string6, str2, invokable2, (Invokable) p7, z2 ? "\u79d2" : "s", composer2, 384);
                } else {
                    composer2.skipToGroupEnd();
                }
                return unitValue;
            }
            default: {
                // Here the payload is used only as the Context handed to TokenActions.
                Object localObject = payload;
                ScopeHolder scopeHolder = (ScopeHolder) arg1;
                Composer2 composer2 = (Composer2) arg2;
                int i = (Integer) arg3;
                scopeHolder.getClass();
                if (composer2.shouldRender(i & 1, (i & 17) != 16)) {
                    boolean z3 = this.settings.chinese;
                    // In this branch autoStartState backs the access-token switch,
                    // autoReconnectState holds the chosen bind address, and probeIntervalState
                    // holds the text field's value.
                    String string7 = z3 ? "\u542f\u7528\u8bbf\u95ee Token" : "Require access token";
                    boolean booleanValue4 = (Boolean) autoStartState.getValue();
                    Context4 context4 = this.state;
                    boolean changed6 = composer2.changed(context4);
                    Object p8 = composer2.rememberedValue();
                    if (changed6 || p8 == it) {
                        p8 = new PreferenceSetter(context4, autoStartState, 9);
                        composer2.updateRememberedValue(p8);
                    }
                    RouteBuilder.switchRow(string7, booleanValue4, (Invokable) p8, composer2, 0);
                    RouteBuilder.divider(composer2, 0);
                    String string8 = z3 ? "\u7ed1\u5b9a\u5730\u5740" : "Bind address";
                    // The bind-address heading is plain text padded 14 by 8 and styled with the
                    // body text style from the default scheme; the choices follow beneath it.
                    MiscUtils2.text(string8, Illuminant.padding(IdentityModifier.INSTANCE, 14.0f, 8.0f), 0L, 0L, null, null, 0L, null, 0L, 0, false, 0, 0, ((TextStyles) composer2.consume(ColorSchemeSelector.DEFAULT_SCHEME)).body, composer2, 48, 0, 131068);
                    String string9 = z3 ? "\u5141\u8bb8\u5c40\u57df\u7f51" : "LAN";
                    Pair2 pair = new Pair2("0.0.0.0", string9);
                    String string10 = z3 ? "\u4ec5\u672c\u673a" : "Local only";
                    List<Pair2> map = ArraysKt2.listOf(new Pair2[]{pair, new Pair2("127.0.0.1", string10)});
                    MutableValue mutableValue3 = autoReconnectState;
                    String str3 = (String) mutableValue3.getValue();
                    boolean changed7 = composer2.changed(context4);
                    Object p9 = composer2.rememberedValue();
                    if (changed7 || p9 == it) {
                        // Selecting an address goes through DualPreferenceSetter, which is given
                        // both autoReconnectState and keepaliveState.
                        p9 = new DualPreferenceSetter(context4, mutableValue3, keepaliveState, 2);
                        composer2.updateRememberedValue(p9);
                    }
                    MathUtils.choiceRow(map, str3, (Invokable) p9, composer2, 0);
                    RouteBuilder.divider(composer2, 0);
                    MutableValue mutableValue4 = probeIntervalState;
                    String str4 = (String) mutableValue4.getValue();
                    CornerShape modifier = CornerShapes.rounded(12.0f);
                    ComposerLambda modifier2 = Illuminant.horizontalPadding(FillModifier.INSTANCE, 14.0f);
                    boolean changed8 = composer2.changed(context4);
                    Object p10 = composer2.rememberedValue();
                    if (changed8 || p10 == it) {
                        p10 = new PreferenceSetter(context4, mutableValue4, 10);
                        composer2.updateRememberedValue(p10);
                    }
                    ColorConverter.textField(str4, (Invokable) p10, modifier2, false, null, Comparators.composableLambda(-1900804415, new SettingsLabelLambda(this.settings, 14), composer2), null, null, null, null, null, true, 0, 0, modifier, null, composer2, 1573248, 12582912, 6160312);
                    // Two separate Spacing instances of 8 are passed to the flow row, one for each
                    // spacing parameter.
                    Spacing xVar = new Spacing(8.0f, new Logger3(6));
                    Spacing xVar2 = new Spacing(8.0f, new Logger3(6));
                    // The flow row's content, TokenActions, gets the payload cast to Context
                    // together with the text field's MutableValue.
                    FlowLayouts.row(Illuminant.padding(IdentityModifier.INSTANCE, 14.0f, 8.0f), xVar, xVar2, null, 0, 0, Comparators.composableLambda(-1670093940, new TokenActions(this.settings, this.state, (Context) localObject, mutableValue4, 2), composer2), composer2, 1573302, 56);
                } else {
                    composer2.skipToGroupEnd();
                }
                return unitValue;
            }
        }
    }
}
