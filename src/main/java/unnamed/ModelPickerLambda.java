/*
 * Renders a settings form for a model service as one composable body, reading and writing the
 * shared MutableValue states it was built with. It shows text fields for the API key, base URL and
 * selected model, then a row with a fetch button, then an error line when the fetch error is not
 * blank. When models are present, it also shows a search field and a list of at most 50 matching
 * model names. Callbacks are kept with rememberedValue and rebuilt only when the composer reports
 * that their inputs changed. Each conditional branch opens and closes its own keyed group, and
 * every label shown to the user comes in two forms chosen by the locale's isChinese flag.
 */
package unnamed;

import java.util.Iterator;
import java.util.List;

public final class ModelPickerLambda implements ComposeAction {
    public final SettingsViewModel viewModel;
    public final LocaleState localeState;
    public final MutableValue apiKeyState;
    public final MutableValue baseUrlState;
    public final MutableValue selectedModelState;
    public final ResultProvider modelFetcher;
    public final ModelListHolder modelListState;
    public final MutableValue isFetchingState;
    public final MutableValue fetchErrorState;
    public final MutableValue modelsState;
    public final MutableValue searchQueryState;

    public ModelPickerLambda(SettingsViewModel viewModel, LocaleState localeState, MutableValue apiKeyState, MutableValue baseUrlState, MutableValue selectedModelState, ResultProvider modelFetcher, ModelListHolder modelListState, MutableValue isFetchingState, MutableValue fetchErrorState, MutableValue modelsState, MutableValue searchQueryState) {
        this.viewModel = viewModel;
        this.localeState = localeState;
        this.apiKeyState = apiKeyState;
        this.baseUrlState = baseUrlState;
        this.selectedModelState = selectedModelState;
        this.modelFetcher = modelFetcher;
        this.modelListState = modelListState;
        this.isFetchingState = isFetchingState;
        this.fetchErrorState = fetchErrorState;
        this.modelsState = modelsState;
        this.searchQueryState = searchQueryState;
    }

