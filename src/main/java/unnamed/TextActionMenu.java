/*
 * Rebuilds an Android menu from the text-context data supplied by the first provider. Each
 * component becomes a menu item in order: standard text actions map to the platform's cut, copy,
 * paste, select-all and autofill ids, classification results become text-assist items, and
 * separators start a new menu group. A running counter sets each item's order so the menu keeps
 * the component order, and click listeners are bound per item.
 */
package unnamed;

import android.app.RemoteAction;
import android.content.Context;
import android.os.Build;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.textclassifier.TextClassification;

import java.util.List;

public final class TextActionMenu {

    public final ActionHost controller;
    public final Provider2 itemsSource;
    public final Provider2 secondarySource;
    public final View anchorView;

    public TextActionMenu(ActionHost controller,
                          Provider2 itemsSource, Provider2 secondarySource, View view) {
        this.controller = controller;
        this.itemsSource = itemsSource;
        this.secondarySource = secondarySource;
        this.anchorView = view;
    }

    public final boolean populateMenu(Menu menu) {
        // When the provider yields data equal to null per Objects2.equal, the menu is left
        // untouched and false is returned.
        TextContextMenuData data = (TextContextMenuData) this.itemsSource.get();
        if (Objects2.equal(data, null)) {
            return false;
        }
        menu.clear();
        List components = data.components;
        int count = components.size();
        // assistIndex is the order value, advanced after each added item; idCounter is the group
        // id, advanced only at separators. For [Copy, Separator, Paste], Copy gets group 1, order
        // 1 and Paste gets group 2, order 2.
        int assistIndex = 1;
        int idCounter = 1;
        for (int index = 0; index < count; index++) {
            MenuItemModel item = (MenuItemModel) components.get(index);
            if (item instanceof TextContextMenuItem) {
                int actionId = assistIndex + 1;
                Object obj = item.type;
                int androidId = assistIndex;
                // Items with no matching standard type use their order value as the item id.
                if (Objects2.equal(obj, MiscUtils.CUT)) {
                    androidId = android.R.id.cut;
                } else if (Objects2.equal(obj, MiscUtils.COPY)) {
                    androidId = android.R.id.copy;
                } else if (Objects2.equal(obj, MiscUtils.PASTE)) {
                    androidId = android.R.id.paste;
                } else if (Objects2.equal(obj, MiscUtils.SELECT_ALL)) {
                    androidId = android.R.id.selectAll;
                } else if (Objects2.equal(obj, MiscUtils.AUTOFILL)) {
                    androidId = android.R.id.autofill;
                }
                TextContextMenuItem atomic = (TextContextMenuItem) item;
                MenuItem menuItem = menu.add(idCounter, androidId, assistIndex, atomic.label);
                // 2 is MenuItem.SHOW_AS_ACTION_ALWAYS, so each text action is kept in the action
                // bar.
                menuItem.setShowAsAction(2);
                menuItem.setOnMenuItemClickListener(new MenuClickListener(0, atomic, this));
                assistIndex = actionId;
            } else if (item instanceof TextClassificationItem) {
                // Below API 28 classification items are skipped and use no order value, so later
                // items close the gap.
                if (Build.VERSION.SDK_INT >= 28) {
                    int actionId2 = assistIndex + 1;
                    Context context = this.anchorView.getContext();
                    TextClassificationItem atomic2 = (TextClassificationItem) item;
                    TextClassification classification = atomic2.classification;
                    int ai = atomic2.actionIndex;
                    // A negative action index means the classification's own label and icon are
                    // shown, and a click goes to the classification through the context.
                    if (ai < 0) {
                        MenuItem menuItem2 = menu.add(android.R.id.textAssist, android.R.id.textAssist, assistIndex, classification.getLabel());
                        menuItem2.setShowAsAction(2);
                        menuItem2.setIcon(classification.getIcon());
                        menuItem2.setOnMenuItemClickListener(new MenuClickListener(1, context, classification));
                    } else {
                        // Only action 0 gets the textAssist id, is always shown and always has an
                        // icon; other actions get id 0, are never shown as actions and carry an
                        // icon only when the action asks for one. An index past the action list
                        // throws.
                        boolean primary = ai == 0;
                        RemoteAction action = (RemoteAction) classification.getActions().get(ai);
                        int id = android.R.id.textAssist;
                        int itemId = primary ? id : 0;
                        MenuItem menuItem3 = menu.add(id, itemId, assistIndex, action.getTitle());
                        menuItem3.setShowAsAction(primary ? 2 : 0);
                        if (primary || action.shouldShowIcon()) {
                            menuItem3.setIcon(action.getIcon().loadDrawable(context));
                        }
                        menuItem3.setOnMenuItemClickListener(new RemoteActionClickListener(action));
                    }
                    assistIndex = actionId2;
                }
            } else if (item instanceof SeparatorItem) {
                // A separator adds no item; it only moves later items into the next group.
                idCounter++;
            }
        }
        return true;
    }
}
