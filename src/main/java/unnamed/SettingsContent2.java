/*
 * Renders one of three Compose settings sections chosen by variant, with labels in Chinese or
 * English depending on theme.chinese. Each branch first asks the composer whether to execute and
 * otherwise skips to the group end. Event handlers are kept with rememberedValue and rebuilt when
 * their inputs change or when the slot holds the EMPTY sentinel. The three model fields are
 * untyped and cast per variant, so the constructor used must match the variant that render
 * dispatches to.
 */
package unnamed;

import android.content.Context;

import java.util.List;

/**
 * Compose content for three settings sections, picked by {@code variant}:
 * the tunnel mode with its two text fields (0), the value hint, iteration and
 * history limits (1), and the reachable addresses plus the public tunnel URL (2).
 */
public final class SettingsContent2 implements ComposeAction {

    public final int variant;
    public final LocaleStrings theme;
    public final Context4 callbacks;
    /**
     * These three fields change meaning by variant: MutableValue states for 0 and 1, and the
     * address list, tunnel URL and Android Context for 2. A mismatched type fails the casts at
     * render time.
     */
    public final Object modelPref;
    public final Object modelName;
    public final Object modelUrl;

    /**
     * Fixes variant at 2 and stores the list, URL and Context in the model fields that
     * renderVariant2 casts back.
     */
    public SettingsContent2(List addresses, String tunnelUrl, LocaleStrings theme, Context context, Context4 callbacks) {
        this.variant = 2;
        this.modelPref = addresses;
        this.modelName = tunnelUrl;
        this.theme = theme;
        this.modelUrl = context;
        this.callbacks = callbacks;
    }

    @Override
    public final Object render(Object scope, Object composer, Object changed) {
        // Any variant other than 0 or 1 goes to the address section, so e.g. 7 behaves like 2, and
        // that branch casts modelPref to List.
        switch (this.variant) {
            case 0:
                return this.renderVariant0((RenderScope) scope, (Composer2) composer, (Integer) changed);
            case 1:
                return this.renderVariant1((RenderScope) scope, (Composer2) composer, (Integer) changed);
            default:
                return this.renderVariant2((RenderScope) scope, (Composer2) composer, (Integer) changed);
        }
    }

