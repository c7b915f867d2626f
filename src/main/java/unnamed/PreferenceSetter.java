/*
 * One callback class serves twenty-three numbered cases plus a default, and each instance is fixed
 * to one case when it is built. invoke casts the incoming value to String, Boolean or Integer for
 * that case and copies it into the shared MutableValue so the field shows it. It then writes the
 * value either through a Context4 setter or straight into settings.prefs under a fixed key. The
 * Integer cases instead write a bounded value first and then give the state holder its text. Every
 * call returns UnitValue.INSTANCE.
 */
package unnamed;

import java.util.concurrent.ConcurrentHashMap;

// Change callback for a settings field: stores the new value in the UI state and persists it;
// caseIndex selects which setting is written.
public final class PreferenceSetter implements Invokable
{
    /**
     * Fixed branch selector read on every invoke call, so one object only ever handles one
     * setting.
     */
    public final int caseIndex;
    /**
     * Target of every write. Boolean keys without a dedicated setter are written to its prefs
     * field directly.
     */
    public final Context4 settings;
    /**
     * Holds the value the settings field displays. It is updated on every call, before the
     * persistent write in every case except 17 and 18.
     */
    public final MutableValue stateHolder;

    public PreferenceSetter(Context4 settings, MutableValue stateHolder, int caseIndex)
    {
        this.caseIndex = caseIndex;
        this.settings = settings;
        this.stateHolder = stateHolder;
    }

