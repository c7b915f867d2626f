/*
 * Refers to an item through a descriptor and a fixed index, keeping item and offset in step.
 * Binding copies the list's current item to a new parent. A context update re-resolves the item
 * from descriptor and offset, and refresh moves to the item's latest version. Every item taken on
 * is stamped with this reference's index.
 */
package unnamed;

public class ListItemRef extends AbstractKey implements ItemHolder {
  public BaseStringItem item;

  public final ReferenceType descriptor;
  public final int index;

  public ListItemRef(int index, ReferenceType descriptor) {
    super(false);
    this.descriptor = descriptor;
    this.index = index;
  }

  public final void bindTo(ItemParent newParent) {
    ObservableNodeList list = findList(descriptor);
    BaseStringItem oldItem = list == null ? null : list.currentItem();
    BaseStringItem newItem = oldItem == null ? null : (BaseStringItem) oldItem.copyTo(newParent);

    // With no list or no current item, item becomes null and offset becomes 0.
    int offset = newItem != null ? newItem.offset : 0;
    if (newItem != null) {
      newItem.setIndex(this.index);
    }

    this.item = newItem;
    this.setOffset(offset);
  }

  @Override
  public final BaseStringItem getItem() {
    return this.item;
  }

  @Override
  public final void updateFromContext(ReadContext context) {
    super.updateFromContext(context);

    // The lookup runs after the superclass update, using the current offset, and a null result
    // clears item.
    BaseStringItem postUpdateItem = (BaseStringItem) this.resolve(this.descriptor, this.offset);
    this.item = postUpdateItem;
    if (postUpdateItem != null) {
      postUpdateItem.setIndex(this.index);
    }
  }

  @Override
  public final void refresh() {
    BaseStringItem item = this.item;
    BaseStringItem post = item == null ? null : (BaseStringItem) item.latest();
    // A null item or a null latest version reports an error and leaves item and offset as they
    // were.
    if (post != null) {
      this.setOffset(post.offset);
      this.item = post;
      post.setIndex(this.index);
    } else {
      ErrorReporter.report("Null item for: ".concat(this.descriptor.name));
    }
  }

  @Override
  public final String toString() {
    BaseStringItem item = this.item;
    if (item != null) {
      return item.toString();
    } else {
      // Without an item, the text falls back to "name: offset".
      return this.descriptor.name + ": " + this.offset;
    }
  }
}
