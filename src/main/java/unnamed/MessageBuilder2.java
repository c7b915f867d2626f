/*
 * Builder for MessageImpl with presence bits. Bits 0x01 to 0x10 mark which scalar and option
 * fields were set. Bits 0x20 and 0x40 mark that firstList or secondList is a private mutable copy.
 * buildPartial copies the state into a new MessageImpl and freezes the lists, mergeFromImpl folds
 * another message in, and build adds the initialization check.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class MessageBuilder2
        extends MessageBuilderBase
        implements MessageBuilderLite {
    public int thirdInt;
    public List firstList;
    public List secondList;
    public int bitField;
    public int firstInt;
    public int secondInt;
    public TriState state;
    public Option options;

    public static MessageBuilder2 create() {
        MessageBuilder2 builder = new MessageBuilder2();
        // Both lists start as the same shared immutable empty list with their bits clear, so the
        // first append copies the list before adding.
        builder.state = TriState.TRUE;
        builder.options = Option.DEFAULT_INSTANCE;
        builder.firstList = Collections.emptyList();
        builder.secondList = builder.firstList;
        return builder;
    }

    @Override
    public final l3 build() {
        MessageImpl result = buildPartial();
        if (!result.isInitialized()) {
            throw new RequiredFieldsException();
        }

        return result;
    }

    @Override
    public final Object clone() {
        MessageBuilder2 builder = MessageBuilder2.create();
        // buildPartial also freezes this builder's lists, so later appends in either builder copy
        // first instead of sharing a mutable list.
        MessageImpl partial = this.buildPartial();
        builder.mergeFromImpl(partial);

        return builder;
    }

    @Override
    public final MessageBuilderBase mergeFrom(CodedReader reader, as1 registry) {
        try {
            MessageImpl value = null;

            try {
                value = new MessageImpl(reader, registry);
            } catch (lo2 e) {
                value = (MessageImpl) e.u;
                throw e;
            } finally {
                if (value != null) {
                    mergeFromImpl(value);
                }
            }

            return this;
        } catch (Throwable e) {
            throw sneakyThrow(e);
        }
    }

    @Override
    public final MessageBuilderBase mergeFrom(AbstractMessage2 other) {
        this.mergeFromImpl((MessageImpl) other);
        return this;
    }

    public final MessageImpl buildPartial() {
        MessageImpl result = new MessageImpl(this);

        int to_bitField_ = 0;
        int from_bitField_ = bitField;
        if ((from_bitField_ & 0x00000001) == 0x00000001) {
            to_bitField_ |= 0x00000001;
        }

        // Scalar fields are copied whatever their bits say; the bits only decide which presence
        // flags the result gets.
        result.firstInt = firstInt;

        if ((from_bitField_ & 0x00000002) == 0x00000002) {
            to_bitField_ |= 0x00000002;
        }

        result.secondInt = secondInt;
        if ((from_bitField_ & 0x00000004) == 0x00000004) {
            to_bitField_ |= 0x00000004;
        }

        result.state = state;
        if ((from_bitField_ & 0x00000008) == 0x00000008) {
            to_bitField_ |= 0x00000008;
        }

        result.options = options;
        if ((from_bitField_ & 0x00000010) == 0x00000010) {
            to_bitField_ |= 0x00000010;
        }

        result.thirdInt = thirdInt;
        // A mutable list is wrapped unmodifiable and its bit is cleared, so the built message and
        // the builder never share a writable list. Example: bitField 0x23 gives result bits 0x03,
        // wraps firstList and leaves the builder at 0x03.
        if ((from_bitField_ & 0x00000020) == 0x00000020) {
            firstList = Collections.unmodifiableList(firstList);
            bitField = bitField & ~0x00000020;
        }

        result.firstList = firstList;
        if ((bitField & 0x00000040) == 0x00000040) {
            secondList = Collections.unmodifiableList(secondList);
            bitField = bitField & ~0x00000040;
        }

        result.secondList = secondList;

        result.bitField = to_bitField_;
        return result;
    }

    public final void mergeFromImpl(MessageImpl other) {
        // The default instance carries nothing to merge.
        if (other == MessageImpl.DEFAULT_INSTANCE) {
            return;
        }

        int otherBits = other.bitField;
        if ((otherBits & 0x00000001) == 0x00000001) {
            int value = other.firstInt;
            this.bitField |= 0x00000001;
            this.firstInt = value;
        }

        if ((otherBits & 0x00000002) == 0x00000002) {
            int value = other.secondInt;
            this.bitField = this.bitField | 0x00000002;
            this.secondInt = value;
        }

        if ((otherBits & 0x00000004) == 0x00000004) {
            TriState value = other.state;
            this.bitField = this.bitField | 0x00000004;
            this.state = value;
        }

        if ((other.bitField & 0x00000008) == 0x00000008) {
            Option value = other.options;

            // Options already set to a non-default value are merged with other's through an
            // OptionBuilder; otherwise other's value replaces them.
            if ((this.bitField & 0x00000008) == 0x00000008 &&
                    this.options != Option.DEFAULT_INSTANCE) {
                OptionBuilder optionBuilder = Option.toBuilder(this.options);
                optionBuilder.mergeFrom(value);
                this.options = optionBuilder.build();
            } else {
                this.options = value;
            }

            this.bitField |= 0x00000008;
        }

        if ((other.bitField & 0x00000010) == 0x00000010) {
            int value = other.thirdInt;
            this.bitField = this.bitField | 0x00000010;
            this.thirdInt = value;
        }

        if (!other.firstList.isEmpty()) {
            // An empty list adopts other's list as is, with its bit cleared so the next append
            // copies it. A non-empty list is copied once if this builder doesn't already own it,
            // then appended to.
            if (this.firstList.isEmpty()) {
                this.firstList = other.firstList;
                this.bitField = this.bitField & ~0x00000020;
            } else {
                if ((this.bitField & 0x00000020) != 0x00000020) {
                    this.firstList = new ArrayList(this.firstList);
                    this.bitField |= 0x00000020;
                }

                this.firstList.addAll(other.firstList);
            }
        }

        if (!other.secondList.isEmpty()) {
            if (this.secondList.isEmpty()) {
                this.secondList = other.secondList;
                this.bitField = this.bitField & ~0x00000040;
            } else {
                if ((this.bitField & 0x00000040) != 0x00000040) {
                    this.secondList = new ArrayList(this.secondList);
                    this.bitField |= 0x00000040;
                }

                this.secondList.addAll(other.secondList);
            }
        }

        this.unknownFields = this.unknownFields.b(other.unknownFields);
    }

    // rethrows any throwable without declaring it
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

}
