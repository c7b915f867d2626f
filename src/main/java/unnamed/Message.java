/*
 * Message in protocol-buffer wire format with two optional fields: field 1, an int under tag 8,
 * and field 2, a nested FieldDescriptor2 under tag 18. bitField0 records which fields are present,
 * with bit 1 for field 1 and bit 2 for field 2. Any other field is kept as raw unknownFields bytes
 * and written back unchanged. isInitialized and getSerializedSize cache their results on first
 * call, so later changes to the public fields are not reflected.
 */
package unnamed;

import java.io.IOException;

public final class Message extends AbstractMessage2 {
   public static final ParserFactory PARSER = new ParserFactory(6);
   public static final Message DEFAULT_INSTANCE = new Message();
   /**
    * -1 means not yet computed, 0 means false and 1 means true.
    */
   public byte memoizedIsInitialized = -1;
   public int memoizedSize = -1;
   public final qa0 unknownFields;
   public int number;
   public FieldDescriptor2 nested;
   public int bitField0;

   static {
      DEFAULT_INSTANCE.number = 0;
      DEFAULT_INSTANCE.nested = FieldDescriptor2.DEFAULT;
   }

   /**
    * A tag is the field number shifted left three bits plus the wire type: tag 8 is field 1 with
    * type 0 and tag 18 is field 2 with type 2.
    */
   public Message(CodedReader reader, as registry) {
      try {
         this.number = 0;
         this.nested = FieldDescriptor2.DEFAULT;
         OutputBuffer output = new OutputBuffer();
         boolean done = false;
         CodedWriter writer = CodedWriter.newInstance(output, 1);

         try {
            while(!done) {
               int tag = reader.readTag();
               // A zero tag marks the end of input, and a false result from skipField also ends
               // the loop.
               if(tag != 0) {
                  if(tag == 8) {
                     this.bitField0 = 1 | this.bitField0;
                     this.number = reader.readInt();
                     continue;
                  }

                  if(tag == 18) {
                     Builder builder;
                     // A repeated occurrence of field 2 is merged into the earlier value rather
                     // than replacing it.
                     if((this.bitField0 & 2) == 2) {
                        FieldDescriptor2 current = this.nested;
                        current.getClass();
                        builder = FieldDescriptor2.newBuilder(current);
                     } else {
                        builder = null;
                     }

                     FieldDescriptor2 parsed = (FieldDescriptor2)reader.readMessage(FieldDescriptor2.PARSER, registry);
                     this.nested = parsed;
                     if(builder != null) {
                        builder.mergeFrom(parsed);
                        this.nested = builder.build();
                     }

                     this.bitField0 = this.bitField0 | 2;
                     continue;
                  }

                  boolean skipped = reader.skipField(tag, writer);
                  if(skipped) {
                     continue;
                  }
               }

               done = true;
            }
         } catch (lo2 e) {
            // Attaches this partially built message to the exception in field u before rethrowing.
            e.u = this;
            throw e;
         } catch (IOException e) {
            // Any other IOException is wrapped in lo2 with the same text and the partial message.
            lo2 wrapped = new lo2(e.getMessage());
            wrapped.u = this;
            throw wrapped;
         } finally {
            try {
               // This runs in finally, so unknown fields read before a failure still reach
               // unknownFields; a flush error is ignored.
               writer.flush();
            } catch (IOException e) {
            } finally {
               this.unknownFields = output.toBytes();
            }
         }
      } catch (Throwable thrown) {
         throw rethrow(thrown);
      }
   }

   @Override
   public final boolean isInitialized() {
      byte initialized = this.memoizedIsInitialized;
      if(initialized == 1) {
         return true;
      } else if(initialized == 0) {
         return false;
      } else {
         int fields = this.bitField0;
         // Initialized only when field 1 is present and field 2 is present and itself initialized;
         // a bitField0 of 1 gives false.
         if((fields & 1) == 1) {
            if((fields & 2) == 2) {
               if(!this.nested.isInitialized()) {
                  this.memoizedIsInitialized = 0;
                  return false;
               } else {
                  this.memoizedIsInitialized = 1;
                  return true;
               }
            } else {
               this.memoizedIsInitialized = 0;
               return false;
            }
         } else {
            this.memoizedIsInitialized = 0;
            return false;
         }
      }
   }

   @Override
   public final int getSerializedSize() {
      int cached = this.memoizedSize;
      if(cached != -1) {
         return cached;
      } else {
         int size;
         if((this.bitField0 & 1) == 1) {
            size = CodedWriter.computeIntSize(1, this.number);
         } else {
            size = 0;
         }

         if((this.bitField0 & 2) == 2) {
            size += CodedWriter.computeMessageSize(2, this.nested);
         }

         size += this.unknownFields.size();
         // After this, number, nested or bitField0 changes no longer affect the returned size.
         this.memoizedSize = size;
         return size;
      }
   }

   @Override
   public final MessageBuilderBase newBuilderForType() {
      MessageBuilder3 builder = new MessageBuilder3(0);
      builder.nested = FieldDescriptor2.DEFAULT;
      return builder;
   }

   @Override
   public final MessageBuilderBase toBuilder() {
      MessageBuilder3 builder = new MessageBuilder3(0);
      builder.nested = FieldDescriptor2.DEFAULT;
      builder.mergeFrom(this);
      return builder;
   }

   @Override
   public final void writeTo(CodedWriter writer) {
      // Called only to fill the size cache before anything is written.
      this.getSerializedSize();
      if((this.bitField0 & 1) == 1) {
         writer.writeInt(1, this.number);
      }

      if((this.bitField0 & 2) == 2) {
         writer.writeMessage(2, this.nested);
      }

      writer.writeRaw(this.unknownFields);
   }

   public Message() {
      this.unknownFields = qa0.u;
   }

   public Message(MessageBuilder3 builder) {
      this.unknownFields = builder.unknownFields;
   }

   private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
      throw (T) thrown;
   }
}
