/*
 * Adds Android text classification to a context menu. rememberTextClassifier creates a
 * TextClassifierState on API 28 and above, returning null below, and keeps it in the composer
 * until classifier, context or selection source change. bindClassification uses a pending result
 * from that state, when its range and text still match the current selection, to place
 * classification items around the caller's own items, then appends default items. The static cache
 * local and classifier provider are created once at class load.
 */
package unnamed;

import android.app.RemoteAction;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.view.textclassifier.TextClassification;

import java.util.List;

public abstract class TextClassificationHelper {
    /**
     * Composition local that rememberTextClassifier consumes to obtain the classifier object.
     */
    public static final StaticLocal classificationCache;
    public static final ClassifierFactory classifierProvider;

    static {
        LocalDefaultFactory factory = new LocalDefaultFactory(16);
        classificationCache = new StaticLocal(factory);
        classifierProvider = new ClassifierFactory();
    }

    public static final void bindClassification(ContextMenuScope menuScope, Context context, boolean enabled, CharSequence text, SelectionRange selection, TextClassifierState classifierState, Invokable addItems) {
        TextClassification classification;
        // Classification applies only on API 28 or later with non-null text, selection and state;
        // otherwise the caller's items are added and default items follow only when text and
        // selection both exist.
        if (Build.VERSION.SDK_INT >= 28 && text != null && selection != null && classifierState != null && (classifierState instanceof TextClassifierState)) {
            long range = selection.packedValue;
            Object owner = classifierState.owner;
            PendingFlag pending = classifierState.pending;
            // A result is used only while the pending flag is set and its range and text equal the
            // current ones; the flag is reset whenever it was set, whether or not the result
            // matched.
            if (pending.isPending()) {
                ClassificationResult result = (ClassificationResult) classifierState.lastResult.getValue();
                classification = result == null || !SelectionRange.packedEquals(range, result.range) || !Objects2.contentEquals(text, result.text) ? null : result.classification;
                pending.reset(null);
            } else {
                classification = null;
            }
            // With no usable classification the caller's items are still added before the default
            // items.
            if (classification == null) {
                addItems.invoke(menuScope);
            } else {
                // With actions, the item for index 0 goes before the caller's items; with none, a
                // fallback item with index -1 is added only if the classification has an icon or a
                // non-empty label and also an intent or click listener.
                boolean empty = classification.getActions().isEmpty();
                if (!empty) {
                    TextClassificationItem item = new TextClassificationItem(owner, classification, 0);
                    menuScope.items.add(item);
                } else if (classification.getIcon() != null || !TextUtils.isEmpty(classification.getLabel())) {
                    if (classification.getIntent() != null || classification.getOnClickListener() != null) {
                        menuScope.items.add(new TextClassificationItem(owner, classification, -1));
                    }
                }
                addItems.invoke(menuScope);
                List<RemoteAction> actions = classification.getActions();
                int size = actions.size();
                // Actions from index 1 onward follow the caller's items; e.g. three actions give
                // index 0 before them and indexes 1 and 2 after.
                for (int i = 0; i < size; ++i) {
                    RemoteAction action = actions.get(i);
                    if (i > 0) {
                        menuScope.items.add(new TextClassificationItem(owner, classification, i));
                    }
                }
            }
            // Default items are appended last on every API 28 path, using the packed selection
            // range.
            CoroutineLauncher.appendDefaultItems(menuScope, context, enabled, text, selection.packedValue);
            return;
        }
        addItems.invoke(menuScope);
        if (text != null && selection != null) {
            CoroutineLauncher.appendDefaultItems(menuScope, context, enabled, text, selection.packedValue);
        }
    }

    public static final TextClassifierState rememberTextClassifier(TextType textType, SelectionSource selectionSource, Composer2 composer2, int i) {
        // The replace group is ended on both return paths, keeping the composer's group nesting
        // balanced.
        composer2.startReplaceGroup(430530635);
        if (Build.VERSION.SDK_INT < 28) {
            composer2.end(false);
            return null;
        }
        Context context = (Context) composer2.consume(AndroidLocals.localContext);
        StaticLocal cacheLocal = TextClassificationHelper.classificationCache;
        Transformable classifier = (Transformable) composer2.consume(cacheLocal);
        boolean changed = composer2.changed(classifier) | composer2.changed(context);
        // Rebuild when classifier or context changed, or when i's selection-source bits demand it:
        // (i & 0x70) ^ 0x30 above 0x20 asks composer2.changed, and bits 0x30 equal to 0x20 force
        // it; e.g. i = 0 asks, i = 0x10 skips asking, i = 0x20 forces. textType is not a key, so a
        // new textType alone keeps the old state.
        boolean invalid = ((i & 0x70 ^ 0x30) > 0x20 && composer2.changed(selectionSource) || (i & 0x30) == 0x20) | changed;
        Object composerValue = composer2.rememberedValue();
        if (invalid || composerValue == SlotMarkers.empty) {
            TextClassificationHelper.classifierProvider.getClass();
            composerValue = new TextClassifierState(classifier, context, textType, selectionSource);
            composer2.updateRememberedValue(composerValue);
        }
        // The remembered slot holds either the state just built or the one stored on an earlier
        // pass.
        TextClassifierState state = (TextClassifierState) composerValue;
        composer2.end(false);
        return state;
    }
}
