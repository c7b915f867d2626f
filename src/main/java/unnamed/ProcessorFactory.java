/*
 * Maps an integer kind to an Emitter2 codec and also provides static helpers, each of which throws
 * an exception whose message is built by concatenating its arguments.
 */
package unnamed;

import com.github.unidbg.arm.backend.BackendException;

public final class ProcessorFactory implements InstructionLike {
    /**
     * Chosen at construction; it decides which codec every call to create returns.
     */
    public final int kind;

    public ProcessorFactory(int kind) {
        this.kind = kind;
    }

    @Override
    public Emitter2 create() {
        switch (kind) {
            case 4: {
                // Kind 4 returns a shared singleton, while every other listed kind builds a fresh
                // instance on each call.
                return SimpleCodec.INSTANCE;
            }
            case 5: {
                return new DefaultCodec();
            }
            case 6: {
                return new LineNumber(CodecKind.LINE_NUMBER);
            }
            case 7: {
                CodecKind codecKind = CodecKind.KEYED;
                return new KeyedCodec(codecKind, new AbstractKey(false));
            }
            case 8: {
                return new LebCodec(CodecKind.SIGNED_LEB, new SignedLeb128Stream(1, 0));
            }
            case 9: {
                return new NamedTypedEntry(0, CodecKind.NAMED_ENTRY.id);
            }
            case 10: {
                return new NullCodec();
            }
            case 11: {
                return new FlagCodec(CodecKind.FLAG_OFF, 0);
            }
            case 12: {
                return new FlagCodec(CodecKind.FLAG_ON, 1);
            }
            case 13: {
                return new IndexCodec(CodecKind.INDEX_ON, 1);
            }
            case 14: {
                return new IndexCodec(CodecKind.INDEX_OFF, 0);
            }
            // Kinds 18, 19, 21, 22 and 23 give DexLiteral with arguments 0, 1, 4, 3 and 2 in that
            // order, and kind 20 gives a LiteralCodec instead.
            case 18: {
                return new DexLiteral(0);
            }
            case 19: {
                return new DexLiteral(1);
            }
            case 20: {
                return new LiteralCodec();
            }
            case 21: {
                return new DexLiteral(4);
            }
            case 22: {
                return new DexLiteral(3);
            }
            case 23: {
                return new DexLiteral(2);
            }
            // Kinds 24 to 28 and the default each pair ItemKind and TokenType entries of the same
            // number with that number: 24 gives 4, 25 gives 2, 26 gives 5, 27 gives 6, 28 gives 1
            // and the default gives 3.
            case 24: {
                ReferenceType referenceType = ItemKind.KIND_FOUR;
                TokenType tokenType = TokenType.TOKEN_FOUR;
                return new TokenCodec(referenceType, tokenType, 4);
            }
            case 25: {
                ReferenceType referenceType2 = ItemKind.KIND_TWO;
                TokenType tokenType2 = TokenType.TOKEN_TWO;
                return new TokenCodec(referenceType2, tokenType2, 2);
            }
            case 26: {
                TokenType tokenType3 = TokenType.TOKEN_FIVE;
                // Here the item kind is typed as an AnnotationMapEntry rather than a
                // ReferenceType.
                AnnotationMapEntry annotationMapEntry = ItemKind.KIND_FIVE;
                return new TokenCodec(annotationMapEntry, tokenType3, 5);
            }
            case 27: {
                TokenType tokenType4 = TokenType.TOKEN_SIX;
                ReferenceType referenceType3 = ItemKind.KIND_SIX;
                return new TokenCodec(referenceType3, tokenType4, 6);
            }
            case 28: {
                ReferenceType referenceType4 = ItemKind.KIND_ONE;
                TokenType tokenType5 = TokenType.TOKEN_ONE;
                return new TokenCodec(referenceType4, tokenType5, 1);
            }
            // Every unlisted kind, including 0 to 3 and 15 to 17, reaches this branch instead of
            // raising an error.
            default: {
                ReferenceType referenceType5 = ItemKind.KIND_THREE;
                TokenType tokenType6 = TokenType.TOKEN_THREE;
                return new TokenCodec(referenceType5, tokenType6, 3);
            }
        }
    }

    /**
     * Though each helper is declared void, none of them ever returns normally.
     */
    public static void throwUnsupported() {
        throw new RequiredFieldsException(0);
    }

    public static void throwBackendCallError(Object object, Object object2, Object object3) {
        // The message has the form dvmObject=..., dvmClass=..., jmethodID=....
        throw new BackendException("dvmObject=" + object + ", dvmClass=" + object2 + ", jmethodID=" + object3);
    }

    public static void throwRequiredFields(String prefix, Object object2) {
        // Calling toString explicitly means a null object2 throws NullPointerException, whereas
        // the other helpers append null as the text "null".
        throw new RequiredFieldsException(new StringBuilder(prefix).append(object2.toString()).toString());
    }

    public static void throwDecodeErrorClosed(String prefix, Object object2, Object object3, Object object4) {
        // Differs from throwDecodeError only by the closing ')' added after the last argument.
        throw new DecodeException(new StringBuilder(prefix).append(object2).append(object3).append(object4).append(')').toString());
    }

    public static void throwBackendError(String prefix, Object object2) {
        throw new BackendException(new StringBuilder(prefix).append(object2).toString());
    }

    public static void throwFormatError(String prefix, Object object2, Object object3, Object object4) {
        String message = new StringBuilder(prefix).append(object2).append(object3).append(object4).toString();
        // Passes 0 as FormatError's second argument.
        throw new FormatError(message, 0);
    }

    public static void throwDecodeError(String prefix, Object object2, Object object3, Object object4) {
        throw new DecodeException(new StringBuilder(prefix).append(object2).append(object3).append(object4).toString());
    }
}
