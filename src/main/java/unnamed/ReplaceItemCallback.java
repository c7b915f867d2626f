/*
 * Callback that takes new text, builds a mutable list from items, replaces the entry at index with
 * an edited ItemEditor, and hands the list to onChange.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

public final class ReplaceItemCallback implements Invokable {
    public final int variant;
    public final Invokable onChange;
    public final List items;
    public final int index;
    public final ItemEditor item;

    public ReplaceItemCallback(Invokable onChange, List items, int index, ItemEditor item, int variant) {
        this.variant = variant;
        this.onChange = onChange;
        this.items = items;
        this.index = index;
        this.item = item;
    }

    @Override
    public final Object accept(Object value) {
        String text = (String) value;
        // Variant 0 passes the text as the first edit argument with flag 2; every other variant
        // passes it as the second argument with flag 1, so e.g. variant 5 behaves like 1.
        switch (this.variant) {
            case 0: {
                // set needs 0 <= index < list size; otherwise it throws before onChange is called.
                ArrayList list = CollectionHelpers.toMutableList(this.items);
                list.set(this.index, ItemEditor.edit(this.item, text, null, 2));
                this.onChange.accept(list);
                return UnitValue.INSTANCE;
            }
            default: {
                ArrayList list = CollectionHelpers.toMutableList(this.items);
                list.set(this.index, ItemEditor.edit(this.item, null, text, 1));
                this.onChange.accept(list);
                return UnitValue.INSTANCE;
            }
        }
    }
}
