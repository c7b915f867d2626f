/*
 * Multi-purpose factory whose integer type selects what toString and newCollection produce;
 * instances also serve as helpers for building, copying and restructuring ParseTreeNode trees and
 * ParseToken copies. Static helpers pack pairs of floats into longs for size ranges, convert hex
 * or UTF-8 text to ByteSeq, and compute a case-insensitive string hash. Cipher suite lookups go
 * through the static CipherSuiteInfo.INSTANCES map, which getCipherSuite fills lazily and
 * registerCipherSuite overwrites directly.
 */
package unnamed;

import android.content.pm.PackageManager;
import android.content.pm.Signature;

import java.io.IOException;
import java.io.StringWriter;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Objects;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentSkipListMap;

public class ObjectFactory implements ElementFactory, ContextKey, Describable, CollectionFactory, KeyedStreamSource, NamedTyped {

	/**
	 * Read only by toString (11, 13) and newCollection (14 to 21); other values fall back to the
	 * defaults in those switches.
	 */
	public final int type;
	
	public ObjectFactory(int type) {
		this.type = type;
	}
	
   /**
    * Fixes type to 9 and requires a non-empty list; if Logger3.fail returns, throw null raises a
    * NullPointerException, and the list itself is never kept.
    */
   public ObjectFactory(ArrayList conditions) {
	  type = 9;
      if (conditions.isEmpty()) {
         Logger3.fail("Conditions list can't be empty");
         throw null;
      }
   }

/**
 * Like getDescription and getName, returns null for every instance regardless of type.
 */
@Override
public String getType() {
	return null;
}

@Override
public String getDescription() {
	return null;
}

@Override
public String getName() {
	return null;
}

public static SizeRangeList newZeroRange(List conditions) {
      // Packs two floats into one long: the first float's raw bits go in the high 32 bits and the
      // second's, masked to avoid sign extension, in the low 32; here min is (0, 0) and max is (0,
      // +infinity).
      long minSize = (long)Float.floatToRawIntBits(0.0F) << 32 | (long)Float.floatToRawIntBits(0.0F) & 4294967295L;
      long maxSize = (long)Float.floatToRawIntBits(0.0F) << 32 | (long)Float.floatToRawIntBits(Float.POSITIVE_INFINITY) & 4294967295L;
      return new SizeRangeList(conditions, minSize, maxSize);
   }

public static SizeRangeList newInfinityRange(List conditions) {
      long minSize = (long)Float.floatToRawIntBits(0.0F) << 32 | (long)Float.floatToRawIntBits(0.0F) & 4294967295L;
      // Same packing as newZeroRange but with the halves of maxSize swapped, giving (+infinity,
      // 0).
      long maxSize = (long)Float.floatToRawIntBits(Float.POSITIVE_INFINITY) << 32 | (long)Float.floatToRawIntBits(0.0F) & 4294967295L;
      return new SizeRangeList(conditions, minSize, maxSize);
   }

public ParseTreeNode collapseSingleChild(final ParseTreeNode parseTreeNode) {
		// Only nil nodes collapse: no children gives null, exactly one child is returned detached
		// with parent null and childIndex -1, and nil nodes with two or more children, non-nil
		// nodes and null pass through unchanged.
		if(parseTreeNode != null && parseTreeNode.isNil()) {
			if(parseTreeNode.getChildCount() == 0) return null;
			else if(parseTreeNode.getChildCount() == 1) {
				final ParseTreeNode singleChild = parseTreeNode.getChild(0);
				singleChild.parent = null;
				singleChild.childIndex = -1;
				return singleChild;
			}
		}
		return parseTreeNode;
	}

public void copyIndices(final ParseTreeNode parseTreeNode, final ParseToken fromToken, final ParseToken toToken) {
	if(parseTreeNode != null) {
		// A missing token yields index 0, not -1, so getStartIndex and getEndIndex will not fall
		// back to the node's token for these values.
		final int startIndex = fromToken != null ? fromToken.index : 0;
		final int endIndex = toToken != null ? toToken.index : 0;
		parseTreeNode.startIndex = startIndex;
		parseTreeNode.endIndex = endIndex;
	}
}

@Override
public Emitter2[] newArray(final int count) {
		// A zero count returns the shared empty array; otherwise the runtime type is
		// SimpleEmitter[], so storing any other Emitter2 type into it throws ArrayStoreException.
		if(count == 0) return EmptyArrays.EMITTERS;
		return new SimpleEmitter[count];
	}

@Override
public Emitter2 createDefault() {
	return new SimpleEmitter(ItemKind.DEFAULT);
}

