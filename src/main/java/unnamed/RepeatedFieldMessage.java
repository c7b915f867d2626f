/*
 * A protocol-buffer message with an optional int32 field 1, a repeated message field 2, extensions
 * and unknown fields. The parsing constructor reads tags until end of input or an unhandled tag,
 * then freezes the item list and unknown fields. isInitialized and getSerializedSize2 cache their
 * results on first call, and writeTo emits field 1, field 2, extensions and unknown fields in that
 * order. Bit 0 of bitField records whether field 1 was present.
 */
package unnamed;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class RepeatedFieldMessage extends ExtensionSupport {
   public static final ParserFactory PARSER = new ParserFactory(13);
   public static final RepeatedFieldMessage DEFAULT_INSTANCE = new RepeatedFieldMessage();
   public int bitField;
   public int value;
   public List items;
   public byte memoizedIsInitialized = -1;
   public int memoizedSerializedSize = -1;
   public final UnknownFieldSet unknownFields;

   static {
      DEFAULT_INSTANCE.value = 0;
      DEFAULT_INSTANCE.items = Collections.EMPTY_LIST;
   }

   public RepeatedFieldMessage(CodedReader input, ExtensionRegistry registry) {
      try {
         int done = 0;
         value = 0;
         items = Collections.EMPTY_LIST;
         UnknownFieldSetBuilder unknownFieldsBuilder = new UnknownFieldSetBuilder();
         CodedWriter unknownFieldsOutput = CodedWriter.newInstance(unknownFieldsBuilder, 1);
         int mutableBits = 0;
         while (done == 0) {
            try {
               try {
                  if (false) {
                     throw (InvalidProtocolBufferException) null;
                  }
                  // Tag 0 means end of input; tag 8 is field 1 as a varint (1 << 3 | 0) and tag 18
                  // is field 2 length-delimited (2 << 3 | 2).
                  int tag = input.readTag();
                  if (tag != 0) {
                     if (tag == 8) {
                        bitField |= 1;
                        value = input.readInt32();
                        continue;
                     }
                     if (tag == 18) {
                        // The list is allocated on the first field-2 element; bit 1 of mutableBits
                        // records that it must be made unmodifiable later.
                        if ((mutableBits & 2) != 2) {
                           items = new ArrayList<>();
                           mutableBits = 2;
                        }
                        items.add(input.readMessage(Item.DEFAULT_INSTANCE, registry));
                        continue;
                     }
                     // Other tags go to extension handling, and a false result ends parsing just
                     // as tag 0 does.
                     if (parseExtension(input, unknownFieldsOutput, registry, tag)) {
                        continue;
                     }
                  }
                  done = 1;
               } catch (InvalidProtocolBufferException e) {
                  // The partly built message travels on the exception; other IOExceptions are
                  // wrapped the same way.
                  e.unfinishedMessage = this;
                  throw e;
               } catch (IOException e) {
                  InvalidProtocolBufferException wrapped = new InvalidProtocolBufferException(e.getMessage());
                  wrapped.unfinishedMessage = this;
                  throw wrapped;
               }
            } catch (Throwable e) {
               // On failure the list and unknown fields are still finalized before rethrowing, so
               // the unfinished message attached above has an unmodifiable list and built unknown
               // fields.
               if ((mutableBits & 2) == 2) {
                  items = Collections.unmodifiableList(items);
               }
               try {
                  if (false) {
                     throw (IOException) null;
                  }
                  unknownFieldsOutput.flush();
               } catch (IOException ignored) {
               } finally {
                  unknownFields = unknownFieldsBuilder.build();
               }
               makeExtensionsImmutable();
               throw e;
            }
         }
         if ((mutableBits & 2) == 2) {
            items = Collections.unmodifiableList(items);
         }
         try {
            if (false) {
               throw (IOException) null;
            }
            unknownFieldsOutput.flush();
         } catch (IOException ignored) {
         } finally {
            unknownFields = unknownFieldsBuilder.build();
         }
         makeExtensionsImmutable();
      } catch (Throwable thrown) {
         // Checked exceptions leave the constructor without being declared.
         throw sneakyThrow(thrown);
      }
   }

   @Override
   public final boolean isInitialized() {
      // -1 means not yet computed, 0 false and 1 true; the answer is cached after the first full
      // check of items and extensions.
      byte state = this.memoizedIsInitialized;
      if (state == 1) {
         return true;
      }
      if (state == 0) {
         return false;
      }
      for (int i = 0; i < items.size(); i++) {
         if (!((Item) items.get(i)).isInitialized()) {
            this.memoizedIsInitialized = 0;
            return false;
         }
      }
      if (!isExtensionsInitialized()) {
         this.memoizedIsInitialized = 0;
         return false;
      }
      this.memoizedIsInitialized = 1;
      return true;
   }

   @Override
   public final MessageLite getDefaultInstanceForType() {
      return DEFAULT_INSTANCE;
   }

   @Override
   public final int getSerializedSize2() {
      // -1 marks an uncomputed size; nothing in this class resets the cache, so fields must not
      // change once it is set.
      int cached = memoizedSerializedSize;
      if (cached != -1) {
         return cached;
      }
      int i = 0;
      int size;
      if ((bitField & 1) == 1) {
         size = CodedWriter.computeInt32Size(1, value);
      } else {
         size = 0;
      }
      for (; i < items.size(); i++) {
         size += CodedWriter.computeMessageSize(2, (MessageLite) items.get(i));
      }
      int withExtensions = getExtensionsSerializedSize() + size;
      return memoizedSerializedSize = unknownFields.size() + withExtensions;
   }

   @Override
   public final MessageBuilder newBuilderForType() {
      // Builders start with an empty item list; toBuilder then merges this message's contents into
      // it.
      RepeatedFieldBuilder builder = new RepeatedFieldBuilder();
      builder.items = Collections.EMPTY_LIST;
      return builder;
   }

   @Override
   public final MessageBuilder toBuilder() {
      RepeatedFieldBuilder builder = new RepeatedFieldBuilder();
      builder.items = Collections.EMPTY_LIST;
      builder.mergeFrom(this);
      return builder;
   }

   @Override
   public final void writeTo(CodedWriter output) {
      // Computes and caches the size before any bytes are written.
      getSerializedSize2();
      Holder2 extensionWriter = new Holder2(this);
      if ((bitField & 1) == 1) {
         output.writeInt32(1, value);
      }
      for (int i = 0; i < items.size(); i++) {
         output.writeMessage(2, (MessageLite) items.get(i));
      }
      // Extensions go after fields 1 and 2 with 200 passed to the extension writer, and unknown
      // fields are written last.
      extensionWriter.writeFields(200, output);
      output.writeUnknownFieldSet(unknownFields);
   }

   public RepeatedFieldMessage() {
      unknownFields = UnknownFieldSet.EMPTY;
   }

   public RepeatedFieldMessage(RepeatedFieldBuilder builder) {
      super(builder);
      unknownFields = builder.unknownFields;
   }

   // Rethrows checked exceptions without declaring them
   private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
      throw (T) thrown;
   }
}