    /**
     * Dispatches on caseIndex. The cast in the chosen branch must match the value's type, so a
     * Boolean passed to a text case, or a String to a flag case, throws ClassCastException before
     * anything is stored.
     */
    @Override
    public final Object invoke(Object o)
    {
        switch(caseIndex)
        {
            // Text cases pass the String unchanged to both the state holder and the matching
            // Context4 setter. A null String passes the cast as is.
            case 0:
            {
                Context4 settings = this.settings;
                MutableValue stateHolder = this.stateHolder;
                String text = (String) o;
                stateHolder.setValue(text);
                settings.setAddress(text);
                return UnitValue.INSTANCE;
            }
            case 1:
            {
                Context4 settings = this.settings;
                MutableValue stateHolder = this.stateHolder;
                String text = (String) o;
                stateHolder.setValue(text);
                settings.setPassword(text);
                return UnitValue.INSTANCE;
            }
            case 2:
            {
                Context4 settings = this.settings;
                MutableValue stateHolder = this.stateHolder;
                String text = (String) o;
                stateHolder.setValue(text);
                settings.setToken(text);
                return UnitValue.INSTANCE;
            }
            // Flag cases unbox the Boolean before calling setValue, so a null value throws
            // NullPointerException before the state holder is touched. The state holder receives
            // the boxed Boolean itself.
            case 3:
            {
                Context4 settings = this.settings;
                MutableValue stateHolder = this.stateHolder;
                Boolean flag = (Boolean) o;
                boolean booleanValue = flag;
                stateHolder.setValue(flag);
                // No Context4 setter is used here. The key is written through
                // JsonResponses.putBoolean on settings.prefs, as in cases 4 to 7, case 19 and the
                // default.
                JsonResponses.putBoolean(settings.prefs, "autoSnapshotBeforeEdit", booleanValue);
                return UnitValue.INSTANCE;
            }
            case 4:
            {
                Context4 settings = this.settings;
                MutableValue stateHolder = this.stateHolder;
                Boolean flag = (Boolean) o;
                boolean booleanValue = flag;
                stateHolder.setValue(flag);
                JsonResponses.putBoolean(settings.prefs, "auditLogEnabled", booleanValue);
                return UnitValue.INSTANCE;
            }
            case 5:
            {
                Context4 settings = this.settings;
                MutableValue stateHolder = this.stateHolder;
                Boolean flag = (Boolean) o;
                boolean booleanValue = flag;
                stateHolder.setValue(flag);
                JsonResponses.putBoolean(settings.prefs, "auditPersist", booleanValue);
                return UnitValue.INSTANCE;
            }
            case 6:
            {
                Context4 settings = this.settings;
                MutableValue stateHolder = this.stateHolder;
                Boolean flag = (Boolean) o;
                boolean booleanValue = flag;
                stateHolder.setValue(flag);
                JsonResponses.putBoolean(settings.prefs, "collectToolStats", booleanValue);
                return UnitValue.INSTANCE;
            }
            case 7:
            {
                Context4 settings = this.settings;
                MutableValue stateHolder = this.stateHolder;
                Boolean flag = (Boolean) o;
                boolean booleanValue = flag;
                stateHolder.setValue(flag);
                JsonResponses.putBoolean(settings.prefs, "toolStatsPersist", booleanValue);
                ConcurrentHashMap counts = ToolStats.counts;
                // Besides the preference, this case writes the static ToolStats.persist field,
                // which is shared by the whole process rather than held per settings instance.
                ToolStats.persist = booleanValue;
                return UnitValue.INSTANCE;
            }
            case 8:
            {
                Context4 settings = this.settings;
                MutableValue stateHolder = this.stateHolder;
                Boolean flag = (Boolean) o;
                boolean booleanValue = flag;
                stateHolder.setValue(flag);
                settings.setVerbose(booleanValue);
                return UnitValue.INSTANCE;
            }
            case 9:
            {
                Context4 settings = this.settings;
                MutableValue stateHolder = this.stateHolder;
                Boolean flag = (Boolean) o;
                boolean booleanValue = flag;
                stateHolder.setValue(flag);
                settings.setDebug(booleanValue);
                return UnitValue.INSTANCE;
            }
            case 10:
            {
                Context4 settings = this.settings;
                MutableValue stateHolder = this.stateHolder;
                String text = (String) o;
                stateHolder.setValue(text);
                settings.setHostname(text);
                return UnitValue.INSTANCE;
            }
            case 11:
            {
                Context4 settings = this.settings;
                MutableValue stateHolder = this.stateHolder;
                String text = (String) o;
                stateHolder.setValue(text);
                settings.setUsername(text);
                return UnitValue.INSTANCE;
            }
            case 12:
            {
                Context4 settings = this.settings;
                MutableValue stateHolder = this.stateHolder;
                String text = (String) o;
                stateHolder.setValue(text);
                settings.setRegion(text);
                return UnitValue.INSTANCE;
            }
            case 13:
            {
                Context4 settings = this.settings;
                MutableValue stateHolder = this.stateHolder;
                String text = (String) o;
                stateHolder.setValue(text);
                settings.setDomain(text);
                return UnitValue.INSTANCE;
            }
            case 14:
            {
                Context4 settings = this.settings;
                MutableValue stateHolder = this.stateHolder;
                Boolean flag = (Boolean) o;
                boolean booleanValue = flag;
                stateHolder.setValue(flag);
                settings.setSecure(booleanValue);
                return UnitValue.INSTANCE;
            }
            case 15:
            {
                Context4 settings = this.settings;
                MutableValue stateHolder = this.stateHolder;
                Boolean flag = (Boolean) o;
                boolean booleanValue = flag;
                stateHolder.setValue(flag);
                settings.setFollowRedirects(booleanValue);
                return UnitValue.INSTANCE;
            }
            case 16:
            {
                Context4 settings = this.settings;
                MutableValue stateHolder = this.stateHolder;
                Boolean flag = (Boolean) o;
                boolean booleanValue = flag;
                stateHolder.setValue(flag);
                settings.setCompression(booleanValue);
                return UnitValue.INSTANCE;
            }
            // The incoming Integer and the bounds 5 and 300 go to FloatUtil.clamp, and the result
            // is written first. The state holder then gets the text of getTimeoutSeconds, read
            // back after the write rather than taken from the raw input. The setter call must stay
            // ahead of this read.
            case 17:
            {
                Context4 settings = this.settings;
                MutableValue stateHolder = this.stateHolder;
                settings.setTimeoutSeconds(FloatUtil.clamp((Integer) o, 5, 300));
                stateHolder.setValue(String.valueOf(settings.getTimeoutSeconds()));
                return UnitValue.INSTANCE;
            }
            case 18:
            {
                Context4 settings = this.settings;
                MutableValue stateHolder = this.stateHolder;
                // Same write-then-read-back sequence as case 17, with bounds 1 and 60 for the
                // retry count.
                settings.setRetryCount(FloatUtil.clamp((Integer) o, 1, 60));
                stateHolder.setValue(String.valueOf(settings.getRetryCount()));
                return UnitValue.INSTANCE;
            }
            case 19:
            {
                Context4 settings = this.settings;
                MutableValue stateHolder = this.stateHolder;
                Boolean flag = (Boolean) o;
                boolean booleanValue = flag;
                stateHolder.setValue(flag);
                JsonResponses.putBoolean(settings.prefs, "tunnelHistoryEnabled", booleanValue);
                return UnitValue.INSTANCE;
            }
            case 20:
            {
                Context4 settings = this.settings;
                MutableValue stateHolder = this.stateHolder;
                String text = (String) o;
                stateHolder.setValue(text);
                settings.setPath(text);
                return UnitValue.INSTANCE;
            }
            case 21:
            {
                Context4 settings = this.settings;
                MutableValue stateHolder = this.stateHolder;
                String text = (String) o;
                stateHolder.setValue(text);
                settings.setScheme(text);
                return UnitValue.INSTANCE;
            }
            case 22:
            {
                // The state holder keeps the text exactly as received, while the stored preference
                // is the StringUtils.trim result of it, so the two can differ.
                Context4 settings = this.settings;
                MutableValue stateHolder = this.stateHolder;
                String text = (String) o;
                stateHolder.setValue(text);
                String normalized = StringUtils.trim(text).toString();
                // Written through prefs.edit() and apply() directly, not through a Context4 setter
                // or JsonResponses.
                settings.prefs.edit().putString("tunnelNamedPublicUrl", normalized).apply();
                return UnitValue.INSTANCE;
            }
            // Catches every caseIndex not listed above, negative or greater than 22, and treats
            // the value as the autoCheckUpdates flag, so an unexpected index writes that key.
            default:
            {
                Context4 settings = this.settings;
                MutableValue stateHolder = this.stateHolder;
                Boolean flag = (Boolean) o;
                boolean booleanValue = flag;
                stateHolder.setValue(flag);
                JsonResponses.putBoolean(settings.prefs, "autoCheckUpdates", booleanValue);
                return UnitValue.INSTANCE;
            }
        }
    }
}