    private Object renderVariant0(RenderScope scope, Composer2 composer, Integer changed) {
        // The mode, first-field and second-field states come from modelPref, modelName and
        // modelUrl, in that order.
        MutableValue modeState = (MutableValue) this.modelPref;
        MutableValue firstField = (MutableValue) this.modelName;
        MutableValue secondField = (MutableValue) this.modelUrl;
        ObjectFactory empty = Sentinels.EMPTY;
        int flags = changed;

        // shouldExecute gets bit 0 of changed and whether bits 0 and 4 together differ from bit 4
        // alone; e.g. changed 16 gives (0, false), 17 gives (1, true) and 0 gives (0, true).
        if (composer.shouldExecute(1 & flags, (flags & 0x11) != 16)) {
            boolean chinese = this.theme.chinese;
            String offLabel = chinese ? "关闭" : "Off";
            r34 off = new r34("off", offLabel);
            String quickLabel = chinese ? "临时隧道" : "Quick";
            r34 quick = new r34("quick", quickLabel);
            String namedLabel = chinese ? "永久隧道" : "Named";
            // Each option pairs a fixed key, which the state is compared against, with a localized
            // label.
            List options = Keychain.listOf(new r34[]{off, quick, new r34("named", namedLabel)});
            String mode = (String) modeState.getValue();
            boolean callbacksChanged = composer.changed(this.callbacks);
            // The slot's stored setter is reused unless callbacks changed or the slot still holds
            // EMPTY; in that case a new one is built and stored. Remembered slots are read in call
            // order, so these calls must keep their order.
            Object modeSetter = composer.rememberedValue();
            if (callbacksChanged || modeSetter == empty) {
                modeSetter = new PreferenceSetter(this.callbacks, modeState, 20);
                composer.updateRememberedValue(modeSetter);
            }

            SettingsFields.segmentedButtons(options, mode, (Invokable) modeSetter, composer, 0);
            // The state is read again after segmentedButtons instead of reusing mode. The text
            // fields appear only for "named", and each outcome opens and closes its own
            // replaceable group.
            if (ObjectsEquality.areEqual((String) modeState.getValue(), "named")) {
                composer.startReplaceableGroup(-1964952964);
                String firstValue = (String) firstField.getValue();
                RoundedShape firstShape = ShapeFactory.rounded(12.0F);
                LocalKey colorsKey = ThemeLocals.colors;
                long firstAccent = ((ThemeColors) composer.consume(colorsKey)).accent;
                // outlinedColors gets transparent, the border at 0.35 alpha, the accent, and the
                // secondary text at 0.35 alpha, all read from ThemeColors through the colors key.
                long firstFaded = ColorMath.withAlpha(((ThemeColors) composer.consume(colorsKey)).secondaryText, 0.35F);
                long transparent = ColorMath.TRANSPARENT;
                FieldColors firstColors = FieldStyles.outlinedColors(transparent,
                        ColorMath.withAlpha(((ThemeColors) composer.consume(colorsKey)).border, 0.35F), firstAccent, firstFaded,
                        composer);
                ModifierChain base = Modifiers.base;
                PaddingSpec firstPadding = PaddingModifiers.horizontal(base, 14.0F);
                boolean firstChanged = composer.changed(this.callbacks);
                Object firstSetter = composer.rememberedValue();
                if (firstChanged || firstSetter == empty) {
                    // The PreferenceSetters differ only in state and code: 20 for the mode, 21 for
                    // the first field and 22 for the second.
                    firstSetter = new PreferenceSetter(this.callbacks, firstField, 21);
                    composer.updateRememberedValue(firstSetter);
                }

                TextInputs.outlinedField(firstValue, (Invokable) firstSetter, firstPadding, false, null,
                        ComposeHelpers.composableLambda(-1254445741, new LocalizedLabel(this.theme, 11), composer), null, null,
                        null, null, null, true, 0, 0, firstShape, firstColors, composer, 1573248, 12582912, 1966008);
                String secondValue = (String) secondField.getValue();
                RoundedShape secondShape = ShapeFactory.rounded(12.0F);
                long secondAccent = ((ThemeColors) composer.consume(colorsKey)).accent;
                long secondFaded = ColorMath.withAlpha(((ThemeColors) composer.consume(colorsKey)).secondaryText, 0.35F);
                FieldColors secondColors = FieldStyles.outlinedColors(transparent,
                        ColorMath.withAlpha(((ThemeColors) composer.consume(colorsKey)).border, 0.35F), secondAccent, secondFaded,
                        composer);
                PaddingSpec secondPadding = PaddingModifiers.symmetric(base, 14.0F, 4.0F);
                boolean secondChanged = composer.changed(this.callbacks);
                Object secondSetter = composer.rememberedValue();
                if (secondChanged || secondSetter == empty) {
                    secondSetter = new PreferenceSetter(this.callbacks, secondField, 22);
                    composer.updateRememberedValue(secondSetter);
                }

                // Unlike the first field, this one passes a second composable lambda,
                // LocalizedText 18, and uses symmetric padding of 14 and 4 instead of horizontal
                // padding of 14.
                TextInputs.outlinedField(secondValue, (Invokable) secondSetter, secondPadding, false, null,
                        ComposeHelpers.composableLambda(-550192118, new LocalizedText(this.theme, 17), composer), null,
                        ComposeHelpers.composableLambda(2134762071, new LocalizedText(this.theme, 18), composer), null, null,
                        null, true, 0, 0, secondShape, secondColors, composer, 1573248, 12583296, 1961912);
                composer.endReplaceableGroup(false);
            } else {
                composer.startReplaceableGroup(-1963007900);
                composer.endReplaceableGroup(false);
            }
        } else {
            // skipToGroupEnd moves past this group without running its body again.
            composer.skipToGroupEnd();
        }

        return UnitValue.INSTANCE;
    }

