/*
 * Composable lambda with two bodies, and the constructor chosen fixes which one runs. Mode 0 draws
 * a keep-alive status list: five rows marked granted or not, a note on boot autostart, and a node
 * holding two settings actions. Mode 1 draws Refresh and Reset buttons. Both bodies share the same
 * context, localized strings and two observable flags. Each click action is remembered in the
 * composer's slots and rebuilt only when the inputs it depends on change.
 */
package unnamed;

import android.content.Context;
import android.os.Build;
import android.os.PowerManager;
import android.provider.Settings;

import java.util.Iterator;

public final class KeepAliveScreen implements ComposeAction {
    /**
     * Selects the body that invoke draws. The context-first constructor sets 0 and the
     * strings-first constructor sets 1. Any value other than 0 falls to the button branch.
     */
    public final int mode;
    public final LocaleStrings strings;
    /**
     * Observable boolean behind the WakeLock row, also handed to the Refresh and Reset actions.
     */
    public final MutableValue wakeLockEnabled;

    /**
     * Strings-first overload. It sets mode 1, so invoke draws the Refresh and Reset buttons.
     */
    public KeepAliveScreen(LocaleStrings strings, MutableValue wakeLockEnabled, Context context, MutableValue bootAutostartEnabled) {
        mode = 1;
        this.strings = strings;
        this.wakeLockEnabled = wakeLockEnabled;
        this.context = context;
        this.bootAutostartEnabled = bootAutostartEnabled;
    }

    public final Context context;

    /**
     * Observable boolean shown as the boot autostart row and passed to both button actions.
     */
    public final MutableValue bootAutostartEnabled;

