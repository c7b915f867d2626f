package unnamed;

import android.content.Context;
import android.view.View;

import com.velvolor.app.R;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

/**
 * One composable body per tag value: tag 0 builds a lazy list layout, 1 a probe card, 2 a menu
 * row, 3 dialog buttons, 4 a cursor modifier, and any other value a tools card. The meaning of
 * content, modifier, state and callback depends on the tag. Slots are read in a fixed order with
 * nextSlot, so adding, removing or reordering a remembered value shifts every later slot.
 */
public final class SwitchComposable implements ComposeAction {
    public final int tag;
    public final Object content;
    public final Object modifier;
    public final Object state;
    public final Object callback;

    /**
     * This constructor always sets tag 2, so its arguments must match the casts in case 2.
     */
    public SwitchComposable(SuspendFunction suspendFunction, MenuScope menuScope, ComposeAction composeAction, PendingTask pendingTask) {
        this.tag = 2;
        this.content = suspendFunction;
        this.modifier = menuScope;
        this.state = composeAction;
        this.callback = pendingTask;
    }

    @Override
    public final Object invoke(Object receiver, Object composerObj, Object flagsObj) {
        switch (this.tag) {
            case 0: {
                ListState listState = (ListState) this.content;
                UiModifier baseModifier = (UiModifier) this.modifier;
                ListContent listContent = (ListContent) this.state;
                Callback2 callback2 = (Callback2) this.callback;
                LayoutScope layoutScope = (LayoutScope) receiver;
                Composer2 composer = (Composer2) composerObj;
                ((Number) flagsObj).intValue();
                // EMPTY marks the first composition. The item provider is then created once and
                // kept; it is never rebuilt when callback2 changes later.
                Object providerSlot = composer.nextSlot();
                if (providerSlot == SlotMarkers.EMPTY) {
                    providerSlot = new ItemProvider(layoutScope, new StateLambda(callback2, 4));
                    composer.storeSlot(providerSlot);
                }
                ItemProvider itemProvider = (ItemProvider) providerSlot;
                Object holderSlot = composer.nextSlot();
                if (holderSlot == SlotMarkers.EMPTY) {
                    holderSlot = new ProviderHolder(new StringPool(itemProvider));
                    composer.storeSlot(holderSlot);
                }
                ProviderHolder providerHolder = (ProviderHolder) holderSlot;
                // Both branches open a group, each with its own key, so the slot layout stays
                // separate for a present or absent listState. Every openGroup needs a matching
                // closeGroup.
                if (listState != null) {
                    composer.openGroup(1743490539);
                    composer.openGroup(887527095);
                    PrefetchScheduler scheduler = PrefetchDefaults.scheduler;
                    // A scheduler set in PrefetchDefaults takes priority. The empty group keeps
                    // the two branches' slot layouts apart.
                    if (scheduler != null) {
                        composer.openGroup(1345554384);
                        composer.closeGroup(false);
                    } else {
                        composer.openGroup(1345603457);
                        View view = (View) composer.readLocal(AndroidLocals.VIEW);
                        boolean viewChanged = composer.changed(view);
                        Object schedulerSlot = composer.nextSlot();
                        // The scheduler is looked up again only when the hosting View changes or
                        // nothing is stored yet.
                        if (viewChanged || schedulerSlot == SlotMarkers.EMPTY) {
                            // Reuse the scheduler stored on the view, or attach a new one
                            Object tag = view.getTag(R.id.compose_prefetch_scheduler);
                            PrefetchScheduler viewScheduler = null;
                            if (tag instanceof PrefetchScheduler) {
                                viewScheduler = (PrefetchScheduler) tag;
                            }
                            // Storing the new scheduler in the view tag lets every list on the
                            // same View reuse one instance.
                            if (viewScheduler == null) {
                                viewScheduler = new ViewPrefetchScheduler(view);
                                view.setTag(R.id.compose_prefetch_scheduler, viewScheduler);
                            }
                            schedulerSlot = viewScheduler;
                            composer.storeSlot(schedulerSlot);
                        }
                        scheduler = (PrefetchScheduler) schedulerSlot;
                        composer.closeGroup(false);
                    }
                    composer.closeGroup(false);
                    Object[] keys = {listState, itemProvider, providerHolder, scheduler};
                    // Non-short-circuit OR, so changed or changedRef runs for all four keys on
                    // every pass. Each call advances the composer, so none may be skipped.
                    boolean keysChanged = composer.changed(listState) | composer.changedRef(itemProvider) | composer.changedRef(providerHolder) | composer.changedRef(scheduler);
                    Object effect = composer.nextSlot();
                    if (keysChanged || effect == SlotMarkers.EMPTY) {
                        effect = new EffectBlock(listState, itemProvider, providerHolder, scheduler, 3);
                        composer.storeSlot(effect);
                    }
                    // The effect is keyed on all four values and restarts when any of them
                    // changes.
                    Effects.keyedEffect(keys, (RootAccessApi) effect, composer);
                    composer.closeGroup(false);
                } else {
                    composer.openGroup(1744076749);
                    composer.closeGroup(false);
                }
                int listDefault = ListDefaults.DEFAULT;
                if (listState != null) {
                    // The prefetch modifier is added only when there is a list state. If combine
                    // returns null, the original modifier is kept.
                    UiModifier combined = baseModifier.combine(new PrefetchModifier(listState));
                    if (combined != null) {
                        baseModifier = combined;
                    }
                }
                // The item lambda is rebuilt only when the provider or the content changes.
                // Otherwise the stored lambda is reused.
                boolean changed = composer.changed(itemProvider) | composer.changed(listContent);
                Object itemLambda = composer.nextSlot();
                if (changed || itemLambda == SlotMarkers.EMPTY) {
                    itemLambda = new BoundLambda(7, itemProvider, listContent);
                    composer.storeSlot(itemLambda);
                }
                LazyLayouts.layout(providerHolder, baseModifier, (SuspendFunction) itemLambda, composer, 8);
                return Unit2.INSTANCE;
            }
            case 1: {
                LanguageSettings settings = (LanguageSettings) this.content;
                BridgeProber prober = (BridgeProber) this.modifier;
                Context context = (Context) this.state;
                ValueHolder statusHolder = (Callback2) this.callback;
                CardScope cardScope = (CardScope) receiver;
                Composer2 composer = (Composer2) composerObj;
                int flags = ((Number) flagsObj).intValue();
                cardScope.getClass();
                // When shouldCompose is false, the whole card body is skipped with skipGroup and
                // no slots are read.
                if (composer.shouldCompose(flags & 1, (flags & 17) != 16)) {
                    UiModifier padded = Illuminant.padAll(IdentityModifier.INSTANCE, 14.0f);
                    MeasurePolicy policy = RowMeasures.measure(Arrangements.START, Alignments.ROW_DEFAULT, composer, 0);
                    // The node key comes from the current group key, reduced from 64 to 32 bits
                    // with Long.hashCode.
                    int keyHash = Long.hashCode(composer.groupKey);
                    Input locals = composer.locals();
                    UiModifier materialized = KeyCipher.materialize(composer, padded);
                    NodeFactory.COMPANION.getClass();
                    NodeOp constructor = NodeOps.CONSTRUCTOR;
                    composer.openNode();
                    // While inserting, a new layout node is created; on recomposition the existing
                    // node is reused. Either way the same updaters then run in this fixed order.
                    if (composer.inserting) {
                        composer.createNode(constructor);
                    } else {
                        composer.reuseNode();
                    }
                    Updaters.set(NodeOps.SET_POLICY, composer, policy);
                    Updaters.set(NodeOps.SET_LOCALS, composer, locals);
                    Integer keyValue = keyHash;
                    Updaters.set(NodeOps.SET_KEY, composer, keyValue);
                    Updaters.run(composer, NodeOps.APPLY);
                    Updaters.set(NodeOps.SET_MODIFIER, composer, materialized);
                    boolean chinese = settings.chinese;
                    String str = chinese ? "立即探测" : "Probe now";
                    // Keyed on prober and context only. statusHolder is not part of the key.
                    boolean changed = composer.changedRef(prober) | composer.changedRef(context);
                    Object onProbe = composer.nextSlot();
                    if (changed || onProbe == SlotMarkers.EMPTY) {
                        onProbe = new TripleLambda(prober, context, statusHolder, 9);
                        composer.storeSlot(onProbe);
                    }
                    SectionWidgets.actionButton(str, (PendingTask) onProbe, ButtonStyles.DEFAULT, composer, 384, 24);
                    // Passing true closes the node group opened with openNode, not an ordinary
                    // group.
                    composer.closeGroup(true);
                    BridgeStatus status = (BridgeStatus) statusHolder.getValue();
                    // No status yet means an empty group, so nothing is shown below the button.
                    if (status == null) {
                        composer.openGroup(2100052929);
                        composer.closeGroup(false);
                    } else {
                        composer.openGroup(2100052930);
                        // The colour comes from status.healthy. The summary line and the message
                        // use the same colour.
                        long color = status.healthy ? StatusColors.OK : StatusColors.WARN;
                        int size = status.tools.size();
                        String str2 = BridgeRegistry.bridgeCount + " 个桥接在线 · " + size + " 个工具";
                        LocalKey stylesKey = TextStyleLocals.STYLES;
                        TextStyleSpec captionStyle = ((TextStyles) composer.readLocal(stylesKey)).caption;
                        Texts.text(str2, Illuminant.padSymmetric(IdentityModifier.INSTANCE, 14.0f, 8.0f), color, 0L, null, null, 0L, null, 0L, 0, false, 0, 0, captionStyle, composer, 48, 0, 131064);
                        // A blank message gets an empty group instead of a footnote line. The two
                        // keys differ, so switching between them replaces the slot content.
                        if (StringUtils.isBlank(status.message)) {
                            composer.openGroup(130929585);
                            composer.closeGroup(false);
                        } else {
                            composer.openGroup(130774306);
                            String str3 = status.message;
                            TextStyleSpec footnoteStyle = ((TextStyles) composer.readLocal(stylesKey)).footnote;
                            Texts.text(str3, Illuminant.padSymmetric(IdentityModifier.INSTANCE, 14.0f, 4.0f), color, 0L, null, null, 0L, null, 0L, 0, false, 0, 0, footnoteStyle, composer, 48, 0, 131064);
                            composer.closeGroup(false);
                        }
                        composer.closeGroup(false);
                    }
                    String str4 = chinese ? "MT 管理器负责 APK 主流程；本应用补充 SO 分析与远程 MCP。离线时桥接工具会自动隐藏。" : "MT Manager owns the APK workflow; this app assists with SO analysis. Bridged tools hide when offline.";
                    UiModifier footnotePadding = Illuminant.padAll(IdentityModifier.INSTANCE, 14.0f);
                    TextStyleSpec footnoteStyle = ((TextStyles) composer.readLocal(TextStyleLocals.STYLES)).footnote;
                    Texts.text(str4, footnotePadding, ((Palette) composer.readLocal(PaletteLocals.PALETTE)).muted, 0L, null, null, 0L, null, 0L, 0, false, 0, 0, footnoteStyle, composer, 48, 0, 131064);
                } else {
                    composer.skipGroup();
                }
                return Unit2.INSTANCE;
            }
            case 2: {
                SuspendFunction labelProvider = (SuspendFunction) this.content;
                MenuScope menuScope = (MenuScope) this.modifier;
                ComposeAction composeAction = (ComposeAction) this.state;
                PendingTask pendingTask = (PendingTask) this.callback;
                ItemRowScope rowScope = (ItemRowScope) receiver;
                Composer2 composer = (Composer2) composerObj;
                int flags = ((Number) flagsObj).intValue();
                // If the caller passed no change bits for rowScope (bits 1 and 2 both clear), they
                // are computed here: 4 if it changed, 2 if it did not.
                if ((flags & 6) == 0) {
                    flags |= !composer.changed(rowScope) ? 2 : 4;
                }
                if (composer.shouldCompose(flags & 1, (flags & 19) != 18)) {
                    // A blank label is passed to Log2.fail before it is rendered.
                    String label = (String) labelProvider.invoke(composer, 0);
                    if (StringUtils.isBlank(label)) {
                        Log2.fail("Label must not be blank");
                    }
                    menuScope.getClass();
                    // The shift and mask move flag bits 1 to 3 into bits 10 to 12. For example, 4
                    // << 9 gives 2048, and bit 0 (1 << 9 = 512) is masked out.
                    FloatUtil.labels.render(label, Boolean.TRUE, rowScope, composeAction, pendingTask, composer, ((flags << 9) & 7168));
                } else {
                    composer.skipGroup();
                }
                return Unit2.INSTANCE;
            }
            case 3: {
                Context context = (Context) this.content;
                String text = (String) this.modifier;
                LanguageSettings settings = (LanguageSettings) this.state;
                Callback2 callback2 = (Callback2) this.callback;
                DialogScope dialogScope = (DialogScope) receiver;
                Composer2 composer = (Composer2) composerObj;
                int flags = ((Number) flagsObj).intValue();
                dialogScope.getClass();
                if (composer.shouldCompose(flags & 1, (flags & 17) != 16)) {
                    // The confirm action is rebuilt whenever context, text or settings changes.
                    boolean changed = composer.changedRef(context) | composer.changed(text) | composer.changedRef(settings);
                    Object onConfirm = composer.nextSlot();
                    if (changed || onConfirm == SlotMarkers.EMPTY) {
                        onConfirm = new ContextLambda(context, text, settings, 4);
                        composer.storeSlot(onConfirm);
                    }
                    TextButtons.primary((PendingTask) onConfirm, null, false, null, null, null, null, null, ComposableLambdas.wrap(167324906, new TextLambda(settings, 16), composer), composer, 805306368, 510);
                    Object onDismiss = composer.nextSlot();
                    // The dismiss action has no change key, so it is built only on first
                    // composition and then reused.
                    if (onDismiss == SlotMarkers.EMPTY) {
                        onDismiss = new StateLambda(callback2, 14);
                        composer.storeSlot(onDismiss);
                    }
                    TextButtons.secondary((PendingTask) onDismiss, null, false, null, null, null, ComposableLambdas.wrap(1081596989, new TextLambda(settings, 17), composer), composer, 805306374, 510);
                } else {
                    composer.skipGroup();
                }
                return Unit2.INSTANCE;
            }
            case 4: {
                SelectionState selection = (SelectionState) this.content;
                FocusState focusState = (FocusState) this.modifier;
                TextLayoutInfo layoutInfo = (TextLayoutInfo) this.state;
                // range is the selection packed into a long; the cursor is drawn only when that
                // range is collapsed.
                long range = layoutInfo.range;
                TextInput textInput = (TextInput) this.callback;
                UiModifier inputModifier = (UiModifier) receiver;
                Composer2 composer = (Composer2) composerObj;
                ((Number) flagsObj).intValue();
                UiModifier result = IdentityModifier.INSTANCE;
                composer.openGroup(-84507373);
                boolean flag = (Boolean) composer.readLocal(PlatformLocals.FLAG);
                boolean flagChanged = composer.changedFlag(flag);
                Object blinkSlot = composer.nextSlot();
                // A new CursorBlink is created only when the platform flag changes. Both effects
                // below depend on this instance.
                if (flagChanged || blinkSlot == SlotMarkers.EMPTY) {
                    blinkSlot = new CursorBlink(flag);
                    composer.storeSlot(blinkSlot);
                }
                CursorBlink cursorBlink = (CursorBlink) blinkSlot;
                // A selection value of 16L counts as unspecified, and then no cursor is drawn.
                boolean specified = selection.value != 16L;
                // A cursor appears only when the window and the field are both focused, the
                // selection is collapsed and the selection value is specified.
                if ((Boolean) ((WindowStateImpl) (WindowState) composer.readLocal(PlatformLocals.WINDOW)).focused.getValue() && focusState.isFocused() && SelectionRange.isCollapsed(range) && specified) {
                    composer.openGroup(-707487962);
                    AnnotatedText annotatedText = layoutInfo.text;
                    SelectionRange selectionRange = new SelectionRange(range);
                    boolean blinkChanged = composer.changedRef(cursorBlink);
                    Object blinkEffect = composer.nextSlot();
                    if (blinkChanged || blinkEffect == SlotMarkers.EMPTY) {
                        blinkEffect = new CoroutineLambda(cursorBlink, null, 17);
                        composer.storeSlot(blinkEffect);
                    }
                    // The blink coroutine restarts whenever the text or the selection range
                    // changes.
                    Effects.launchEffect(annotatedText, selectionRange, (SuspendFunction) blinkEffect, composer);
                    boolean changed = composer.changedRef(cursorBlink) | composer.changedRef(textInput) | composer.changed(layoutInfo) | composer.changedRef(focusState) | composer.changed(selection);
                    Object drawLambda = composer.nextSlot();
                    if (changed || drawLambda == SlotMarkers.EMPTY) {
                        PointerLambda pointerLambda = new PointerLambda(cursorBlink, textInput, layoutInfo, focusState, selection, 4);
                        composer.storeSlot(pointerLambda);
                        drawLambda = pointerLambda;
                    }
                    result = ModifierChains.attach(inputModifier, (RootAccessApi) drawLambda);
                    composer.closeGroup(false);
                } else {
                    composer.openGroup(-705473241);
                    composer.closeGroup(false);
                }
                composer.closeGroup(false);
                return result;
            }
            default: {
                LanguageSettings settings = (LanguageSettings) this.content;
                PendingTask pendingTask = (PendingTask) this.modifier;
                LinkedHashMap<String, AssetSizeEntry> groups = (LinkedHashMap<String, AssetSizeEntry>) this.state;
                LinkedHashMap<String, List> toolsByGroup = (LinkedHashMap<String, List>) this.callback;
                CardScope cardScope = (CardScope) receiver;
                Composer2 composer = (Composer2) composerObj;
                int flags = ((Number) flagsObj).intValue();
                cardScope.getClass();
                if (composer.shouldCompose(flags & 1, (flags & 17) != 16)) {
                    boolean chinese = settings.chinese;
                    String title = chinese ? "工具" : "Tools";
                    SectionWidgets.sectionHeader(title, chinese
                            ? TextJoin.surround(ToolCatalog.TOOLS.size(), "共 ", " 个工具 · AI 通过 MCP 自动调用")
                            : ToolCatalog.TOOLS.size() + " tools · called by AI via MCP", pendingTask != null, pendingTask, composer, 0, 16);
                    // Records which tool groups already got a registered header, so the second
                    // pass does not render them again.
                    LinkedHashSet<String> shown = new LinkedHashSet<>();
                    composer.openGroup(-708033027);
                    // Sections appear in the insertion order of groups. A header with no tools is
                    // skipped, but its group is still closed before continuing.
                    for (Map.Entry<String, AssetSizeEntry> entry : groups.entrySet()) {
                        composer.openGroup(-474154681);
                        String key = entry.getKey();
                        AssetSizeEntry assetSizeEntry = entry.getValue();
                        List list = toolsByGroup.get(key);
                        if (list == null) {
                            composer.closeGroup(false);
                            continue;
                        }
                        shown.add(key);
                        ToolSections.section(key, (String) assetSizeEntry.first, (IconVector) assetSizeEntry.second, list, settings.chinese, composer, 0);
                        composer.closeGroup(false);
                    }
                    composer.closeGroup(false);
                    // Groups that have tools but no registered header
                    LinkedHashMap<String, List> remaining = new LinkedHashMap<>();
                    for (Map.Entry<String, List> entry : toolsByGroup.entrySet()) {
                        if (!shown.contains(entry.getKey())) {
                            remaining.put(entry.getKey(), entry.getValue());
                        }
                    }
                    // Leftover groups are rendered after the registered ones, using the key as
                    // title and the default icon.
                    for (Map.Entry<String, List> entry : remaining.entrySet()) {
                        String key = entry.getKey();
                        ToolSections.section(key, key, MathUtils.defaultIcon(), entry.getValue(), settings.chinese, composer, 0);
                    }
                } else {
                    composer.skipGroup();
                }
                return Unit2.INSTANCE;
            }
        }
    }

    /**
     * A general constructor in which the caller chooses the tag. The argument types must match the
     * casts in that tag's case.
     */
    public SwitchComposable(Object content, Object modifier, Object state, Object callback, int tag) {
        this.tag = tag;
        this.content = content;
        this.modifier = modifier;
        this.state = state;
        this.callback = callback;
    }
}
