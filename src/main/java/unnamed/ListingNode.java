/*
 * Tree node for a method listing that owns a body slot (blockHolder, registered as slot 2) and
 * writes the method out as directive text. getOrCreateBody makes sure the node holds a body it
 * alone owns, replacing a shared or foreign one with a copy. It also sizes a newly created body's
 * register frame from the method signature. onAttach and writeTo both point the body's
 * cachedRefTable back at this node before use. writeTo emits the directive line, the access flags
 * and the signature, then the parameter entries and children unless the writer has already visited
 * the body.
 */
package unnamed;

import java.io.IOException;
import java.util.Iterator;

public final class ListingNode extends IndexedNode {

  public final BlockHolder blockHolder = new BlockHolder(false);

  public ListingNode() {
    super(1, ItemKind.LISTING);
    this.addSlot(2, this.blockHolder);
  }

    @Override
    public final ItemKey getKey() {
        return (MethodRef2) super.getKey();
    }

  /**
   * Access flags come from the int in endSentinel, paired with 1 and used to filter
   * AccessFlag.VALUES.
   */
  public final FilteredArrayIterator attributeIterator() {
    int flags = this.endSentinel.value;
    Ref2 filter = new Ref2(flags, 1);
    return new FilteredArrayIterator(AccessFlag.VALUES, filter);
  }

  public final MethodRef2 getTypedKey() {
    return (MethodRef2) super.getKey();
  }

  public final MethodBody getOrCreateBody() {
    BlockHolder holder = this.blockHolder;
    CodeBlock block = holder.content;
    MethodBody existing = (MethodBody) block;
    int registerCount = 0;
    FlaggedItem none = null;
    ItemType kind = ItemKind.REFERENCE;
    if (block == null) {
      block = null;
    } else {
      // Breaking out of this label keeps the current block; that happens only when it is unshared
      // and owned by no node or by this node.
      detach: {
        if (!block.shared) {
          Node owner = block.owner;
          if (owner == null || owner == this) {
            break detach;
          }
        }
        // The block is shared or owned by another node, so a fresh one replaces it.
        Slot slot = holder.getOrCreate(kind);
        block = (CodeBlock) (slot != null ? slot.newInstance() : null);
        CodeBlock previous = holder.content;
        if (previous != null) {
          // Copies the old contents into the replacement; the previous block itself is not
          // modified here.
          block.copyFrom(previous);
        }
        int length = block != null ? block.getLength() : 0;
        holder.content = block;
        holder.setLength(length);
        FlaggedItem current = holder.content;
        if (current != null) {
          // Flag 1024 is set on a newly installed block, as it is in the empty-holder path below.
          current.addFlags(1024);
        }
      }
      // Runs for kept and replaced blocks alike, so either one ends up attached to this node.
      block.attachTo(this);
    }

    // Reached only when the holder had no content on entry.
    if (block == null) {
      Slot slot = holder.getOrCreate(kind);
      block = (CodeBlock) (slot != null ? slot.newInstance() : none);
      int length = block != null ? block.getLength() : 0;
      holder.content = block;
      holder.setLength(length);
      FlaggedItem current = holder.content;
      if (current != null) {
        current.addFlags(1024);
      }
      CodeBlock attached = holder.content;
      if (attached != null) {
        attached.attachTo(this);
      }
    }

    MethodBody body = (MethodBody) block;
    // Register sizing runs only when the holder was empty on entry; a body that already existed
    // keeps its frame, even if it was replaced by a copy.
    if (existing == null) {
      body.cachedRefTable = this;
      FrameInfo frame = body.frame;
      MethodListing listing = (MethodListing) this.entry;
      if (listing != null) {
        SignatureEntry signatureInfo = listing.getSignature();
        if (signatureInfo != null) {
          TypeList signature = signatureInfo.getParameterTypeList();
          if (signature != null) {
            TypeNode[] nodes = signature.nodes;
            if (nodes != null) {
              registerCount = 0;
              // Wide parameters take two registers.
              for (TypeNode param : nodes) {
                // With parameters int, long and Object, where only long reports isWide, the loop
                // gives 1 + 2 + 1 = 4, and a non-static method then gets 5.
                int next = registerCount + 1;
                TypeRef paramRef = param.getKey();
                if (paramRef != null ? paramRef.isWide() : false) {
                  registerCount += 2;
                } else {
                  registerCount = next;
                }
              }
            }
          }
        }
        // Non-static methods need one more register for the receiver.
        if (!AccessFlag.STATIC.hasFlag(this.endSentinel.value)) {
          registerCount++;
        }
      }
      // Both frame values get the same count; without a listing they are set to 0.
      frame.primary.setValue(registerCount);
      frame.secondary.setValue(registerCount);
    }

    return body;
  }