  public long computeDistance(long first, long second) {
      float factor = Dialogs.computeFactor(first, second);
      // The same factor fills both halves, so for any factor the high and low 32 bits hold
      // identical raw float bits.
      long packed = (long)Float.floatToRawIntBits(factor) << 32 | (long)Float.floatToRawIntBits(factor) & 4294967295L;
      int marker = ScaleValue.MARKER;
      return packed;
   }
  
      /**
       * Synchronized on this instance around the read-then-insert on the shared map. On a miss it
       * swaps a leading TLS_ or SSL_ for the other (substring(4) drops the four-character prefix),
       * so "TLS_X" also tries "SSL_X", and it creates a new suite only if neither name is present.
       */
      public synchronized CipherSuiteInfo getCipherSuite(String javaName) {
         LinkedHashMap suites = CipherSuiteInfo.INSTANCES;
         CipherSuiteInfo suite = (CipherSuiteInfo)suites.get(javaName);
         if (suite == null) {
            // the same suite may be registered under its TLS_ or SSL_ alias
            String lookupName;
            if (StartsWithKt.startsWith(javaName, "TLS_", false)) {
               lookupName = "SSL_".concat(javaName.substring(4));
            } else if (StartsWithKt.startsWith(javaName, "SSL_", false)) {
               lookupName = "TLS_".concat(javaName.substring(4));
            } else {
               lookupName = javaName;
            }
            suite = (CipherSuiteInfo)suites.get(lookupName);

            if (suite == null) {
               suite = new CipherSuiteInfo(javaName);
            }

            // Stored under the requested name even when found by alias, so both names then map to
            // the same object and the next lookup hits directly.
            suites.put(javaName, suite);
         }

         return suite;
      }

	public int childCount(final Object parseTreeNode) {
		// Null is treated as a tree with zero children.
		if(parseTreeNode == null) return 0;
		return ((ParseTreeNode)parseTreeNode).getChildCount();
	}

	public Object attachRoot(ParseTreeNode parseTreeNode, final ParseTreeNode parseTreeNode2) {
		// A nil root with one child is replaced by that child; with more than one child it reports
		// a failure and returns null; a nil root with no children stays the root and receives the
		// new child.
		if(parseTreeNode.isNil()) {
			final int childCount = parseTreeNode.getChildCount();
			if(childCount == 1) parseTreeNode = parseTreeNode.getChild(0);
			else if(childCount > 1) {
				Logger3.failState("more than one node as root (TODO: make exception hierarchy)");
				return null;
			}
		}
		parseTreeNode.addChild(parseTreeNode2);
		return parseTreeNode;
	}

	public ParseTreeNode createNode(final ParseToken token) {
		return new ParseTreeNode(token);
	}

	public ParseTreeNode createEmptyNode() {
		// The resulting node has a null token, so index lookups on it fall back to -1 unless its
		// indices are set.
		return new ParseTreeNode(null);
	}

	@Override
	public String toString() {
		  switch(type) {
	      case 11:
	    	  return "Empty";
	      case 13:
	    	  return "CompositionErrorContext";
	      default:
	    	  return super.toString();
	      }
	   }
	