    private Object renderVariant1(RenderScope scope, Composer2 composer, Integer changed) {
        MutableValue firstState = (MutableValue) this.modelPref;
        MutableValue secondState = (MutableValue) this.modelName;
        MutableValue thirdState = (MutableValue) this.modelUrl;
        ObjectFactory empty = Sentinels.EMPTY;
        int flags = changed;

        if (composer.shouldExecute(1 & flags, (flags & 0x11) != 16)) {
            String firstValue = (String) firstState.getValue();
            boolean chinese = this.theme.chinese;
            String hint = chinese
                    ? "0.0 更稳定，数值越高输出越发散；常用范围 0.0–1.0。"
                    : "0.0 is deterministic; higher values are more varied. Typical range: 0.0–1.0.";
            // Input updaters capture only their state, so they are built just once, when the slot
            // is EMPTY; the setters also depend on callbacks and are rebuilt whenever it changes.
            Object firstUpdater = composer.rememberedValue();
            if (firstUpdater == empty) {
                firstUpdater = new ValueLambda(firstState, 3);
                composer.updateRememberedValue(firstUpdater);
            }

            Invokable onFirstInput = (Invokable) firstUpdater;
            boolean firstChanged = composer.changed(this.callbacks);
            Object firstSetter = composer.rememberedValue();
            if (firstChanged || firstSetter == empty) {
                // AiSettingsSetter codes 7, 8 and 0 go with the first, second and third states;
                // the matching ValueLambda codes are 3, 4 and 0.
                firstSetter = new AiSettingsSetter(this.callbacks, firstState, 7);
                composer.updateRememberedValue(firstSetter);
            }

            // The first field takes a hint through textField instead of a label, while the other
            // two use numberField with a label and a unit suffix.
            SettingsFields.textField(firstValue, hint, onFirstInput, (Invokable) firstSetter, composer, 24966);
            CommonHelpers.divider(composer, 0);
            String iterationsLabel = chinese ? "最大迭代" : "Max iterations";
            String secondValue = (String) secondState.getValue();
            Object secondUpdater = composer.rememberedValue();
            if (secondUpdater == empty) {
                secondUpdater = new ValueLambda(secondState, 4);
                composer.updateRememberedValue(secondUpdater);
            }

            Invokable onSecondInput = (Invokable) secondUpdater;
            boolean secondChanged = composer.changed(this.callbacks);
            Object secondSetter = composer.rememberedValue();
            if (secondChanged || secondSetter == empty) {
                secondSetter = new AiSettingsSetter(this.callbacks, secondState, 8);
                composer.updateRememberedValue(secondSetter);
            }

            // The unit suffix is chosen with the same chinese flag as the label.
            SettingsFields.numberField(iterationsLabel, secondValue, onSecondInput, (Invokable) secondSetter,
                    chinese ? "轮" : "runs", composer, 384);
            CommonHelpers.divider(composer, 0);
            String historyLabel = chinese ? "历史压缩阈值" : "History soft limit";
            String thirdValue = (String) thirdState.getValue();
            Object thirdUpdater = composer.rememberedValue();
            if (thirdUpdater == empty) {
                thirdUpdater = new ValueLambda(thirdState, 0);
                composer.updateRememberedValue(thirdUpdater);
            }

            Invokable onThirdInput = (Invokable) thirdUpdater;
            boolean thirdChanged = composer.changed(this.callbacks);
            Object thirdSetter = composer.rememberedValue();
            if (thirdChanged || thirdSetter == empty) {
                thirdSetter = new AiSettingsSetter(this.callbacks, thirdState, 0);
                composer.updateRememberedValue(thirdSetter);
            }

            SettingsFields.numberField(historyLabel, thirdValue, onThirdInput, (Invokable) thirdSetter,
                    chinese ? "条消息" : "msgs", composer, 384);
        } else {
            composer.skipToGroupEnd();
        }

        return UnitValue.INSTANCE;
    }

