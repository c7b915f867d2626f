/*
 * Mutable builder for Config messages that tracks which of its six fields are set through
 * presenceBits, one bit per field in declaration order. Values enter by direct field writes, by
 * mergeFields from another Config, or by mergeFromStream parsing. buildPartial copies everything
 * into a new Config with the same presence bits, and build also runs checkInitialized. clone
 * round-trips through buildPartial and mergeFields, so only fields marked present carry over onto
 * fresh defaults.
 */
package unnamed;

public final class ConfigBuilder extends MessageBuilderBase
implements ConfigOrBuilder {

   public int presenceBits;
   public int majorVersion;
   public int minorVersion;
   public Status status;
   public int patchLevel;
   public int flags;
   public LanguageVersion languageVersion;

   /**
    * Starts with no presence bits set, status ERROR and languageVersion LANGUAGE_VERSION; the int
    * fields stay 0.
    */
   public static ConfigBuilder createDefault() {
      ConfigBuilder builder = new ConfigBuilder();
      builder.status = Status.ERROR;
      builder.languageVersion = LanguageVersion.LANGUAGE_VERSION;
      return builder;
   }

   @Override
   public l3 build() {
      Config message = buildPartial();
      message.checkInitialized();
      return message;
   }

   @Override
   public Object clone() {
      ConfigBuilder clone = createDefault();
      clone.mergeFields(buildPartial());
      return clone;
   }

   @Override
   public MessageBuilderBase mergeFromStream(CodedReader input, ExtensionRegistry extensions) {
      Config message = null;
      try {
         message = new Config(input);
      } catch (Throwable throwable) {
         // a failed parse still carries the part that was read
         if (throwable instanceof InvalidProtocolBufferException) {
            message = (Config) ((InvalidProtocolBufferException) throwable).unfinishedMessage;
         }
         // The finally block runs before the rethrow propagates, so any partial message is merged
         // into this builder first; other throwable types leave message null and merge nothing.
         throw sneakyThrow(throwable);
      } finally {
         if (message != null) {
            mergeFields(message);
         }
      }
      return this;
   }

   @Override
   public MessageBuilderBase mergeFromMessage(AbstractMessage2 other) {
      mergeFields((Config) other);
      return this;
   }

   public Config buildPartial() {
      Config message = new Config(this);
      int bitField0 = this.presenceBits;
      // Each set bit in presenceBits is mirrored into result, so result ends as presenceBits &
      // 0x3F, while values are copied whether or not their bit is set. Example: presenceBits 0x05
      // gives result 0x05, marking majorVersion and status present.
      int result = 0;
      if ((bitField0 & 0x00000001) == 0x00000001) {
         result |= 0x00000001;
      }
      message.majorVersion = this.majorVersion;
      if ((bitField0 & 0x00000002) == 0x00000002) {
         result |= 0x00000002;
      }
      message.minorVersion = this.minorVersion;
      if ((bitField0 & 0x00000004) == 0x00000004) {
         result |= 0x00000004;
      }
      message.status = this.status;
      if ((bitField0 & 0x00000008) == 0x00000008) {
         result |= 0x00000008;
      }
      message.patchLevel = this.patchLevel;
      if ((bitField0 & 0x00000010) == 0x00000010) {
         result |= 0x00000010;
      }
      message.flags = this.flags;
      if ((bitField0 & 0x00000020) == 0x00000020) {
         result |= 0x00000020;
      }
      message.languageVersion = this.languageVersion;
      message.presenceBits = result;
      return message;
   }

   public void mergeFields(Config other) {
      // Merging the default instance is a no-op, which also skips concatenating its unknown
      // fields.
      if (other == Config.DEFAULT_INSTANCE) {
         return;
      }
      if ((other.presenceBits & 0x00000001) == 0x00000001) {
         this.majorVersion = other.majorVersion;
         this.presenceBits |= 0x00000001;
      }
      if ((other.presenceBits & 0x00000002) == 0x00000002) {
         this.minorVersion = other.minorVersion;
         this.presenceBits |= 0x00000002;
      }
      if ((other.presenceBits & 0x00000004) == 0x00000004) {
         Status v = other.status;
         // getClass throws NullPointerException on a null status before the bit is set, leaving
         // the earlier fields already merged.
         v.getClass();
         this.presenceBits |= 0x00000004;
         this.status = v;
      }
      if ((other.presenceBits & 0x00000008) == 0x00000008) {
         this.patchLevel = other.patchLevel;
         this.presenceBits |= 0x00000008;
      }
      if ((other.presenceBits & 0x00000010) == 0x00000010) {
         this.flags = other.flags;
         this.presenceBits |= 0x00000010;
      }
      if ((other.presenceBits & 0x00000020) == 0x00000020) {
         LanguageVersion v = other.languageVersion;
         v.getClass();
         this.presenceBits |= 0x00000020;
         this.languageVersion = v;
      }
      unknownFields = unknownFields.concat(other.unknownFields);
   }

   // rethrows any throwable without declaring it
   @SuppressWarnings("unchecked")
   private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
      throw (T) thrown;
   }

}
