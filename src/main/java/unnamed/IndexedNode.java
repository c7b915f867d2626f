/*
 * Tree node tied to an entry of a string table, with its position stored as a delta. The start
 * sentinel child holds the gap from the previous sibling's offset, and computeOffset adds these
 * gaps up along the parent list and caches the sum. onAttach resolves the entry from that offset,
 * while setKey and recomputeOffset go the other way and rewrite the delta from the entry's index.
 * The owner entry is found through the parent list or a symbol-table lookup, and registerWithOwner
 * and iterateChildren then reach the owner's per-kind sync lists.
 */
package unnamed;

import java.util.Iterator;

public abstract class IndexedNode extends TreeNode implements Comparable, ConfigSource, NodeLike {
   public BaseStringItem entry;
   /**
    * Absolute offset: start sentinel value plus the previous sibling's absolute offset.
    */
   public int cachedOffset;
   /**
    * When true, cachedOffset is reused without walking siblings; recomputeOffset clears it.
    */
   public boolean offsetDirty;
   public final ReferenceType keyFactory;
   public final AbstractKey startSentinel;
   public final AbstractKey endSentinel;
   public OrderedEntry2 extraRef;

   public IndexedNode(int baseSize, ReferenceType keyFactory) {
      // Two extra child slots hold the sentinels, at indices 0 and 1.
      super(baseSize + 2);
      this.keyFactory = keyFactory;
      this.startSentinel = new AbstractKey(true);
      this.endSentinel = new AbstractKey(false);
      this.attachChild(0, this.startSentinel);
      this.attachChild(1, this.endSentinel);
   }

   @Override
   public void onAttach(ReadContext r) {
      super.onAttach(r);
      // The entry is found by summed offset, so the result depends on the preceding siblings
      // already being in the parent list.
      BaseStringItem found = (BaseStringItem)this.findEntry(this.keyFactory, this.computeOffset());
      this.entry = found;
      if (found != null) {
         found.setFlag(1024);
      }
   }

   public final void setKey(ItemParent key) {
      BaseStringItem k = this.entry;
      // A key equal to the current entry's key changes nothing; otherwise the entry is found or
      // created and the stored delta is rewritten.
      if (k == null || !key.equals(k.getKey())) {
         BaseStringItem found = (BaseStringItem)this.getChild(this.keyFactory).findOrCreate(key);
         this.entry = found;
         this.recomputeOffset();
      }
   }

   public final int compareTo(Object rawOther) {
      IndexedNode other = (IndexedNode)rawOther;
      // A null other sorts after this node; otherwise the entries decide the order.
      return other == null ? -1 : ItemComparator.compare(this.entry, other.entry);
   }

   public final int computeOffset() {
      // Example: a previous sibling at offset 10 and a start value of 4 give 14; a first node, or
      // one without a parent, takes its start value as is.
      if (!this.offsetDirty) {
         this.offsetDirty = true;
         IndexedNode previous = null;
         SmaliMemberList list = (SmaliMemberList)this.parent;
         int offsetValue = this.startSentinel.value;
         if (list != null) {
            Emitter2 child = list.childAt(this.index - 1);
            previous = (IndexedNode)child;
            if (child != null) {
               // Recurses back through the list, each sibling caching its own sum on the way.
               int previousOffset = previous.computeOffset();
               this.cachedOffset = offsetValue + previousOffset;
               return this.cachedOffset;
            }
         }

         this.cachedOffset = offsetValue;
         return this.cachedOffset;
      } else {
         return this.cachedOffset;
      }
   }

   @Override
   public ItemParent getKey() {
      BaseStringItem item = this.entry;
      return item != null ? item.getKey() : null;
   }

   @Override
   public final void refreshLayout() {
      this.recomputeOffset();
   }

   public final void registerWithOwner(NodeTree tree) {
      OrderedEntry owner = this.findOwnerEntry();
      OwnerState ownerState = owner != null ? (OwnerState)owner.states.get(owner) : null;
      // VariableDeclaration and ListingNode each use their own sync on the owner state, which must
      // exist for these types.
      if (this instanceof VariableDeclaration) {
         NodeSync sync = ownerState.variableSync;
         // When the given tree has a different root, its registrations are copied into the owner's
         // registry tree, and that tree is synced instead.
         if (ownerState.getTree() != tree.getTree()) {
            NodeTree ownerTree = (NodeTree)ownerState.getChild(ItemKind.CHILD_KIND).getRegistry();
            ownerTree.getClass();
            if (tree != ownerTree) {
               Iterator iterator = FilteredArrayIterator.iteratorOf(tree.items);

               while (iterator.hasNext()) {
                  Registration registration = (Registration)iterator.next();
                  ownerTree.add(registration.node);
               }
            }

            tree = ownerTree;
         }

         sync.syncNode((VariableDeclaration)this, tree);
      } else if (this instanceof ListingNode) {
         NodeSync sync = ownerState.listingSync;
         if (ownerState.getTree() != tree.getTree()) {
            NodeTree ownerTree = (NodeTree)ownerState.getChild(ItemKind.CHILD_KIND).getRegistry();
            ownerTree.getClass();
            if (tree != ownerTree) {
               Iterator iterator = FilteredArrayIterator.iteratorOf(tree.items);

               while (iterator.hasNext()) {
                  Registration registration = (Registration)iterator.next();
                  ownerTree.add(registration.node);
               }
            }

            tree = ownerTree;
         }

         sync.syncNode((ListingNode)this, tree);
      } else {
         ownerState.getClass();
      }
   }