    private Object renderVariant2(RenderScope scope, Composer2 composer, Integer changed) {
        Iterable addresses = (List) this.modelPref;
        String tunnelUrl = (String) this.modelName;
        boolean chinese = this.theme.chinese;
        Context context = (Context) this.modelUrl;
        ObjectFactory empty = Sentinels.EMPTY;
        int flags = changed;

        // Uses the same execute test as the other variants; e.g. changed 16 skips the whole
        // address list.
        if (composer.shouldExecute(flags & 1, (flags & 0x11) != 16)) {
            composer.startReplaceableGroup(789733386);
            // index numbers the rows. A negative value can only come from int overflow after
            // Integer.MAX_VALUE rows, which throwIndexOverflow reports, and the throw null ends
            // that path if the helper returns.
            int index = 0;
            for (Object item : addresses) {
                int nextIndex = index + 1;
                if (index < 0) {
                    Keychain.throwIndexOverflow();
                    throw null;
                }

                NetworkAddress address = (NetworkAddress) item;
                // Every row after the first is preceded by a divider, while the first row opens a
                // separate empty group; e.g. three addresses give two dividers.
                if (index > 0) {
                    composer.startReplaceableGroup(1948496071);
                    CommonHelpers.divider(composer, 0);
                } else {
                    composer.startReplaceableGroup(273849513);
                }

                composer.endReplaceableGroup(false);
                r34 labels;
                // In Chinese mode, scope and description are shown as stored. In English, the
                // known Chinese texts are swapped for English ones and any other text passes
                // through unchanged.
                if (chinese) {
                    labels = new r34(address.scope, address.description);
                } else {
                    String scopeText = address.scope;
                    String description = address.description;
                    // The hash check only narrows the choice and equals must also hold, so an
                    // unlisted scope keeps its own text.
                    int scopeHash = scopeText.hashCode();
                    String scopeLabel;
                    if (scopeHash != -1530046743) {
                        if (scopeHash != 812954271) {
                            if (scopeHash == 1037220130 && scopeText.equals("局域网地址")) {
                                scopeLabel = "LAN address";
                            } else {
                                scopeLabel = address.scope;
                            }
                        } else if (scopeText.equals("本机回环")) {
                            scopeLabel = "Loopback";
                        } else {
                            scopeLabel = address.scope;
                        }
                    } else if (scopeText.equals("IPv6 地址")) {
                        scopeLabel = "IPv6 address";
                    } else {
                        scopeLabel = address.scope;
                    }

                    // The same hash-then-equals rule applies here; a description that matches none
                    // of the three texts stays as stored.
                    int descriptionHash = description.hashCode();
                    if (descriptionHash != -2119119865) {
                        if (descriptionHash != 475162575) {
                            if (descriptionHash == 2136023989 && description.equals("地址看起来可公网路由，仍取决于运营商/防火墙/客户端网络")) {
                                description = "Looks publicly routable, still depends on carrier, firewall, and client network";
                            }
                        } else if (description.equals("仅本机/ADB 端口转发可用")) {
                            description = "Only local device or ADB port forwarding";
                        }
                    } else if (description.equals("通常仅同一局域网可访问")) {
                        description = "Usually reachable only from the same LAN";
                    }

                    labels = new r34(scopeLabel, description);
                }

                // When isEnabled is true, the URL is built by JsonResponses.concat from the
                // address, "?token=" and the token; otherwise the bare address is used.
                boolean tokenEnabled = this.callbacks.isEnabled();
                String url = address.address;
                if (tokenEnabled) {
                    url = JsonResponses.concat(url, "?token=", this.callbacks.getToken());
                }

                String title = (String) labels.u;
                IconVector icon = Keychain.emptyIcon();
                String copyLabel = chinese ? "复制" : "Copy";
                // Bitwise | runs every changed call even after an earlier one reports a change, so
                // each input is checked on every composition.
                boolean inputsChanged = composer.changed(context) | composer.changed(url) | composer.changed(this.theme);
                Object onCopy = composer.rememberedValue();
                if (inputsChanged || onCopy == empty) {
                    // The copy handler is built from url including any token, the same string the
                    // row displays.
                    onCopy = new CopyClickLambda(context, url, this.theme, 0);
                    composer.updateRememberedValue(onCopy);
                }

                CommonHelpers.copyableRow(title, url, icon, copyLabel, (Supplier2) onCopy, composer, 0, 8);
                index = nextIndex;
            }

            composer.endReplaceableGroup(false);
            // The tunnel row appears only for a non-null tunnelUrl. It displays tunnelUrl plus
            // "/mcp", while its copy handler is built from tunnelUrl itself with code 1.
            if (tunnelUrl != null) {
                composer.startReplaceableGroup(-1287620951);
                CommonHelpers.divider(composer, 0);
                String tunnelTitle = chinese ? "公网隧道" : "Public tunnel";
                String endpoint = tunnelUrl.concat("/mcp");
                IconVector tunnelIcon = ComposeHelpers.defaultIcon();
                String tunnelCopyLabel = chinese ? "复制" : "Copy";
                boolean tunnelInputsChanged = composer.changed(context) | composer.changed(tunnelUrl) | composer.changed(this.theme);
                Object onTunnelCopy = composer.rememberedValue();
                if (tunnelInputsChanged || onTunnelCopy == empty) {
                    onTunnelCopy = new CopyClickLambda(context, tunnelUrl, this.theme, 1);
                    composer.updateRememberedValue(onTunnelCopy);
                }

                CommonHelpers.copyableRow(tunnelTitle, endpoint, tunnelIcon, tunnelCopyLabel, (Supplier2) onTunnelCopy,
                        composer, 0, 8);
                composer.endReplaceableGroup(false);
            } else {
                composer.startReplaceableGroup(-1287386467);
                composer.endReplaceableGroup(false);
            }
        } else {
            composer.skipToGroupEnd();
        }

        return UnitValue.INSTANCE;
    }

    /**
     * Used for variants 0 and 1, storing the three states in modelPref, modelName and modelUrl;
     * passing 2 would make renderVariant2 cast these states to List, String and Context.
     */
    public SettingsContent2(LocaleStrings theme, Context4 callbacks, MutableValue firstState, MutableValue secondState,
            MutableValue thirdState, int variant) {
        this.variant = variant;
        this.theme = theme;
        this.callbacks = callbacks;
        this.modelPref = firstState;
        this.modelName = secondState;
        this.modelUrl = thirdState;
    }
}
