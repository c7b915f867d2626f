/*
 * Composable label content chosen by labelIndex: each invoke renders one piece of settings or
 * dialog text. Most cases pick a fixed Chinese or English string from strings.useChinese; others
 * show a LocaleStrings text field or call another renderer. Text cases first ask the composer
 * whether to compose from the changed flags, and otherwise skip the group. Every path returns
 * Unit2.INSTANCE.
 */
package unnamed;

public final class SettingsLabelLambda implements SuspendFunction {
    /**
     * Selects the branch in invoke; any value outside 0 to 19 gets the default Import config
     * label.
     */
    public final int labelIndex;
    /**
     * Supplies the language flag, the text fields used by cases 4, 6, 7 and 15, and the whole
     * object passed to the renderers in cases 12, 13 and 16.
     */
    public final LocaleStrings strings;

    public SettingsLabelLambda(LocaleStrings strings, int labelIndex) {
        this.labelIndex = labelIndex;
        this.strings = strings;
    }

    @Override
    public final Object invoke(Object composerArg, Object changedArg) {
        Composer2 composer;
        int changed;
        Unit2 unit;
        switch (this.labelIndex) {
            case 0:
                composer = (Composer2) composerArg;
                changed = (Integer) changedArg;
                unit = Unit2.INSTANCE;
                // The first argument is the lowest flag bit, and the second is false only when the
                // low two bits equal 2. Example: changed 2 gives 0 and false, and changed 3 gives
                // 1 and true.
                if (composer.shouldCompose(changed & 1, (changed & 3) != 2)) {
                    // Chinese text is used when useChinese is true and English otherwise; the
                    // remaining arguments are the same in every plain text case except case 6.
                    Text.render(strings.useChinese ? "API 端点" : "API endpoint", null, 0L, 0L, null, null, 0L, null, 0L, 0, false, 0, 0, null, composer, 0, 0, 262142);
                } else {
                    composer.skipGroup();
                }

                return unit;
            case 1:
                composer = (Composer2) composerArg;
                changed = (Integer) changedArg;
                unit = Unit2.INSTANCE;
                if (composer.shouldCompose(changed & 1, (changed & 3) != 2)) {
                    Text.render(strings.useChinese ? "模型" : "Model", null, 0L, 0L, null, null, 0L, null, 0L, 0, false, 0, 0, null, composer, 0, 0, 262142);
                } else {
                    composer.skipGroup();
                }

                return unit;
            case 2:
                composer = (Composer2) composerArg;
                changed = (Integer) changedArg;
                unit = Unit2.INSTANCE;
                if (composer.shouldCompose(changed & 1, (changed & 3) != 2)) {
                    Text.render(strings.useChinese ? "搜索模型" : "Search models", null, 0L, 0L, null, null, 0L, null, 0L, 0, false, 0, 0, null, composer, 0, 0, 262142);
                } else {
                    composer.skipGroup();
                }

                return unit;
            case 3:
                composer = (Composer2) composerArg;
                changed = (Integer) changedArg;
                unit = Unit2.INSTANCE;
                if (composer.shouldCompose(changed & 1, (changed & 3) != 2)) {
                    Text.render(strings.useChinese ? "系统提示词" : "System prompt", null, 0L, 0L, null, null, 0L, null, 0L, 0, false, 0, 0, null, composer, 0, 0, 262142);
                } else {
                    composer.skipGroup();
                }

                return unit;
            case 4:
                composer = (Composer2) composerArg;
                changed = (Integer) changedArg;
                unit = Unit2.INSTANCE;
                if (composer.shouldCompose(changed & 1, (changed & 3) != 2)) {
                    // Case 4 shows strings.titleText as given, with no language choice.
                    Text.render(strings.titleText, null, 0L, 0L, null, null, 0L, null, 0L, 0, false, 0, 0, null, composer, 0, 0, 262142);
                } else {
                    composer.skipGroup();
                }

                return unit;
            case 5:
                composer = (Composer2) composerArg;
                changed = (Integer) changedArg;
                unit = Unit2.INSTANCE;
                if (composer.shouldCompose(changed & 1, (changed & 3) != 2)) {
                    Text.render(strings.useChinese ? "访问 token" : "Access token", null, 0L, 0L, null, null, 0L, null, 0L, 0, false, 0, 0, null, composer, 0, 0, 262142);
                } else {
                    composer.skipGroup();
                }

                return unit;
            case 6:
                composer = (Composer2) composerArg;
                changed = (Integer) changedArg;
                unit = Unit2.INSTANCE;
                if (composer.shouldCompose(changed & 1, (changed & 3) != 2)) {
                    // Case 6 alone passes FontStyleKey.EMPHASIZED and trailing integers that
                    // differ from the other text cases.
                    Text.render(this.strings.boldText, null, 0L, 0L, FontStyleKey.EMPHASIZED, null, 0L, null, 0L, 0, false, 0, 0, null, composer, 1572864, 0, 262078);
                } else {
                    composer.skipGroup();
                }

                return unit;
            case 7:
                composer = (Composer2) composerArg;
                changed = (Integer) changedArg;
                unit = Unit2.INSTANCE;
                if (composer.shouldCompose(changed & 1, (changed & 3) != 2)) {
                    // Case 7 shows strings.detailText as given.
                    Text.render(strings.detailText, null, 0L, 0L, null, null, 0L, null, 0L, 0, false, 0, 0, null, composer, 0, 0, 262142);
                } else {
                    composer.skipGroup();
                }

                return unit;
            case 8:
                composer = (Composer2) composerArg;
                changed = (Integer) changedArg;
                unit = Unit2.INSTANCE;
                if (composer.shouldCompose(changed & 1, (changed & 3) != 2)) {
                    Text.render(strings.useChinese ? "AI 分析仍在进行" : "AI analysis is still running", null, 0L, 0L, null, null, 0L, null, 0L, 0, false, 0, 0, null, composer, 0, 0, 262142);
                } else {
                    composer.skipGroup();
                }

                return unit;
            case 9:
                composer = (Composer2) composerArg;
                changed = (Integer) changedArg;
                unit = Unit2.INSTANCE;
                if (composer.shouldCompose(changed & 1, (changed & 3) != 2)) {
                    Text.render(strings.useChinese ? "离开对话页后，可以让分析在后台继续；下次打开分析页时会恢复当前对话。也可以立即终止本次分析。" : "Continue the analysis in the background and restore this conversation next time you open Analyze, or stop this analysis now.", null, 0L, 0L, null, null, 0L, null, 0L, 0, false, 0, 0, null, composer, 0, 0, 262142);
                } else {
                    composer.skipGroup();
                }

                return unit;
            case 10:
                composer = (Composer2) composerArg;
                changed = (Integer) changedArg;
                unit = Unit2.INSTANCE;
                if (composer.shouldCompose(changed & 1, (changed & 3) != 2)) {
                    Text.render(strings.useChinese ? "Bearer token（可选）" : "Bearer token (optional)", null, 0L, 0L, null, null, 0L, null, 0L, 0, false, 0, 0, null, composer, 0, 0, 262142);
                } else {
                    composer.skipGroup();
                }

                return unit;
            case 11:
                composer = (Composer2) composerArg;
                changed = (Integer) changedArg;
                unit = Unit2.INSTANCE;
                if (composer.shouldCompose(changed & 1, (changed & 3) != 2)) {
                    Text.render(strings.useChinese ? "禁用工具列表(逗号分隔)" : "Disabled tools (comma-separated)", null, 0L, 0L, null, null, 0L, null, 0L, 0, false, 0, 0, null, composer, 0, 0, 262142);
                } else {
                    composer.skipGroup();
                }

                return unit;
            case 12:
                composer = (Composer2) composerArg;
                unit = Unit2.INSTANCE;
                // Case 12 skips the flag check and passes strings and the composer to
                // ObjectsEquality.render with ChangedFlags.update(1); cases 13 and 16 do the same
                // with Dialogs and Closeables.
                ObjectsEquality.render(strings, composer, ChangedFlags.update(1));
                return unit;
            case 13:
                composer = (Composer2) composerArg;
                unit = Unit2.INSTANCE;
                Dialogs.render(strings, composer, ChangedFlags.update(1));
                return unit;
            case 14:
                composer = (Composer2) composerArg;
                changed = (Integer) changedArg;
                unit = Unit2.INSTANCE;
                if (composer.shouldCompose(changed & 1, (changed & 3) != 2)) {
                    // Case 14 matches case 5 in English, but its Chinese text capitalizes Token.
                    Text.render(strings.useChinese ? "访问 Token" : "Access token", null, 0L, 0L, null, null, 0L, null, 0L, 0, false, 0, 0, null, composer, 0, 0, 262142);
                } else {
                    composer.skipGroup();
                }

                return unit;
            case 15:
                composer = (Composer2) composerArg;
                changed = (Integer) changedArg;
                unit = Unit2.INSTANCE;
                if (composer.shouldCompose(changed & 1, (changed & 3) != 2)) {
                    // Case 15 shows strings.descriptionText as given.
                    Text.render(strings.descriptionText, null, 0L, 0L, null, null, 0L, null, 0L, 0, false, 0, 0, null, composer, 0, 0, 262142);
                } else {
                    composer.skipGroup();
                }

                return unit;
            case 16:
                composer = (Composer2) composerArg;
                unit = Unit2.INSTANCE;
                Closeables.render(strings, composer, ChangedFlags.update(1));
                return unit;
            case 17:
                composer = (Composer2) composerArg;
                changed = (Integer) changedArg;
                unit = Unit2.INSTANCE;
                if (composer.shouldCompose(changed & 1, (changed & 3) != 2)) {
                    Text.render(strings.useChinese ? "公网主机名或 URL" : "Public hostname or URL", null, 0L, 0L, null, null, 0L, null, 0L, 0, false, 0, 0, null, composer, 0, 0, 262142);
                } else {
                    composer.skipGroup();
                }

                return unit;
            case 18:
                composer = (Composer2) composerArg;
                changed = (Integer) changedArg;
                unit = Unit2.INSTANCE;
                if (composer.shouldCompose(changed & 1, (changed & 3) != 2)) {
                    Text.render(strings.useChinese ? "例如 mcp.example.com；一个隧道有多个域名时填写要展示的地址" : "For example mcp.example.com; choose the address to display when the tunnel has multiple hostnames", null, 0L, 0L, null, null, 0L, null, 0L, 0, false, 0, 0, null, composer, 0, 0, 262142);
                } else {
                    composer.skipGroup();
                }

                return unit;
            case 19:
                composer = (Composer2) composerArg;
                changed = (Integer) changedArg;
                unit = Unit2.INSTANCE;
                if (composer.shouldCompose(changed & 1, (changed & 3) != 2)) {
                    Text.render(strings.useChinese ? "导出配置（token 已脱敏）" : "Export config (token masked)", null, 0L, 0L, null, null, 0L, null, 0L, 0, false, 0, 0, null, composer, 0, 0, 262142);
                } else {
                    composer.skipGroup();
                }

                return unit;
            default:
                composer = (Composer2) composerArg;
                changed = (Integer) changedArg;
                unit = Unit2.INSTANCE;
                if (composer.shouldCompose(changed & 1, (changed & 3) != 2)) {
                    // The default branch also covers index 20 and any negative or larger value.
                    Text.render(strings.useChinese ? "导入配置" : "Import config", null, 0L, 0L, null, null, 0L, null, 0L, 0, false, 0, 0, null, composer, 0, 0, 262142);
                } else {
                    composer.skipGroup();
                }

                return unit;
        }
    }

    // the middle argument is ignored; the last one selects the label
    public SettingsLabelLambda(LocaleStrings strings, int tag, int labelIndex) {
        // Stores the same two fields as the main constructor, so both build identical lambdas for
        // the same strings and label index.
        this.labelIndex = labelIndex;
        this.strings = strings;
    }
}