	@Override
	public Object newCollection() {
		  switch(type) {
	      case 14:
	         return new TreeSet<>();
	      case 15:
	         return new LinkedHashSet<>();
	      case 16:
	         return new ArrayDeque<>();
	      case 17:
	         return new ArrayList<>();
	      case 18:
	         return new ConcurrentSkipListMap<>();
	      case 19:
	         return new ConcurrentHashMap<>();
	      case 20:
	         return new TreeMap<>();
	      case 21:
	         return new LinkedHashMap<>();
	      default:
	         {
	            MapOrder order = LinkedMap.ORDER;
	            return new LinkedMap(true);
	         }
	      }
		  
	}

	public ParseTreeNode withType(final int newTypeID, final ParseToken localReference) {
		// Copies the token so the caller's token keeps its type; localReference must be non-null
		// because copyOf reads its fields.
		final ParseToken copySource = copyOf(localReference);
		copySource.type = newTypeID;
		return new ParseTreeNode(copySource);
	}

	public ParseTreeNode withTypeAndText(final int newTypeID, final ParseToken localReference, final String newTypeText) {
		// Without a reference token, a fresh token is built from just the type and text, with no
		// position data.
		if(localReference == null) {
			return createToken(newTypeID, newTypeText);
		}
		final ParseToken copySource = copyOf(localReference);
		copySource.type = newTypeID;
		copySource.text = newTypeText;
		return new ParseTreeNode(copySource);
	}

	public ParseTreeNode createToken(final int type2, final String text) {
		final ParseToken fromToken = new ParseToken(type2, text);
		return new ParseTreeNode(fromToken);
	}

	public void addChild(final ParseTreeNode parseTreeNode, final Object newChild) {
		// Silently ignores a null parent or a null child.
		if(parseTreeNode != null && newChild != null) {
			parseTreeNode.addChild((ParseTreeNode)newChild);
		}
	}

	public int getStartIndex(Object parseTreeNode) {
		// Null yields -1; the node's own startIndex wins, and only -1 falls back to its token's
		// index, staying -1 when there is no token.
		if(parseTreeNode == null) return -1;
		final ParseTreeNode o = (ParseTreeNode) parseTreeNode;
		int n = o.startIndex;
		if(n == -1) {
			final ParseToken token = o.token;
			if(token != null) {
				n = token.index;
			}
		}
		return n;
	}

	public int getEndIndex(final Object o) {
		if(o == null) return -1;
		final ParseTreeNode o2 = (ParseTreeNode) o;
		int n = o2.endIndex;
		if(n == -1) {
			if(o2.token != null) {
				n = o2.token.index;
			}
		}
		return n;
	}

	public ParseTreeNode deepCopy(final Object parseTreeNode, final Object parent) {
		// Tokens are shared with the source, not copied; indices and childIndex are taken from the
		// source, parent is set from the argument, and children are copied recursively and
		// attached with addChild.
		if(parseTreeNode == null) return null;

		final ParseTreeNode source = (ParseTreeNode) parseTreeNode;
		final ParseTreeNode parseTreeNode2 = new ParseTreeNode();
		parseTreeNode2.startIndex = -1;
		parseTreeNode2.endIndex = -1;
		parseTreeNode2.childIndex = -1;
		parseTreeNode2.token = source.token;
		parseTreeNode2.startIndex = source.startIndex;
		parseTreeNode2.endIndex = source.endIndex;
		parseTreeNode2.childIndex = source.childIndex;
		parseTreeNode2.parent = (ParseTreeNode) parent;

		final int childCount = childCount(parseTreeNode);
		for(int i = 0; i < childCount; ++i) {
			this.addChild(parseTreeNode2, this.deepCopy(source.getChild(i), parseTreeNode));
		}
		return parseTreeNode2;
	}

	public ParseErrorNode createEntry(final TokenInput configBag, ParseToken start, ParseToken stop, ParseError config) {
		ParseErrorNode toReturn = new ParseErrorNode();
		toReturn.startIndex = -1;
		toReturn.endIndex = -1;
		toReturn.childIndex = -1;
		// fall back to the start token when the stop token is missing or lies before it
		final ParseToken stopToken = stop == null || stop.index < start.index && stop.type != -1 ? start : stop;
		toReturn.cfgSet = configBag;
		toReturn.start = start;
		toReturn.stop = stopToken;
		toReturn.vacuous = config;
		return toReturn;
	}
	