   public final Iterator iterateChildren() {
      OrderedEntry owner = this.findOwnerEntry();
      OwnerState ownerState = owner != null ? (OwnerState)owner.states.getDefault() : null;
      if (ownerState == null) {
         return EmptyIterator.INSTANCE;
      } else {
         Iterator iterator;
         // An exact class match, so subclasses of these two types get the warning and null instead
         // of an iterator.
         if (this.getClass() == VariableDeclaration.class) {
            VariableDeclaration node = (VariableDeclaration)this;
            iterator = IteratorTransforms.transform(ownerState.variableSync.nodes.iterator(), new ItemFunction(node, 1));
         } else {
            if (this.getClass() != ListingNode.class) {
               Logger2.warn("Unknown class type: ", this.getClass());
               return null;
            }

            ListingNode node = (ListingNode)this;
            iterator = IteratorTransforms.transform(ownerState.listingSync.nodes.iterator(), new ItemFunction(node, 1));
         }

         // The mapped sync nodes are chained with the projection, and the Predicate3 transform is
         // applied only when the iterator is not empty.
         iterator = Transforms.chain(iterator, new ProjectionFunction(23));
         return !iterator.hasNext() ? iterator : IteratorTransforms.transform(iterator, new Predicate3(21));
      }
   }

   public final OrderedEntry findOwnerEntry() {
      ParentNode grandParent = null;
      SmaliMemberList list = (SmaliMemberList)this.parent;
      OrderedEntry entry;
      // Fast path: the parent list already knows its owner.
      if (list != null && (entry = list.owner) != null) {
         return entry;
      } else {
         NodeRoot tree = this.getTree();
         // No lookup runs while the tree is updating; the method then returns null.
         if (tree != null && !tree.updating) {
            ItemParent key = this.getKey();
            ParameterRef ref = null;
            if (key != null) {
               ref = key.getRef();
            }

            if (ref != null) {
               ObservableNodeList symbols = this.findChild(ItemKind.SYMBOL_TABLE_KIND);
               SymbolMap symbolMap = null;
               if (symbols != null) {
                  symbolMap = symbols.getSymbolTable();
               }

               if (symbolMap != null) {
                  // The owner is the symbol-table entry for the key's ref.
                  OrderedEntry found = (OrderedEntry)symbolMap.get(ref);
                  if (found != null) {
                     SmaliMemberList parentList = (SmaliMemberList)this.parent;
                     if (parentList != null) {
                        grandParent = (ParentNode)parentList.parent;
                     }

                     // Without a grandparent the found entry is neither shared nor returned, and
                     // the method returns null.
                     if (grandParent != null) {
                        Emitter2[] children = grandParent.children;

                        Iterator iterator;
                        if (FilteredArrayIterator.isAllNull(children)) {
                           iterator = EmptyIterator.INSTANCE;
                        } else {
                           iterator = new FilteredArrayIterator(children, 4, 4, null);
                        }

                        // every sibling list shares the resolved owner
                        while (iterator.hasNext()) {
                           Emitter2 child = (Emitter2)iterator.next();
                           ((SmaliMemberList)child).setOwner(found);
                        }

                        return found;
                     }
                  }
               }
            }
         }

         return null;
      }
   }

   public final void recomputeOffset() {
      int previousOffset = 0;
      // Cleared first so the next computeOffset sums again instead of reusing the old value.
      this.offsetDirty = false;
      SmaliMemberList list = (SmaliMemberList)this.parent;
      IndexedNode previous = null;
      if (list != null && (previous = (IndexedNode)list.childAt(this.index - 1)) != null) {
         previousOffset = previous.computeOffset();
      }

      BaseStringItem current = this.entry;
      // Stores the entry index relative to the previous sibling, e.g. index 14 after a sibling at
      // 10 stores 4; the entry must be non-null.
      int newValue = current.index - previousOffset;
      this.startSentinel.setValue(newValue);
      current.setFlag(1024);
   }
}
