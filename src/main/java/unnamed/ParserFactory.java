/*
 * Reads one length-prefixed message from a byte stream. The first byte tells end of stream apart
 * from data, availableBytes decodes the rest of the varint length prefix, and the stream is then
 * wrapped in a LimitedStream and a CodedReader. newParser picks which message class to build from
 * the kind fixed at construction. The result is checked for a clean final tag and for
 * initialization, and every throwable leaves unchecked through rethrowUnchecked.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

public final class ParserFactory {
    public ParserFactory(int kind)
    {
        this.kind = kind;
    }

    static {
        int limit = ExtensionLookup.DEFAULT_LIMIT;
    }

    /**
     * Set once in the constructor. Values 0 to 28 pick a specific message class in newParser, and
     * any other value, negatives included, builds a ProtoBody.
     */
    public final int kind;

    /**
     * Returns null only when the stream is already at its end. Otherwise it returns the parsed
     * message, or throws a ProtoParseException that carries the partly built message.
     */
    public final ParsedMessage parseFrom(ByteArrayInputStream input, ExtensionLookup extensionRegistry) {
        try {
            // A -1 here means no prefix byte at all, which is treated as a clean end rather than a
            // truncation.
            int first = input.read();
            if (first == -1) {
                return null;
            }
            // The prefix bytes have already been consumed, so the reader starts at the message
            // body, with the decoded length passed to LimitedStream.
            CodedReader parser =
                    new CodedReader(
                            new LimitedStream(input, availableBytes(input, first)));
            ParsedMessage message = (ParsedMessage) newParser(parser, extensionRegistry);
            try {
                // If the final tag check fails, the message built so far is attached to the
                // exception as unfinishedMessage before the exception is rethrown.
                parser.checkLastTag(0);
            } catch (ProtoParseException ex) {
                ex.unfinishedMessage = message;
                throw ex;
            }
            // A null message passes straight through. A message that is built but not initialized
            // is reported as an exception that still carries the message.
            if (message == null || message.isInitialized()) {
                return message;
            } else {
                ProtoParseException ex = new ProtoParseException(new AbstractMessageLite9().getMessage());
                ex.unfinishedMessage = message;
                throw ex;
            }
        } catch (Throwable undeclared) {
            throw rethrowUnchecked(undeclared);
        }
    }

    // Decodes the varint length prefix whose first byte has already been read.
    private static int availableBytes(InputStream inputStream, int b) throws ProtoParseException {
        try {
            int size = b;
            // The label lets break leave the whole if block from inside either loop, which lands
            // on return size.
            loop:
            if ((b & 0x80) != 0) {
                // size = b & 0x7f
                size &= 0x7F;
                // Offsets 7, 14, 21 and 28 allow up to four more bytes, so the prefix is five
                // bytes at most for 32 bits. Bits shifted past bit 31 are dropped.
                for (int offset = 7; offset < 32; offset += 7) {
                    b = inputStream.read();
                    if (b == -1) {
                        throw ProtoParseException.truncated();
                    }
                    // size |= (b & 0x7f) << offset
                    size |= (b & 0x7F) << offset;
                    if ((b & 0x80) == 0) break loop;
                }

                // Keep reading up to 64 bits.
                for (int offset = 35; offset < 64; offset += 7) {
                    b = inputStream.read();
                    if (b == -1) {
                        throw ProtoParseException.truncated();
                    }
                    if ((b & 0x80) == 0) break loop;
                }
                // Reached only after ten bytes in a row with the continuation bit set.
                throw new ProtoParseException("CodedInputStream encountered a malformed varint.");
            }
            return size;
        } catch (IOException e) {
            throw new ProtoParseException(e.getMessage());
        }
    }

    /**
     * T is inferred at the call site, and the unchecked cast lets any Throwable escape unchanged.
     * The method never returns normally, and its return type only lets callers write throw
     * rethrowUnchecked(...) so the compiler sees that the path ends.
     */
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable th) throws T {
        throw (T) th;
    }

    /**
     * Each message class reads itself from the CodedReader in its constructor. A
     * ProtoParseException thrown there is rethrown as is, not wrapped.
     */
    private Object newParser(CodedReader codedReader, ExtensionLookup extensionRegistry) {
        try {
            switch (kind) {
                case 0:
                    return new ProtoRecord(codedReader);
                case 1:
                    return new ProtoEntry(codedReader);
                case 2:
                    return new ProtoItem(codedReader, extensionRegistry);
                case 3:
                    return new ProtoBlock(codedReader, extensionRegistry);
                case 4:
                    return new ProtoNode(codedReader);
                case 5:
                    return new ProtoPayload(codedReader, extensionRegistry);
                case 6:
                    return new Message(codedReader, extensionRegistry);
                case 7:
                    return new FieldDescriptor2(codedReader, extensionRegistry);
                case 8:
                    return new ProtoFrame(codedReader, extensionRegistry);
                case 9:
                    return new ProtoUnit(codedReader);
                case 10:
                    return new ProtoEnvelope(codedReader, extensionRegistry);
                case 11:
                    return new Value(codedReader, extensionRegistry);
                case 12:
                    return new ProtoPacket(codedReader, extensionRegistry);
                case 13:
                    return new RepeatedFieldMessage(codedReader, extensionRegistry);
                case 14:
                    return new ProtoSegment(codedReader, extensionRegistry);
                case 15:
                    return new ProtoChunk(codedReader, extensionRegistry);
                case 16:
                    return new ProtoSection(codedReader, extensionRegistry);
                case 17:
                    return new ProtoPart(codedReader, extensionRegistry);
                case 18:
                    return new BuiltMessage(codedReader, extensionRegistry);
                case 19:
                    return new ProtoElement(codedReader, extensionRegistry);
                case 20:
                    return new ProtoDocument(codedReader);
                case 21:
                    return new ProtoSnapshot(codedReader);
                case 22:
                    return new Option(codedReader, extensionRegistry);
                case 23:
                    return new ProtoSummary(codedReader, extensionRegistry);
                case 24:
                    return new ProtoDetail(codedReader, extensionRegistry);
                case 25:
                    return new ProtoSpec(codedReader, extensionRegistry);
                case 26:
                    return new ProtoHeader(codedReader, extensionRegistry);
                case 27:
                    return new OptionList(codedReader, extensionRegistry);
                case 28:
                    return new ProtoFooter(codedReader);
                // Catches every kind outside 0 to 28.
                default:
                    return new ProtoBody(codedReader, extensionRegistry);
            }
        } catch (ProtoParseException e) {
            throw rethrowUnchecked(e);
        }
    }
}
