/*
 * Turns one settings edit into two effects: it updates the screen-facing MutableValue and persists
 * the value through the Context4 preferences. The id, fixed at construction, picks the setting, so
 * one instance serves exactly one field. Most branches hand off to a named setter on prefs. A few
 * write SharedPreferences keys directly, and some of those clamp, trim, sanitize or fall back to a
 * default first. invoke always returns UnitValue.INSTANCE, so callers can only observe the result
 * through state and preferences.
 */
package unnamed;

import java.util.List;

// Setting callbacks selected by id: each one updates the state and stores the value in the preferences.
public final class AiSettingsSetter implements Invokable {
    /**
     * Picks the branch in invoke; ids 0 to 28 each have a case, and every other id, negative ones
     * included, falls to the default branch.
     */
    public final int id;
    public final Context4 prefs;
    public final MutableValue state;

    public AiSettingsSetter(Context4 prefs, MutableValue state, int id) {
        this.id = id;
        this.prefs = prefs;
        this.state = state;
    }

    @Override
    public final Object invoke(Object value) {
        Object _UNIT = UnitValue.INSTANCE;
        MutableValue state = this.state;
        Context4 prefs = this.prefs;
        switch (id) {
            case 0:
                // The state is read back from preferences instead of copied from the input, so it
                // shows what was actually stored; 24 is the fallback when the key is absent.
                JsonResponses.putIntInRange((Integer) value, 8, 120, prefs.preferences.edit(), "aiHistorySoftLimit");
                state.setValue((Object) String.valueOf(prefs.preferences.getInt("aiHistorySoftLimit", 24)));
                return _UNIT;
            case 1:
                String value2 = (String) value;
                // Serves as a null check: a null string throws NullPointerException here, before
                // state or preferences change. The same pattern repeats in every String and List
                // branch.
                value2.getClass();
                state.setValue((Object) value2);
                prefs.setBaseUrl(value2);
                return _UNIT;
            case 2:
                String value3 = (String) value;
                value3.getClass();
                state.setValue((Object) value3);
                // State keeps the raw text the user typed, while the stored key gets the sanitized
                // form, so the two can differ.
                prefs.preferences.edit().putString("aiApiKey", AppHelpers.sanitizeHeaderValue(value3)).apply();
                return _UNIT;
            case 3:
                String value4 = (String) value;
                value4.getClass();
                state.setValue((Object) value4);
                // Only the trimmed model name is stored; for example "  m1 " is shown as typed but
                // saved as "m1".
                prefs.preferences.edit().putString("aiModel", StringUtils.trim(value4).toString()).apply();
                return _UNIT;
            case 4:
                String value5 = (String) value;
                value5.getClass();
                state.setValue((Object) value5);
                // A blank input stores the built-in default prompt instead, yet state still holds
                // the blank text, so the field stays empty on screen.
                prefs.preferences.edit().putString("aiSystemPrompt", StringUtils.isBlank(value5) ? "You are SOMCP Deep Reverse Agent for Android native .so analysis.\nAlways call MCP tools to gather evidence before concluding. Prefer this workflow:\n1) so_open (or reuse workspace if already open)\n2) analyze_functions / analyze_cfg / analyze_xrefs / analyze_crypto as needed\n3) analysis_report for structured findings\n4) targeted disasm/hex/string/search only when necessary\n\nRules:\n- Never invent symbols, addresses, or conclusions without tool evidence.\n- Prefer real symbol names; if stripped, locate by address (fcn.xxxx / so_function:...@0x...).\n- Keep intermediate tool results concise; final answer must be a structured reverse-engineering report with sections:\n  Overview, Security, Key Functions, Crypto/Network, Attack Surface, Feasibility, Next Steps.\n- Use Chinese if the user message is Chinese, otherwise English.\n- If a tool fails, explain the failure and continue with alternative tools when possible." : value5).apply();
                return _UNIT;
            case 5:
                List value6 = (List) value;
                value6.getClass();
                state.setValue((Object) value6);
                // Headers and body are serialized with different flags (false here, true below). A
                // blank serialization result is stored as "{}" so the key never holds empty text.
                String headersJson = MiscUtils2.serialize(value6, false);
                prefs.getClass();
                prefs.preferences.edit().putString("aiCustomHeadersJson", !StringUtils.isBlank(headersJson) ? headersJson : "{}").apply();
                return _UNIT;
            case 6:
                List value7 = (List) value;
                value7.getClass();
                state.setValue((Object) value7);
                String bodyJson = MiscUtils2.serialize(value7, true);
                prefs.getClass();
                prefs.preferences.edit().putString("aiCustomBodyJson", !StringUtils.isBlank(bodyJson) ? bodyJson : "{}").apply();
                return _UNIT;
            case 7:
                // Clamps temperature to 0 to 2; an input of 2.5 is stored as 2.0 and shown as
                // "2.0". Unlike the String branches, state is set after the write.
                float value8 = UtilsKt.coerceInFloat((Float) value, 0.0f, 2.0f);
                prefs.preferences.edit().putFloat("aiTemperature", UtilsKt.coerceInFloat(value8, 0.0f, 2.0f)).apply();
                state.setValue((Object) String.valueOf(value8));
                return _UNIT;
            case 8:
                // Follows the same pattern as id 0, with a range of 4 to 80 and a read-back
                // fallback of 28.
                JsonResponses.putIntInRange((Integer) value, 4, 80, prefs.preferences.edit(), "aiMaxIterations");
                state.setValue((Object) String.valueOf(prefs.preferences.getInt("aiMaxIterations", 28)));
                return _UNIT;
            case 9:
                String value10 = (String) value;
                value10.getClass();
                state.setValue((Object) value10);
                prefs.setWorkspacePath(value10);
                return _UNIT;
            case 10:
                // Unboxing a null Boolean throws NullPointerException before state changes; the
                // same holds for every Boolean branch.
                boolean value11 = ((Boolean) value).booleanValue();
                state.setValue((Object) Boolean.valueOf(value11));
                prefs.setKeepWorkspace(value11);
                return _UNIT;
            case 11:
                boolean value12 = ((Boolean) value).booleanValue();
                state.setValue((Object) Boolean.valueOf(value12));
                prefs.setAgentStreamEnabled(value12);
                return _UNIT;
            case 12:
                String value13 = (String) value;
                value13.getClass();
                state.setValue((Object) value13);
                prefs.setAgentName(value13);
                return _UNIT;
            case 13:
                boolean value14 = ((Boolean) value).booleanValue();
                state.setValue((Object) Boolean.valueOf(value14));
                // This branch and id 14 write their key through JsonResponses.putBoolean rather
                // than a prefs setter.
                JsonResponses.putBoolean(prefs.preferences, "writePatchReport", value14);
                return _UNIT;
            case 14:
                boolean value15 = ((Boolean) value).booleanValue();
                state.setValue((Object) Boolean.valueOf(value15));
                JsonResponses.putBoolean(prefs.preferences, "buildCopyToWorkDir", value15);
                return _UNIT;
            case 15:
                boolean value16 = ((Boolean) value).booleanValue();
                state.setValue((Object) Boolean.valueOf(value16));
                prefs.setAgentAutoApprove(value16);
                return _UNIT;
            case 16:
                String value17 = (String) value;
                value17.getClass();
                state.setValue((Object) value17);
                prefs.setAgentProvider(value17);
                return _UNIT;
            case 17:
                String value18 = (String) value;
                value18.getClass();
                state.setValue((Object) value18);
                prefs.setAgentEndpointPath(value18);
                return _UNIT;
            case 18:
                boolean value19 = ((Boolean) value).booleanValue();
                state.setValue((Object) Boolean.valueOf(value19));
                prefs.setAgentDryRun(value19);
                return _UNIT;
            case 19:
                boolean value20 = ((Boolean) value).booleanValue();
                state.setValue((Object) Boolean.valueOf(value20));
                prefs.setAgentShowThinking(value20);
                return _UNIT;
            case 20:
                String value21 = (String) value;
                value21.getClass();
                state.setValue((Object) value21);
                prefs.setAgentCustomTemplate(value21);
                return _UNIT;
            case 21:
                boolean value22 = ((Boolean) value).booleanValue();
                state.setValue((Object) Boolean.valueOf(value22));
                prefs.setAgentAutoRetry(value22);
                return _UNIT;
            case 22:
                String value23 = (String) value;
                value23.getClass();
                state.setValue((Object) value23);
                prefs.setAgentSystemFallback(value23);
                return _UNIT;
            case 23:
                String value24 = (String) value;
                value24.getClass();
                state.setValue((Object) value24);
                prefs.setAgentLanguage(value24);
                return _UNIT;
            case 24:
                String value25 = (String) value;
                value25.getClass();
                state.setValue((Object) value25);
                prefs.setAgentApiVersion(value25);
                return _UNIT;
            case 25:
                boolean value26 = ((Boolean) value).booleanValue();
                state.setValue((Object) Boolean.valueOf(value26));
                prefs.setAgentCacheEnabled(value26);
                return _UNIT;
            case 26:
                String value27 = (String) value;
                value27.getClass();
                state.setValue((Object) value27);
                prefs.setAgentTimeoutText(value27);
                return _UNIT;
            case 27:
                String value28 = (String) value;
                value28.getClass();
                state.setValue((Object) value28);
                prefs.setAgentOrganization(value28);
                return _UNIT;
            case 28:
                boolean value29 = ((Boolean) value).booleanValue();
                state.setValue((Object) Boolean.valueOf(value29));
                prefs.setAgentOptionEnabled(value29);
                return _UNIT;
            // Handles id 29 and any id without its own case.
            default:
                boolean value30 = ((Boolean) value).booleanValue();
                state.setValue((Object) Boolean.valueOf(value30));
                prefs.setAgentStrictMode(value30);
                return _UNIT;
        }
    }
}