    @Override 
    public final Object invoke(Object obj, Object obj2, Object obj3) {
        Unit2 unit = Unit2.INSTANCE;
        ObjectFactory objectFactory = ComposerEmpty.EMPTY;
        switch (this.mode) {
            case 0:
                Scope col = (Scope) obj;
                Composer2 composer = (Composer2) obj2;
                int intValue = ((Integer) obj3).intValue();
                col.getClass();
                // The second argument is false only when flags & 17 equals 16, as with flags 16 or
                // 48. With flags such as 0 or 17 it is true. When shouldExecute returns false, the
                // group is skipped at the end of the branch.
                if (composer.shouldExecute(intValue & 1, (intValue & 17) != 16)) {
                    // The power manager, permission and overlay checks are queried from the system
                    // each time this branch runs, so the rows show the state at the moment of
                    // recomposition.
                    Object systemService = this.context.getSystemService("power");
                    systemService.getClass();
                    PowerManager powerManager = (PowerManager) systemService;
                    boolean z = this.strings.isChinese;
                    // The rows come in a fixed order: WakeLock, battery optimisation, notification
                    // permission, overlay permission, boot autostart. When strings.isChinese is
                    // set, the labels switch to Chinese, except WakeLock, which stays the same.
                    AssetSizeEntry[] assetSizeEntryArr = new AssetSizeEntry[5];
                    Boolean valueOf = Boolean.valueOf(((Boolean) this.wakeLockEnabled.getValue()).booleanValue());
                    valueOf.getClass();
                    assetSizeEntryArr[0] = new AssetSizeEntry("WakeLock", valueOf);
                    String str = z ? "电池无限制" : "Battery unrestricted";
                    Boolean valueOf2 = Boolean.valueOf(powerManager.isIgnoringBatteryOptimizations(this.context.getPackageName()));
                    valueOf2.getClass();
                    assetSizeEntryArr[1] = new AssetSizeEntry(str, valueOf2);
                    String str2 = z ? "通知权限" : "Notification permission";
                    // Below API 33 notification posting needs no runtime permission, so that row
                    // counts as granted. From API 33 on, checkSelfPermission must return 0, which
                    // is PERMISSION_GRANTED.
                    Boolean valueOf3 = Boolean.valueOf(Build.VERSION.SDK_INT < 33
                            || this.context.checkSelfPermission("android.permission.POST_NOTIFICATIONS") == 0);
                    valueOf3.getClass();
                    assetSizeEntryArr[2] = new AssetSizeEntry(str2, valueOf3);
                    String str3 = z ? "悬浮窗权限（非保活核心）" : "Overlay permission (not keepalive)";
                    Boolean valueOf4 = Boolean.valueOf(Settings.canDrawOverlays(this.context));
                    valueOf4.getClass();
                    assetSizeEntryArr[3] = new AssetSizeEntry(str3, valueOf4);
                    String str4 = z ? "开机自启" : "Boot autostart";
                    Boolean valueOf5 = Boolean.valueOf(((Boolean) this.bootAutostartEnabled.getValue()).booleanValue());
                    valueOf5.getClass();
                    assetSizeEntryArr[4] = new AssetSizeEntry(str4, valueOf5);
                    Iterable asList = ArraysKt2.asList(assetSizeEntryArr);
                    // One replace group wraps the whole row loop and is closed right after the
                    // loop ends.
                    composer.startReplaceGroup(-1095350932);
                    Iterator docsWithContent = asList.iterator();
                    int i2 = 0;
                    while (docsWithContent.hasNext()) {
                        int i3 = i2 + 1;
                        // Guards against the index overflowing past Integer.MAX_VALUE. With a
                        // five-entry list, i2 only reaches 4, so this branch is not taken.
                        if (i2 < 0) {
                            ArraysKt2.throwIndexOverflow();
                            throw null;
                        }
                        AssetSizeEntry assetSizeEntry3 = (AssetSizeEntry) docsWithContent.next();
                        String str5 = (String) assetSizeEntry3.label;
                        boolean booleanValue = ((Boolean) assetSizeEntry3.value).booleanValue();
                        // A spacer goes before every row except the first, so five rows get four
                        // spacers. Both branches open a group of their own, which keeps the slot
                        // layout the same on either path.
                        if (i2 > 0) {
                            composer.startReplaceGroup(-2039426828);
                            RouteBuilder.spacer(composer, 0);
                        } else {
                            composer.startReplaceGroup(1202291228);
                        }
                        composer.endReplaceableGroup(false);
                        // The row text starts with a check mark for true or a circle for false,
                        // followed by a space and the label.
                        String str6 = Formatter.concat(booleanValue ? "✓" : "○", " ", str5);
                        long j;
                        // Granted rows use the palette's accent color and the others use its muted
                        // color. Each choice sits in its own group.
                        if (booleanValue) {
                            composer.startReplaceGroup(-2039420947);
                            j = ((ColorPalette) composer.consume(LocalColors.LOCAL)).accent;
                        } else {
                            composer.startReplaceGroup(-2039419701);
                            j = ((ColorPalette) composer.consume(LocalColors.LOCAL)).muted;
                        }
                        composer.endReplaceableGroup(false);
                        IdentityModifier identityModifier = IdentityModifier.INSTANCE;
                        TextKt.text(str6, Illuminant.padding(identityModifier, 14.0f, 8.0f), j, 0L, null, null, 0L, null, 0L, 0, false, 0, 0, ((Typography) composer.consume(LocalTypography.LOCAL)).itemStyle, composer, 48, 0, 131064);
                        i2 = i3;
                    }
                    composer.endReplaceableGroup(false);
                    RouteBuilder.spacer(composer, 0);
                    // A fixed explanatory note under the list, in the subtle color and the note
                    // style. It is localized by the same isChinese flag.
                    TextKt.text(z ? "开机自启依赖系统允许自启动/后台启动，并与隧道自动启动相互独立。" : "Boot autostart depends on system permissions and is independent from tunnel auto-start.", Illuminant.padding(IdentityModifier.INSTANCE, 14.0f), ((ColorPalette) composer.consume(LocalColors.LOCAL)).subtle, 0L, null, null, 0L, null, 0L, 0, false, 0, 0, ((Typography) composer.consume(LocalTypography.LOCAL)).noteStyle, composer, 48, 0, 131064);
                    RouteBuilder.spacer(composer, 0);
                    // This shape is passed to rememberValue to get the measure policy that is set
                    // on the node emitted below.
                    RoundedShape roundedCornerShape = new RoundedShape(8.0f, new Preconditions(6));
                    Modifier padding = Illuminant.padding(IdentityModifier.INSTANCE, 14.0f);
                    ColumnMeasurePolicy measurePolicy = RememberUtil.rememberValue(roundedCornerShape, KeyType.DEFAULT, composer, 6);
                    // The compound key hash, the current composition locals and the padded
                    // modifier are captured before startNode. Updater then writes them onto the
                    // node.
                    int currentHash = Long.hashCode(composer.compoundKeyHash);
                    DefaultMode currentCompositionLocalMap = composer.currentCompositionLocalMap();
                    Modifier modifierChain = AppHelpers.wrapWithGroup(composer, padding);
                    ComposeUiNodeCompanion.INSTANCE.getClass();
                    Constructor constructor = ComposeUiNode.CONSTRUCTOR;
                    // Emit the layout node that holds the two action rows
                    composer.startNode();
                    // When inserting, a new node is built from the constructor. On recomposition,
                    // the existing node is reused and only changed properties are updated.
                    if (composer.inserting) {
                        composer.createNode(constructor);
                    } else {
                        composer.useNode();
                    }
                    Updater.set(ComposeUiNode.SetMeasurePolicy, composer, measurePolicy);
                    Updater.set(ComposeUiNode.SetCompositionLocals, composer, currentCompositionLocalMap);
                    Integer boxInt = Integer.valueOf(currentHash);
                    Updater.set(ComposeUiNode.SetCompositeKeyHash, composer, boxInt);
                    Updater.init(composer, ComposeUiNode.Init);
                    Updater.set(ComposeUiNode.SetModifier, composer, modifierChain);
                    String str7 = this.strings.firstActionLabel;
                    // The first action is taken from the remembered slot. It is rebuilt only when
                    // the context instance changed or the slot still holds the empty marker, so
                    // recomposition keeps the same action object.
                    boolean changedInstance = composer.changedInstance(this.context);
                    Object rememberedValue = composer.rememberedValue();
                    if (changedInstance || rememberedValue == objectFactory) {
                        // SettingsAction with argument 0 backs the first label, and the one with
                        // argument 1 below backs the second label.
                        rememberedValue = new SettingsAction(this.context, 0);
                        composer.updateRememberedValue(rememberedValue);
                    }
                    SlotContent slotContent = SlotContents.DEFAULT;
                    RouteBuilder.item(str7, (Supplier2) rememberedValue, slotContent, composer, 384, 24);
                    String str8 = this.strings.secondActionLabel;
                    boolean changedInstance2 = composer.changedInstance(this.context);
                    Object rememberedValue2 = composer.rememberedValue();
                    if (changedInstance2 || rememberedValue2 == objectFactory) {
                        rememberedValue2 = new SettingsAction(this.context, 1);
                        composer.updateRememberedValue(rememberedValue2);
                    }
                    MathUtils.textButton(str8, (Supplier2) rememberedValue2, slotContent, composer, 384);
                    composer.endReplaceableGroup(true);
                    return unit;
                }
                // Nothing needs redrawing, so the composer skips the rest of this group and keeps
                // the earlier output.
                composer.skipToGroupEnd();
                return unit;
            default:
                // The button branch, used for every mode other than 0. It gets an ActionScope
                // instead of a layout scope, and the same flag check decides whether to draw.
                boolean z2 = this.strings.isChinese;
                ActionScope threadCheck = (ActionScope) obj;
                Composer2 composer2 = (Composer2) obj2;
                int intValue2 = ((Integer) obj3).intValue();
                threadCheck.getClass();
                if (composer2.shouldExecute(intValue2 & 1, (intValue2 & 17) != 16)) {
                    String str9 = z2 ? "刷新" : "Refresh";
                    // The Refresh action is rebuilt only when wakeLockEnabled changes. It is given
                    // both flags and the argument 1.
                    boolean changed = composer2.changed(this.wakeLockEnabled);
                    Object rememberedValue3 = composer2.rememberedValue();
                    if (changed || rememberedValue3 == objectFactory) {
                        rememberedValue3 = new RefreshAction(this.bootAutostartEnabled, this.wakeLockEnabled, 1);
                        composer2.updateRememberedValue(rememberedValue3);
                    }
                    MathUtils.button(str9, (Supplier2) rememberedValue3, composer2, 0);
                    String str10 = z2 ? "重置" : "Reset";
                    // The non-short-circuit | makes all three changed calls run every time, so
                    // each input is checked even after an earlier one reports a change.
                    boolean changedInstance4 = composer2.changed(this.wakeLockEnabled) | composer2.changedInstance(this.context) | composer2.changedInstance(this.strings);
                    Object rememberedValue4 = composer2.rememberedValue();
                    if (changedInstance4 || rememberedValue4 == objectFactory) {
                        // The Reset action captures the context, the strings and both observable
                        // flags.
                        rememberedValue4 = new UiActionTask(this.context, this.strings, this.bootAutostartEnabled, this.wakeLockEnabled);
                        composer2.updateRememberedValue(rememberedValue4);
                    }
                    MathUtils.button(str10, (Supplier2) rememberedValue4, composer2, 0);
                    return unit;
                }
                composer2.skipToGroupEnd();
                return unit;
        }
    }

    /**
     * Context-first overload. It sets mode 0, so invoke draws the status list and the settings
     * actions.
     */
    public KeepAliveScreen(Context context, LocaleStrings strings, MutableValue wakeLockEnabled, MutableValue bootAutostartEnabled) {
        mode = 0;
        this.context = context;
        this.strings = strings;
        this.wakeLockEnabled = wakeLockEnabled;
        this.bootAutostartEnabled = bootAutostartEnabled;
    }
}