    @Override
    public final Object invoke(Object scope, Object composerArg, Object changedArg) {
        LocaleState localeState = this.localeState;
        boolean isChinese = localeState.isChinese;
        Composer2 composer = (Composer2) composerArg;
        int changed = (Integer) changedArg;
        if (composer.shouldExecute(changed & 1, (changed & 0x11) != 16)) {
            // API key field
            MutableValue apiKeyState = this.apiKeyState;
            String apiKey = (String) apiKeyState.getValue();
            ContentPadding apiKeyShape = ContentPaddingFactory.of(12.0F);
            // Every field uses the same color scheme: primary when focused, secondary at 35% alpha
            // when unfocused, and tertiary at 35% alpha as an extra color.
            long apiKeyFocused = Navigation.getColors(composer).primary;
            long apiKeyUnfocused = LongEquality.withAlpha(Navigation.getColors(composer).secondary, 0.35F);
            long colorBase = LongEquality.colorBase;
            FieldColors apiKeyColors = Policies.textFieldColorsTextFieldDefaults_container_colors(colorBase, LongEquality.withAlpha(Navigation.getColors(composer).tertiary, 0.35F), apiKeyFocused, apiKeyUnfocused, composer);
            BaseModifier baseModifier = BaseModifiers.DEFAULT;
            UiModifier apiKeyModifier = Illuminant.padding(baseModifier, 14.0F);
            SettingsViewModel viewModel = this.viewModel;
            boolean apiKeyChanged = composer.changedInstance(viewModel);
            Object apiKeyCallback = composer.rememberedValue();
            EmptyMarker empty = ComposerDefaults.EMPTY;
            // The callback is reused across recompositions and rebuilt only when viewModel is a
            // different instance or nothing was stored yet; each field builds its own ToastLambda
            // with its own state and a distinct number 1, 2 or 3.
            if (apiKeyChanged || apiKeyCallback == empty) {
                apiKeyCallback = new ToastLambda(viewModel, apiKeyState, 1);
                composer.updateRememberedValue(apiKeyCallback);
            }
            // The label is a composable lambda created under a fixed key, while the base URL field
            // below uses a static label instead.
            ColorConverter.textField(apiKey, (TextCallback) apiKeyCallback, apiKeyModifier, false, null, Comparators.composable(-442596884, new LabelLambda(localeState, 0), composer), null, null, null, null, null,
                    true, 0, 0, apiKeyShape, apiKeyColors, composer, 1573248, 12582912, 1966008);

            // Base URL field
            MutableValue baseUrlState = this.baseUrlState;
            String baseUrl = (String) baseUrlState.getValue();
            ContentPadding baseUrlShape = ContentPaddingFactory.of(12.0F);
            long baseUrlFocused = Navigation.getColors(composer).primary;
            long baseUrlUnfocused = LongEquality.withAlpha(Navigation.getColors(composer).secondary, 0.35F);
            FieldColors baseUrlColors = Policies.textFieldColorsTextFieldDefaults_container_colors(colorBase, LongEquality.withAlpha(Navigation.getColors(composer).tertiary, 0.35F), baseUrlFocused, baseUrlUnfocused, composer);
            UiModifier baseUrlModifier = Illuminant.paddingVertical(baseModifier, 14.0F, 4.0F);
            boolean baseUrlChanged = composer.changedInstance(viewModel);
            Object baseUrlCallback = composer.rememberedValue();
            if (baseUrlChanged || baseUrlCallback == empty) {
                baseUrlCallback = new ToastLambda(viewModel, baseUrlState, 2);
                composer.updateRememberedValue(baseUrlCallback);
            }
            ColorConverter.textField(baseUrl, (TextCallback) baseUrlCallback, baseUrlModifier, false, null, StaticLambdas.baseUrlLabel, null, null, null, null, null, true, 0, 0, baseUrlShape, baseUrlColors, composer,
                    1573248, 12582912, 1966008);

            // Selected model field
            MutableValue selectedModelState = this.selectedModelState;
            String selectedModel = (String) selectedModelState.getValue();
            ContentPadding modelShape = ContentPaddingFactory.of(12.0F);
            long modelFocused = Navigation.getColors(composer).primary;
            long modelUnfocused = LongEquality.withAlpha(Navigation.getColors(composer).secondary, 0.35F);
            FieldColors modelColors = Policies.textFieldColorsTextFieldDefaults_container_colors(colorBase, LongEquality.withAlpha(Navigation.getColors(composer).tertiary, 0.35F), modelFocused, modelUnfocused, composer);
            UiModifier modelModifier = Illuminant.paddingVertical(baseModifier, 14.0F, 4.0F);
            boolean modelChanged = composer.changedInstance(viewModel);
            Object modelCallback = composer.rememberedValue();
            if (modelChanged || modelCallback == empty) {
                modelCallback = new ToastLambda(viewModel, selectedModelState, 3);
                composer.updateRememberedValue(modelCallback);
            }
            ColorConverter.textField(selectedModel, (TextCallback) modelCallback, modelModifier, false, null, Comparators.composable(-1684614428, new LabelLambda(localeState, 1), composer), null, null, null, null, null,
                    true, 0, 0, modelShape, modelColors, composer, 1573248, 12582912, 1966008);

            // Row holding the fetch button
            ArrangementSpec rowArrangement = new ArrangementSpec(8.0F, new AlignmentLambda(6));
            Missing missing = Missing.INSTANCE;
            UiModifier rowModifier = Illuminant.padding(missing, 14.0F);
            AlignmentSpec start = Alignments.start;
            RowColumnMeasurePolicy rowPolicy = MeasurePolicies.measurePolicy(rowArrangement, start, composer, 6);
            int rowKeyHash = Long.hashCode(composer.compositeKeyHash);
            LocalMap rowLocalMap = composer.currentLocalMap();
            UiModifier rowMaterialized = AppHelpers.wrapWithGroup(composer, rowModifier);
            NodeConstructor constructor = NodeSetters.CONSTRUCTOR;
            // A node is created on first insertion and reused afterwards; its measure policy,
            // local map, key hash and modifier are then set, in the same order the list node uses
            // below.
            composer.startReusableNode();
            if (composer.inserting) {
                composer.createNode(constructor);
            } else {
                composer.useNode();
            }
            NodeSetter setMeasurePolicy = NodeSetters.MEASURE_POLICY;
            Updaters.set(setMeasurePolicy, composer, rowPolicy);
            NodeSetter setLocalMap = NodeSetters.LOCAL_MAP;
            Updaters.set(setLocalMap, composer, rowLocalMap);
            Integer rowKeyHashBoxed = rowKeyHash;
            NodeSetter setKeyHash = NodeSetters.KEY_HASH;
            Updaters.set(setKeyHash, composer, rowKeyHashBoxed);
            NodeAction onAttach = NodeSetters.ON_ATTACH;
            Updaters.apply(composer, onAttach);
            NodeSetter setModifier = NodeSetters.MODIFIER;
            Updaters.set(setModifier, composer, rowMaterialized);
            MutableValue isFetchingState = this.isFetchingState;
            // The button reads as a loading label while a fetch runs and as a fetch label
            // otherwise, each in the locale's form.
            String buttonText = ((Boolean) isFetchingState.getValue()).booleanValue() ? isChinese ? "\u83b7\u53d6\u4e2d\u2026" : "Loading\u2026"
                    : isChinese ? "\u81ea\u52a8\u83b7\u53d6\u6a21\u578b" : "Fetch models";
            boolean localeChanged = composer.changedInstance(localeState);
            ResultProvider modelFetcher = this.modelFetcher;
            boolean fetcherChanged = localeChanged | composer.changedInstance(modelFetcher);
            ModelListHolder modelListState = this.modelListState;
            // The fetch action is rebuilt only when the locale state, fetcher, model list holder
            // or view model changes; the other states it captures are not checked.
            boolean fetchChanged = fetcherChanged | composer.changedInstance(modelListState) | composer.changedInstance(viewModel);
            Object fetchAction = composer.rememberedValue();
            MutableValue fetchErrorState = this.fetchErrorState;
            MutableValue modelsState = this.modelsState;
            if (fetchChanged || fetchAction == empty) {
                fetchAction = new ModelPickerLambda2(localeState, modelFetcher, isFetchingState, fetchErrorState, modelListState, viewModel, modelsState);
                composer.updateRememberedValue(fetchAction);
            }
            // The button is the row's only child, and endGroup(true) closes the row node.
            Widgets.button(buttonText, (Supplier2) fetchAction, baseModifier, composer, 384, 24);
            composer.endGroup(true);

            // Fetch error message
            if (!StringUtils.isBlank((String) fetchErrorState.getValue())) {
                // Each branch opens and closes a group under its own key, so the composer can tell
                // which branch ran.
                composer.startReplaceableGroup(-1246752286);
                String fetchError = (String) fetchErrorState.getValue();
                UiModifier errorModifier = Illuminant.paddingVertical(missing, 14.0F, 4.0F);
                ColorScheme2 errorStyle = Navigation.getTypography(composer).bodyText;
                Text.label(fetchError, errorModifier, Navigation.getColors(composer).error, 0L, null, null, 0L, null, 0L, 0, false, 0, 0, errorStyle, composer, 48, 0, 131064);
                composer.endGroup(false);
            } else {
                composer.startReplaceableGroup(-1246571184);
                composer.endGroup(false);
            }

            // Searchable list of available models
            if (!((List) modelsState.getValue()).isEmpty()) {
                // The list section is composed only when at least one model is loaded; otherwise
                // an empty placeholder group is recorded.
                composer.startReplaceableGroup(-1246460390);
                String availableLabel = isChinese ? "\u53ef\u9009\u6a21\u578b" : "Available models";
                Text.label(availableLabel, Illuminant.paddingVertical(missing, 14.0F, 4.0F), 0L, 0L, null, null, 0L, null, 0L, 0, false, 0, 0, Navigation.getTypography(composer).labelText, composer, 48,
                        0, 131068);
                MutableValue searchQueryState = this.searchQueryState;
                String searchQuery = (String) searchQueryState.getValue();
                UiModifier searchModifier = Illuminant.paddingVertical(baseModifier, 14.0F, 4.0F);
                Object searchCallback = composer.rememberedValue();
                // No inputs are checked, so the search callback is created once and then kept.
                if (searchCallback == empty) {
                    searchCallback = new QueryLambda(searchQueryState, 1);
                    composer.updateRememberedValue(searchCallback);
                }
                ColorConverter.textField(searchQuery, (TextCallback) searchCallback, searchModifier, false, null, Comparators.composable(-1709820354, new LabelLambda(localeState, 2), composer), null, null, null, null,
                        null, true, 0, 0, null, null, composer, 1573296, 12582912, 8257464);
                List models = (List) modelsState.getValue();
                String query = (String) searchQueryState.getValue();
                // The filtered list is recomputed only when the models list or the query differs
                // from what the composer last saw.
                boolean listChanged = composer.changed(models) | composer.changed(query);
                Object visibleModels = composer.rememberedValue();
                if (listChanged || visibleModels == empty) {
                    Sequence2 sequence = CollectionUtils.toSequence((List) modelsState.getValue());
                    QueryLambda matchesQuery = new QueryLambda(searchQueryState, 2);
                    // At most 50 matching models are shown
                    visibleModels = CollectionUtils2.toList(CollectionUtils2.take(new FilteringSequence(sequence, true, matchesQuery), 50));
                    composer.updateRememberedValue(visibleModels);
                }
                List modelList = (List) visibleModels;
                UiModifier listModifier = Illuminant.paddingVertical(missing, 14.0F, 4.0F);
                RowColumnMeasurePolicy listPolicy = MeasurePolicies.measurePolicy(Objects2.defaultArrangement, start, composer, 0);
                int listKeyHash = Long.hashCode(composer.compositeKeyHash);
                LocalMap listLocalMap = composer.currentLocalMap();
                UiModifier listMaterialized = AppHelpers.wrapWithGroup(composer, listModifier);
                composer.startReusableNode();
                if (composer.inserting) {
                    composer.createNode(constructor);
                } else {
                    composer.useNode();
                }
                Updaters.set(setMeasurePolicy, composer, listPolicy);
                Updaters.set(setLocalMap, composer, listLocalMap);
                UpdaterHelpers.setKeyHash(listKeyHash, composer, setKeyHash, composer, onAttach);
                Updaters.set(setModifier, composer, listMaterialized);
                composer.startReplaceableGroup(1143089177);
                Iterator iterator = modelList.iterator();
                int index = 0;
                while (iterator.hasNext()) {
                    Object next = iterator.next();
                    int nextIndex = index + 1;
                    // Guards against int overflow of the running index before the entry is used.
                    if (index < 0) {
                        ArraysKt2.throwIndexOverflow();
                        throw null;
                    }
                    String model = (String) next;
                    long textColor;
                    // The entry equal to the current selection is drawn in the primary variant
                    // color and bold; all other entries use the secondary text color and normal
                    // weight.
                    if (Objects2.areEqual(model, (String) selectedModelState.getValue())) {
                        composer.startReplaceableGroup(-587115097);
                        textColor = ((ThemeColors) composer.consume(ThemeColorLocals.LOCAL_THEME_COLORS)).primaryVariant;
                    } else {
                        composer.startReplaceableGroup(-587113847);
                        textColor = ((ThemeColors) composer.consume(ThemeColorLocals.LOCAL_THEME_COLORS)).textSecondary;
                    }
                    composer.endGroup(false);
                    FontStyleKey weight = Objects2.areEqual(model, (String) selectedModelState.getValue()) ? FontStyleKey.BOLD : FontStyleKey.NORMAL;
                    ColorScheme2 itemStyle = ((SchemeColors) composer.consume(ColorSchemeSelector.DEFAULT_SCHEME)).bodyText;
                    BaseModifier itemBase = BaseModifiers.DEFAULT;
                    // The click callback is rebuilt when the model string or the view model
                    // changes; ModelItemLambda receives the model name, the view model and the
                    // selection state.
                    boolean itemChanged = composer.changed(model) | composer.changedInstance(viewModel);
                    Object onItemClick = composer.rememberedValue();
                    if (itemChanged || onItemClick == empty) {
                        onItemClick = new ModelItemLambda(model, viewModel, selectedModelState);
                        composer.updateRememberedValue(onItemClick);
                    }
                    Text.label(model, Illuminant.paddingTopBottom(Clickables.clickable(itemBase, false, null, (Supplier2) onItemClick, 15), 0.0F, 9.0F, 1), textColor, 0L, weight, null, 0L, null,
                            0L, 0, false, 0, 0, itemStyle, composer, 0, 0, 131000);
                    // A divider follows every entry except the last, so three models give two
                    // dividers.
                    if (index < modelList.size() - 1) {
                        composer.startReplaceableGroup(-587093746);
                        Widgets.divider(composer, 0);
                    } else {
                        composer.startReplaceableGroup(-1020023486);
                    }
                    composer.endGroup(false);
                    index = nextIndex;
                }
                composer.endGroup(false);
                // The notice appears whenever exactly 50 entries are visible: it shows for 120
                // matches and for exactly 50 matches, but not for 49.
                if (modelList.size() == 50) {
                    composer.startReplaceableGroup(1076974318);
                    String limitText = isChinese
                            ? "\u4ec5\u663e\u793a\u524d 50 \u9879\uff0c\u8bf7\u7ee7\u7eed\u8f93\u5165\u5173\u952e\u8bcd\u7f29\u5c0f\u8303\u56f4"
                            : "Showing the first 50 results; refine your search";
                    ColorScheme2 limitStyle = ((SchemeColors) composer.consume(ColorSchemeSelector.DEFAULT_SCHEME)).captionText;
                    long limitColor = ((ThemeColors) composer.consume(ThemeColorLocals.LOCAL_THEME_COLORS)).textHint;
                    Text.label(limitText, Illuminant.paddingTopBottom(missing, 0.0F, 8.0F, 1), limitColor, 0L, null, null, 0L, null, 0L, 0, false, 0, 0, limitStyle, composer, 48, 0,
                            131064);
                    composer.endGroup(false);
                } else {
                    composer.startReplaceableGroup(1077359400);
                    composer.endGroup(false);
                }
                // Closes the list node first, then the replaceable group opened for the list
                // section.
                composer.endGroup(true);
                composer.endGroup(false);
            } else {
                composer.startReplaceableGroup(-1244194352);
                composer.endGroup(false);
            }
        } else {
            // Skipping leaves the previously composed content of this group unchanged.
            composer.skipToGroupEnd();
        }
        return UnitValue.INSTANCE;
    }
}