  /**
   * Returns the parameter count, or 0 when the listing, the signature or the type list is missing.
   */
  public final int countItems() {
    MethodListing entry = (MethodListing) this.entry;
    if (entry != null) {
      SignatureEntry signature = entry.getSignature();
      if (signature != null) {
        CountedList types = signature.getParameterTypeList();
        if (types != null) {
          return types.items.size();
        }
      }
    }

    return 0;
  }

  @Override
  public final SmaliModel getModel() {
    // Any call ends in a NullPointerException from throw null.
    throw null;
  }

  @Override
  public final void onAttach(ReadContext context) {
    // super runs first; an existing body is then re-attached and re-linked to this node, as
    // getOrCreateBody does.
    super.onAttach(context);
    MethodBody body = (MethodBody) this.blockHolder.content;
    if (body != null) {
      body.attachTo(this);
      body.cachedRefTable = this;
    }
  }

    @Override
    public final void writeTo(CodeWriter codeWriter) throws IOException {
        MethodRef2 key = getTypedKey();
        // Output order is byte 1, directive start, flags, signature line, optional parameter
        // entries and children, block end, directive end; the start and end calls must stay
        // paired.
        codeWriter.writeByte(1);
        SmaliModel.DIRECTIVE.write(codeWriter);
        FilteredArrayIterator iterator = attributeIterator();
        IntValueSlot extraRef = this.extraRef;
        Iterator empty = EmptyIterator.INSTANCE;
        Iterator extraIterator;
        // Extra entries from extraRef, filtered from Codec.ANY with 3, follow the access flags;
        // without extraRef only the access flags are written.
        if (extraRef != null) {
            int value = extraRef.value;
            Ref2 filter = new Ref2(value, 3);
            extraIterator = new FilteredArrayIterator(Codec.ANY, filter);
        } else {
            extraIterator = empty;
        }
        codeWriter.writeAll(ConcatIterator.concat(iterator, extraIterator));
        ((MethodListing) this.entry).writeBody(codeWriter, false);
        codeWriter.endLine();
        MethodBody methodBody = (MethodBody) this.blockHolder.content;
        if (methodBody != null) {
            methodBody.cachedRefTable = this;
        }
        // When the writer has already visited the body, parameter and child entries are skipped,
        // leaving only the header and the block end.
        if (!codeWriter.isVisited(methodBody)) {
            Iterator iterator2;
            // Parameter entries are written only when the signature lists at least one parameter.
            if (countItems() != 0) {
                iterator2 = MappedIterator.create(IterableFactory2.of(new TypedHolder(19, this)), new IndexMapper(18));
            } else {
                iterator2 = empty;
            }
            codeWriter.writeEntries(iterator2);
            codeWriter.writeEntries(iterateChildren());
        }
        codeWriter.endBlock();
        SmaliModel.DIRECTIVE.end(codeWriter);
    }

    @Override
    public final String toString() {
        // The full form with flags is used only while the tree exists and is not updating;
        // otherwise only the directive and the key are printed.
        NodeTree tree = this.self();
        if (tree != null && !tree.updating) {
            MethodListing listing = (MethodListing) this.entry;
            if (listing != null) {
                return SmaliModel.DIRECTIVE + " " + Encoder2.flagsToString(this.attributeIterator()) + " " + listing.toString();
            }
            // Without a listing, the value of startSentinel follows the flags.
            return SmaliModel.DIRECTIVE + " " + Encoder2.flagsToString(this.attributeIterator()) + " " + this.startSentinel.value;
        }
        return SmaliModel.DIRECTIVE + " " + (MethodRef2) super.getKey();
    }
}