	      /**
	       * Writes the field name, a colon, then its type through the writer's own formatting; an
	       * IOException from the writer is reported and turned into a null result.
	       */
	      public String serializeField(TypedField reifiedType) {
	         final StringWriter output = new StringWriter();

	         try {
	            final ValueWriter writer = newWriter(output);
	            writer.writeName(reifiedType.getName());
	            // 58 is the character ':' separating name from type.
	            writer.out.write(58);
	            writer.writeValue(reifiedType.getType());
	         } catch (IOException e) {
	            Logger3.failUnexpected("Unexpected IOException");
	            return null;
	         }

	         String result = output.toString();
	         return result;
	      }

	public ValueWriter newWriter(StringWriter output) {
		  final PlainValueWriter writer = new PlainValueWriter(output);
		   return writer;
	}
	
	public Signature[] getSigningSignatures(final PackageManager packageManager, final String s) throws PackageManager.NameNotFoundException {
        // 64 is PackageManager.GET_SIGNATURES, which makes getPackageInfo fill the signatures
        // array; an unknown package throws NameNotFoundException to the caller.
        return packageManager.getPackageInfo(s, 64).signatures;
    }

	 public static final CipherSuiteInfo registerCipherSuite(ObjectFactory factory, String javaName) {
         // Unlike getCipherSuite, this always builds a new suite and replaces any entry already
         // registered under javaName.
         CipherSuiteInfo suite = new CipherSuiteInfo(javaName);
         CipherSuiteInfo.INSTANCES.put(javaName, suite);
         return suite;
      }

	public static ParseToken copyOf(ParseToken token) {
		ParseToken copy;
			// Each field is first set to a default and then overwritten from the source, so the
			// copy ends up matching the token field by field; the text reference is shared, which
			// is fine because strings are immutable.
			copy = new ParseToken();
			copy.charPositionInLine = -1;
			copy.channel = 0;
			copy.index = -1;
			String text = token.text;
			copy.text = text == null ? null : text;
			copy.type = token.type;
			copy.line = token.line;
			copy.index = token.index;
			copy.charPositionInLine = token.charPositionInLine;
			copy.channel = token.channel;
			copy.startIndex = token.startIndex;
			copy.stopIndex = token.stopIndex;

		return copy;
	}

	public static ByteSeq decodeHex(String hex) {
		byte[] bytes;
		// Odd lengths are rejected; an empty string is even and yields a zero-length ByteSeq.
		if(hex.length() % 2 == 0) {
			int length = hex.length() / 2;

			bytes = new byte[length];
			int i = 0;

			while(true) {
				if(i >= length) {
					break;
				}

				int charIndex = i * 2;
				// Each pair of characters forms one byte: the first digit's value shifted left 4
				// plus the second's, e.g. values 1 and 15 give 16 + 15 = 31.
				int high = ArraysKt2.hexValue(hex.charAt(charIndex)) << 4;
				bytes[i] = (byte)(ArraysKt2.hexValue(hex.charAt(charIndex + 1)) + high);
				++i;
			}
		} else {
			Logger3.failInvalid("Unexpected hex string: " + hex);
			bytes = null;
		}

		return bytes != null ? new ByteSeq(bytes) : null;
	}

   public static ByteSeq fromUtf8(String text) {
         // A null text throws; utf8 keeps the source string alongside its encoded bytes.
         ByteSeq bytes = new ByteSeq(Objects.requireNonNull(text.getBytes(Charsets2.UTF_8)));
         bytes.utf8 = text;
         return bytes;
      }

  public static final int hashCaseInsensitive(String s) {
         int result = 0;
         int i = 0;

         // Same 31-multiplier formula as String.hashCode but over lowercased characters, so "ABC"
         // and "abc" hash equally; overflow wraps silently as with int arithmetic.
         for(int length = s.length(); i < length; ++i) {
            char c = s.charAt(i);
            result = 31 * result + Character.toLowerCase(c);
         }

         return result;
      }
}
