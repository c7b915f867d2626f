/*
 * Holds a `kind` code and two untyped slots, `primary` and `secondary`, which the constructors
 * fill with role-specific objects; every instance method casts the slots to the types it needs, so
 * it works only on an instance built by the matching constructor, and otherwise fails with a
 * ClassCastException. The largest role turns a decoded dex instruction into an instruction node:
 * createInsn maps the opcode to an ordinal and sends it to static builders such as makeBinaryOp
 * and makeAgetInsn or to instance builders for invokes and switches, which resolve references
 * through the processor in `secondary` and record flags on the method context in `primary`. Other
 * roles turn serialized annotation arguments into constants and check them against parameter
 * types, erase type-parameter bounds, filter resource paths by a path set and an extension set,
 * and build property and function references from declarations.
 */
package unnamed;

import java.io.File;
import java.lang.ref.Reference;
import java.lang.ref.ReferenceQueue;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.BitSet;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.NavigableMap;
import java.util.Objects;
import java.util.Set;

public class InstructionFactory implements SourceProvider, DefaultSettings2, ResultSupplier, ClassDataFinder, Transformer2, CancellableTask, ItemSource {
   /**
    * Six extensions, each stored with its leading dot.
    */
   public static final String[] MEDIA_EXTENSIONS = new String[]{".png", ".jpg", ".mp3", ".mp4", ".wav", ".webp"};
   /**
    * Chosen by the constructor; besides steering the int constructors, it picks the toString
    * format, with 3 and 4 formatted specially and every other value falling back to
    * Object.toString.
    */
   public final int kind;
   /**
    * Real type depends on the constructor: a method context, a lookup, a path set, a map, a byte
    * source, a lazy value and so on.
    */
   public final Object primary;
   /**
    * Paired with `primary`; a prefix string, a memoized function, a BitSet over blocks, a byte
    * sink or an extension set depending on the constructor.
    */
   public final Object secondary;

   /**
    * Builds empty containers for the kinds that need no outside objects; any kind not listed below
    * gets two HashSets, the shape that isIgnoredPath and isNotEmpty expect (paths in `primary`,
    * extensions in `secondary`).
    */
   public InstructionFactory(int kind) {
      this.kind = kind;
      switch (kind) {
         case 6:
            this.primary = new Counter(0);
            this.secondary = new Counter(0);
            break;
         case 13:
            // Insertion-ordered map paired with a String prefix, the shape lookupEntry reads.
            LinkedHashMap map = new LinkedHashMap();

            this.primary = map;
            this.secondary = "";
            break;
         case 14:
            this.primary = new KeyedSet();
            this.secondary = new KeyedSet();
            break;
         case 19:
            // The publisher starts with a 16-slot Reference array; the ReferenceQueue is kept
            // beside it.
            this.primary = new Publisher(new Reference[16]);
            this.secondary = new ReferenceQueue();
            break;
         default:
            this.primary = new HashSet();
            this.secondary = new HashSet();
      }
   }

   /**
    * Builds the node for filling a new array from registers; createInsn passes forward=true for
    * ordinal 140 and false for ordinal 139. The element type comes from the array type at the
    * instruction's index, and every argument is typed with it. In the forward form only
    * registers[0] is read and the rest are consecutive, e.g. registers[0]=5 with registerCount 3
    * yields v5, v6, v7; otherwise each listed register is used as is.
    */
   public static FilledArrayNode buildInvokeArgs(InstructionReader reader, boolean forward) {
      ClassNameRef elementType = ClassNameRef.parse(reader.getIndexAsType()).getArrayElement();
      // Computed once and passed to every argument, so all elements share the same primitive flag.
      boolean primitive = elementType instanceof PrimitiveTypeRef;
      int count = reader.registerCount;
      ResourceItem[] args = new ResourceItem[count];
      int i;
      if (forward) {
         int reg = reader.registers[0];

         for (int argIndex = 0; argIndex < count; argIndex++) {
            args[argIndex] = ResourceItem.register(reg, elementType, primitive);
            reg++;
         }
      } else {
         for (i = 0; i < count; ++i) {
            args[i] = ResourceItem.register(reader.registers[i], elementType, primitive);
         }
      }

      // Arguments are added in register order, which is the element order of the created array.
      FilledArrayNode node = new FilledArrayNode(count, elementType);

      for (i = 0; i < count; ++i) {
         node.addArg(args[i]);
      }

      return node;
   }

   /**
    * Builds a one-argument instruction; `result` may be null, as for monitor enter/exit, throw and
    * return.
    */
   public static ItemEntry createSingle(InsnType type, SetElement result, ResourceItem arg) {
      ItemEntry item = new ItemEntry(type, 1);
      item.setResult(result);
      item.addArg(arg);
      return item;
   }

   /**
    * Negation node: result in register 0, operand in register 1, both of the given type;
    * createInsn uses it for ordinals 103 to 106.
    */
   public static ItemEntry makeUnaryInsn(InstructionReader reader, ClassNameRef type) {
      ItemEntry item = new ItemEntry(InsnType.NEG, 1);
      item.setResult(ResourceItem.registerAt(reader, 0, type));
      item.addArg(new SetElement(reader.registers[1], type));
      return item;
   }

   /**
    * Turns the platform separator into '/', trims whitespace, then strips every leading slash;
    * returns null for null, empty, or anything that reduces to nothing. E.g. " //a/b.png " becomes
    * "a/b.png" and "///" becomes null. Trimming runs before stripping, so "/ a" keeps its inner
    * space and comes back as " a".
    */
   public static String normalizePath(String path) {
      if (path != null && path.length() != 0) {
         String normalized = path.replace(File.separatorChar, '/').trim();

         // A loop, not a single cut, so any run of leading slashes goes.
         while (normalized.startsWith("/")) {
            normalized = normalized.substring(1);
         }

         return normalized.length() == 0 ? null : normalized;
      } else {
         return null;
      }
   }

   /**
    * Builds a register-register arithmetic node. With two registers, register 0 is both
    * destination and first operand: registers [3, 4] give v3 = v3 op v4. With three registers the
    * operands come from registers 1 and 2: [3, 4, 5] give v3 = v4 op v5. Any other count is
    * reported and null is returned, which createInsn hands back unchanged.
    */
   public static ArithNode makeBinaryOp(InstructionReader reader, int op, ClassNameRef type) {
      // bitwise int operations also accept booleans
      ClassNameRef resultType = type == ClassNameRef.INT && EnumOrdinals.isBitwise(op) ? ClassNameRef.BITWISE_RESULT : type;
      // The destination is always register 0, whatever the register count.
      SetElement result = ResourceItem.registerAt(reader, 0, resultType);
      ClassNameRef argType = type == ClassNameRef.INT && EnumOrdinals.isBitwise(op) ? ClassNameRef.BITWISE_OPERAND : type;
      switch (reader.registerCount) {
         case 2:
            return new ArithNode(
               op,
               result,
               new SetElement(reader.registers[0], argType),
               new SetElement(reader.registers[1], argType)
            );
         case 3:
            return new ArithNode(
               op,
               result,
               new SetElement(reader.registers[1], argType),
               new SetElement(reader.registers[2], argType)
            );
         default:
            Logger3.reportInsnError("Unexpected registers count in ", reader);
            return null;
      }
   }

   /**
    * Literal form of makeBinaryOp: the literal is typed like the register operand. One register
    * means register 0 is both source and destination; two registers read the source from register
    * 1. Other counts are reported and null is returned.
    */
   public static ArithNode makeBinaryLitOp(InstructionReader reader, int op, ClassNameRef type) {
      ClassNameRef resultType = type == ClassNameRef.INT && EnumOrdinals.isBitwise(op) ? ClassNameRef.BITWISE_RESULT : type;
      SetElement result = ResourceItem.registerAt(reader, 0, resultType);
      ClassNameRef argType = type == ClassNameRef.INT && EnumOrdinals.isBitwise(op) ? ClassNameRef.BITWISE_OPERAND : type;
      LiteralItem lit = ResourceItem.literal(reader.literal, argType);
      switch (reader.registerCount) {
         case 1:
            return new ArithNode(op, result, new SetElement(reader.registers[0], argType), lit);
         case 2:
            return new ArithNode(op, result, new SetElement(reader.registers[1], argType), lit);
         default:
            Logger3.reportInsnError("Unexpected registers count in ", reader);
            return null;
      }
   }

   /**
    * Array read: result in register 0 typed `result`, array in register 1 typed as an array of
    * `container`, index in register 2. The two types may differ: for ordinal 12 a byte array is
    * read into a NARROW_INTEGRAL result.
    */
   public static ItemEntry makeAgetInsn(InstructionReader reader, ClassNameRef container, ClassNameRef result) {
      ItemEntry item = new ItemEntry(InsnType.AGET, 2);
      item.setResult(ResourceItem.typedRegisterAt(reader, 0, result));
      item.addArg(ResourceItem.typedRegisterAt(reader, 1, new ArrayTypeRef(container)));
      item.addArg(new SetElement(reader.registers[2], ClassNameRef.NARROW_INTEGRAL));
      return item;
   }

   /**
    * Array write: no result, and the arguments are ordered array, index, value. The value comes
    * from register 0 but is added last, so argument order differs from register order.
    */
   public static ItemEntry makeAputInsn(InstructionReader reader, ClassNameRef container, ClassNameRef result) {
      ItemEntry item = new ItemEntry(InsnType.APUT, 3);
      item.addArg(ResourceItem.typedRegisterAt(reader, 1, new ArrayTypeRef(container)));
      item.addArg(new SetElement(reader.registers[2], ClassNameRef.NARROW_INTEGRAL));
      item.addArg(ResourceItem.typedRegisterAt(reader, 0, result));
      return item;
   }

   /**
    * The target type is set both on the node and on the result register; the source register keeps
    * the `from` type.
    */
   public static TypedInsnNode makeCastInsn(InstructionReader reader, ClassNameRef from, ClassNameRef to) {
      TypedInsnNode item = new TypedInsnNode(InsnType.CAST, to, 1);
      item.setResult(ResourceItem.registerAt(reader, 0, to));
      item.addArg(new SetElement(reader.registers[1], from));
      return item;
   }

   /**
    * The result is always INT whatever the operand type, and both operands share `argType`.
    */
   public static ItemEntry makeCompareInsn(InstructionReader reader, InsnType type, ClassNameRef argType) {
      ItemEntry item = new ItemEntry(type, 2);
      item.setResult(ResourceItem.registerAt(reader, 0, ClassNameRef.INT));
      item.addArg(new SetElement(reader.registers[1], argType));
      item.addArg(new SetElement(reader.registers[2], argType));
      return item;
   }

   /**
    * Picks a property reference class from two facts: whether the property is mutable and how many
    * receivers it has. Extra receivers force the N variant; otherwise dispatch and extension
    * receivers are counted. E.g. a read-only property with only a dispatch receiver gives what = 1
    * and a PropertyRef1. The container comes from `secondary`, which the DeclarationContainer
    * constructor sets to the same object as `primary`.
    */
   @Override
   public Object visitProperty(PropertyDecl prop, Object data) {
      DeclarationContainer m = (DeclarationContainer)this.secondary;
      Collection receivers = prop.getExtraReceivers();
      // -1 marks extra receivers, otherwise the number of present receivers
      int what = receivers.isEmpty()
         ? (prop.dispatchReceiver != null ? 1 : 0) + (prop.extensionReceiver != null ? 1 : 0)
         : -1;
      if (prop.isVar) {
         switch (what) {
            case -1:
               return new MutablePropertyRefN(m, prop, ReceiverMarkers.NONE);
            case 0:
               return new MutablePropertyRef0(m, prop, ReceiverMarkers.NONE);
            case 1:
               return new MutablePropertyRef1(m, prop, ReceiverMarkers.NONE);
            case 2:
               return new MutablePropertyRef2(m, prop, ReceiverMarkers.NONE);
         }
      } else {
         switch (what) {
            case -1:
               return new PropertyRefN(m, prop, ReceiverMarkers.NONE);
            case 0:
               return new PropertyRef0(m, prop, ReceiverMarkers.NONE);
            case 1:
               return new PropertyRef1(m, prop, ReceiverMarkers.NONE);
            case 2:
               return new PropertyRef2(m, prop, ReceiverMarkers.NONE);
         }
      }

      Logger3.reportUnsupported("Unsupported property: ", prop);
      return null;
   }

   /**
    * Every function-like declaration becomes a FunctionRef over the container in `primary`;
    * visitConstructor, visitArgument and visitSetter all route here.
    */
   @Override
   public Object visitAnnotation(FunctionDecl av, Object data) {
      return new FunctionRef((DeclarationContainer)this.primary, av);
   }

   /**
    * Returns the star-projected default type of the receiver when there is one and the projection
    * succeeds; otherwise it returns the error type held by the LazyValue that the ErasureOptions
    * constructor placed in `primary`. substituteTypes calls this for type parameters listed in the
    * caller's visitedParams instead of expanding their bounds.
    */
   public UnwrappedTypeRef getTypeParamBound(ErasureAttributes receiver) {
      SimpleTypeRef receiverType = receiver.defaultType;
      if (receiverType != null) {
         UnwrappedTypeRef projected = TypeParameterUtils.starProjected(receiverType);
         if (projected != null) {
            return projected;
         }
      }

      return (ErrorTypeRef)((LazyValue)this.primary).getValue();
   }

   /**
    * Goes through the function that storage.memoize produced in the ErasureOptions constructor,
    * keyed by an ErasureKey built from the variable and the attributes.
    */
   public ValueType substituteTypeVariable(TypeParamDescriptor typeVariable, ErasureAttributes receiver) {
      return (ValueType)((MemoizedFunction)this.secondary).invoke(new ErasureKey(typeVariable, receiver));
   }

   /**
    * Class, package, value-parameter, type-parameter, type-alias, variable, type-argument and
    * receiver declarations produce no reference, so their visits return null.
    */
   @Override
   public Object visitClassDecl(ClassDecl decl, Object data) {
      return null;
   }

   /**
    * `secondary` holds the lazy wrapper built by the ScopeOwner constructor, so the target is
    * produced through that wrapper.
    */
   public LazyTarget getLazyValue() {
      return (LazyTarget)((InitializedLazy)this.secondary).getValue();
   }

   /**
    * Resolves the method reference of an invoke instruction; when it cannot be loaded the failure
    * is reported and null is returned. `nomen` and `statik` go to InvokeNode unchanged; createInsn
    * passes the codes 1 to 5, each once with false and once with true.
    */
   public InvokeNode makeInvokeInsn(InstructionReader reader, int nomen, boolean statik) {
      MethodRefData method = DexRefs.getMethodRef(reader);
      if (method != null) {
         // `secondary` must be the ResourceProcessor, the same one createInsn uses.
         MethodSignature ref = MethodSignature.fromRef((ResourceProcessor)this.secondary, method);
         return new InvokeNode(ref, reader, nomen, statik);
      } else {
         Logger3.reportInsnError("Failed to load method reference for insn: ", reader);
         return null;
      }
   }

   @Override
   public Object visitPackageDecl(PackageDecl decl, Object data) {
      return null;
   }

   /**
    * Resolves the call site and loads every method reference among its values before classifying
    * it. A lambda call site is tried first, then a simple call, then the general decoder. If the
    * decoder throws, the method context receives a warning and a synthetic NOP carrying the error
    * replaces the instruction, so decoding continues. Any other failure, including a missing call
    * site, is rethrown as a ResourceException.
    */
   public ItemEntry makeInvokeCustomInsn(InstructionReader reader, boolean statik) {
      MethodContext2 context = (MethodContext2)this.primary;

      try {
         CallSiteData cs = DexRefs.getCallSite(reader);
         if (cs == null) {
            throw new ResourceException("Failed to get call site for insn: " + reader);
         }

         ArrayList values = cs.values;
         for (EncodedValueData arg : (ArrayList<EncodedValueData>)values) {
            Object argValue = arg.value;
            // Values with type ordinal 13 are handled as MethodRefData and loaded; those with
            // ordinal 15 as MethodHandleValue; all others are skipped.
            int ordinal = EnumOrdinals.ordinalOf(arg.type);
            if (ordinal != 13) {
               if (ordinal != 15) {
                  continue;
               }

               MethodHandleValue mh = (MethodHandleValue)argValue;
               // Only handles with a nonzero kind have their target loaded as a MethodRefData.
               if (mh.kind != 0) {
                  ((MethodRefData)mh.target).load();
               }
               continue;
            }

            ((MethodRefData)argValue).load();
         }

         if (LambdaCallSites.isLambdaCall(values)) {
            return LambdaCallSites.buildLambdaInsn(context, reader, statik, values);
         }

         if (CallSiteUtils.isSimpleCall(values)) {
            return CallSiteUtils.buildSimpleCall(reader, values);
         }

         // This inner try covers only the general decoder, so failures from the lambda and
         // simple-call builders reach the outer catch and abort with an exception.
         try {
            return AppHelpers.decodeInvokeCustom(context, reader, statik, values);
         } catch (Exception decodeError) {
            context.addWarning("Failed to decode invoke-custom: \n" + StringUtils2.join(values, "\n") + ",\n exception: " + StringUtils2.stackTraceOf(decodeError));
            // Zero arguments and the SYNTHETIC flag mark this NOP as produced here; the
            // DECODE_ERROR attribute keeps the values and the cause.
            ItemEntry nop = new ItemEntry(InsnType.NOP, 0);
            nop.addFlag(NodeFlag.SYNTHETIC);
            nop.addAttribute(KeyType.DECODE_ERROR, new DecodeError("Failed to decode invoke-custom: " + values, decodeError));
            return nop;
         }
      } catch (Exception error) {
         // Also catches the ResourceException thrown for a missing call site, so that one is
         // wrapped a second time under this prefix.
         String msg = StringConcat.concat("'invoke-custom' instruction processing error: ", error.getMessage());
         throw new ResourceException(msg, error);
      }
   }

   @Override
   public Object visitConstructor(ConstructorDecl ctr, Object data) {
      return this.visitAnnotation(ctr, data);
   }

   /**
    * Builds a polymorphic invoke. The referenced method supplies the declaring class and name,
    * while the parameter and return types come from the proto at reader.target. So a reference
    * declared with one signature and called with another, e.g. with proto (String, int) returning
    * void, yields a composed signature with (String, int) and void. The node receives both
    * signatures and the proto.
    */
   public InvokePolymorphicNode makeMethodHandleInsn(InstructionReader reader, boolean nomen) {
      ResourceProcessor m = (ResourceProcessor)this.secondary;
      MethodRefData handleRef = DexRefs.getMethodRef(reader);
      if (handleRef != null) {
         MethodSignature ref = MethodSignature.fromRef(m, handleRef);
         ProtoData proto = reader.dex.getProto(reader.target);
         List paramTypes = StringUtils2.map(proto.argTypes, new MappingLambdas(23));
         ClassNameRef returnType = ClassNameRef.parse(proto.returnType);
         MethodSignature composedRef = MethodSignature.create(m, ref.declClass, ref.name, paramTypes, returnType);
         return new InvokePolymorphicNode(composedRef, reader, proto, ref, nomen);
      } else {
         Logger3.reportInsnError("Failed to load method reference for insn: ", reader);
         return null;
      }
   }

   /**
    * A path counts as ignored when its normalized form is in the `primary` set, when the raw path
    * itself passes isNotEmpty, or when its file extension does. With primary {"res/a.txt"} and
    * secondary {".png"}: "res/a.txt" is listed, "img/x.png" matches through its ".png" extension,
    * ".png" matches directly, and "x" has no extension and returns false. Null returns false.
    */
   public boolean isIgnoredPath(String relativePath) {
      if (relativePath == null) {
         return false;
      }

      String normalized = normalizePath(relativePath);
      boolean listed = normalized != null && ((HashSet)this.primary).contains(normalized);
      // isNotEmpty is given the raw path here, not the normalized one.
      if (!listed && !this.isNotEmpty(relativePath)) {
         // fall back to matching the file extension
         String fileName = normalizePath(relativePath);
         String extension = null;
         if (fileName != null) {
            int slash = fileName.lastIndexOf('/');
            // Keeps only the last path segment so that dots in directory names are ignored.
            if (slash > 0) {
               fileName = fileName.substring(slash + 1);
            }

            int dot = fileName.lastIndexOf('.');
            // A dot at index 0 does not count, so a name like ".gitignore" has no extension here.
            if (dot > 0) {
               extension = fileName.substring(dot);
            }
         }

         return this.isNotEmpty(extension);
      }

      return true;
   }

   /**
    * Switch on register 0 with the target offset. The payload is attached only when the reader
    * already has it. The method is marked for post-dominator computation and records the SWITCH
    * feature. `primary` must be the method context.
    */
   public SwitchNode makeSwitchInsn(InstructionReader reader, boolean sparse) {
      MethodContext2 m = (MethodContext2)this.primary;
      SwitchNode switchInsn = new SwitchNode(ResourceItem.registerAt(reader, 0, ClassNameRef.ANY), reader.target, sparse);
      InsnPayload payload = reader.payload;
      if (payload != null) {
         SwitchPayloadNode signature = new SwitchPayloadNode((SwitchData)payload);
         int targetOffset = reader.target;
         switchInsn.payloadNode = signature;
         switchInsn.payloadOffset = targetOffset;
      }

      m.addFlag(NodeFlag.COMPUTE_POST_DOM);
      KeyType featuresKey = KeyType.METHOD_FEATURES;
      // Get-or-create: the FeatureSet is added on first use and shared by later switch and
      // new-array instructions of the same method.
      FeatureSet features = (FeatureSet)m.attributes.get(featuresKey);
      if (features == null) {
         features = new FeatureSet();
         m.addAttribute(features);
      }

      features.features.add(MethodFeature.SWITCH);
      return switchInsn;
   }

   /**
    * Joins the prefix in `secondary` with the path and returns a view only when the map in
    * `primary` has that exact key; otherwise null. The prefix and the map come from the kind-13
    * constructor.
    */
   public MapEntryView lookupEntry(String path) {
      String key = CallSiteUtils.join((String)this.secondary, path);
      LinkedHashMap entries = (LinkedHashMap)this.primary;
      return MapChecks.hasKey(key, entries) ? new MapEntryView(entries, key) : null;
   }

   /**
    * Turns a serialized annotation argument into a constant by its kind. Integer kinds share one
    * long field and are narrowed by cast; the IS_UNSIGNED flag turns byte, short, int and long
    * into UnsignedConst, while char ignores it. Strings, class names and enum entry names are read
    * from `file`. Nested annotations go through readAnnotation and arrays recurse. A null or
    * unhandled kind throws IllegalStateException.
    */
   public ConstValue buildAnnotationValue(ValueType expected, AnnotationArgValue value, NameTable file) {
      boolean unsigned = ProtoFlags.IS_UNSIGNED.get(value.flags);
      AnnotationValueKind valueKind = value.type;
      if (valueKind != null) {
         switch (valueKind) {
            case BYTE: {
               // Narrowing keeps the low 8 bits: an intValue of 200 becomes (byte)-56, stored as
               // UnsignedConst when flagged and as ByteConst otherwise.
               byte b = (byte)((int)value.intValue);
               if (unsigned) {
                  return new UnsignedConst(b);
               }
               return new ByteConst(b);
            }
            case CHAR: {
               Character character = (char)((int)value.intValue);
               return new CharConst(character);
            }
            case SHORT: {
               short s = (short)((int)value.intValue);
               if (unsigned) {
                  return new UnsignedConst(s);
               }
               return new ShortConst(s);
            }
            case INT: {
               int i = (int)value.intValue;
               if (unsigned) {
                  return new UnsignedConst(i);
               }
               return new IntConst(i);
            }
            case LONG: {
               long l = value.intValue;
               if (unsigned) {
                  return new UnsignedConst(l);
               }
               return new LongConst(l);
            }
            case FLOAT: {
               float f = value.floatValue;
               return new BoxedConst(f);
            }
            case DOUBLE: {
               double d = value.doubleValue;
               return new BoxedConst(d);
            }
            case BOOLEAN: {
               // Any nonzero value is true, e.g. 2 gives true.
               Boolean bool = value.intValue != 0L;
               return new BoxedConst(bool);
            }
            case STRING:
               return new StringConst(file.getString(value.stringValue));
            case CLASS: {
               ClassIdRef classId = Comparators.classIdOf(file, value.classId);
               int dimensions = value.arrayDimensions;
               return new ClassLiteralConst(classId, dimensions);
            }
            case ENUM: {
               ClassIdRef enumClass = Comparators.classIdOf(file, value.classId);
               Dispatcher2 entryName = Dispatcher2.identifier(file.getString(value.enumValueName));
               return new EnumConst(enumClass, entryName);
            }
            case ANNOTATION: {
               AnnotationProto annotation = value.annotation;
               AnnotationInfo info = this.readAnnotation(annotation, file);
               return new AnnotationConst((Object)info);
            }
            case ARRAY: {
               Iterable elements = value.arrayElements;
               ArrayList list = new ArrayList(CollectionUtils2.sizeOrDefault(10, elements));

               for (AnnotationArgValue element : (Iterable<AnnotationArgValue>)elements) {
                  // Each element is converted against the built-in Any type, not the array's
                  // element type, so the element's own kind decides its conversion; the ArrayConst
                  // keeps the outer `expected` type.
                  SimpleTypeRef elementExpected = ((Lookup)this.primary).getBuiltIns().getAnyType();
                  list.add(this.buildAnnotationValue(elementExpected, element, file));
               }

               return new ArrayConst(list, expected);
            }
            default:
               break;
         }
      }

      // Reached for a null kind and for any kind the switch does not handle.
      String message = "Unsupported annotation argument type: "
         + value.type
         + " (expected "
         + expected
         + ")";
      throw new IllegalStateException(message.toString());
   }

   /**
    * Erases each type in `old` and collects the results. A class type keeps a type argument only
    * when the argument exists, its parameter is not in caller.visitedParams, and typeSystem.get of
    * the argument type is non-null; otherwise that position becomes a star projection. E.g.
    * Map<String, T>, where get(String) is non-null and get(T) is null, becomes Map<String, *>. A
    * type-parameter type is replaced by its erased upper bounds, found by recursion. Types with
    * any other declaration are skipped.
    */
   public TypeSet substituteTypes(TypeSubstitutor2 substitutor, List old, ErasureAttributes caller) {
      Substitution2 typeSystem = substitutor.substitution;
      TypeSet substituted = new TypeSet();
      Iterator iterator = old.iterator();
      while (iterator.hasNext()) {
         ValueType oldParam = (ValueType)iterator.next();
         Classifier d = oldParam.getConstructor().getDeclaration();
         if (d instanceof ClassDecl) {
            // May be null, which means no parameter counts as fixed.
            Set fixedTypeParams = caller.visitedParams;
            UnwrappedTypeRef unwrapped = oldParam.unwrap();
            UnwrappedTypeRef erased;
            if (unwrapped instanceof FlexibleTypeRef) {
               FlexibleTypeRef flexible = (FlexibleTypeRef)unwrapped;
               SimpleTypeRef lower = flexible.lowerBound;
               if (!lower.getConstructor().getParameters().isEmpty() && lower.getConstructor().getDeclaration() != null) {
                  Iterable parameters = lower.getConstructor().getParameters();
                  ArrayList destinationCollection = new ArrayList(CollectionUtils2.sizeOrDefault(10, parameters));

                  for (TypeParamDescriptor it : (Iterable<TypeParamDescriptor>)parameters) {
                     List arguments = oldParam.getArguments();
                     // getOrNull covers types with fewer arguments than parameters; a missing
                     // argument becomes a star projection.
                     TypeProjection2 projection = (TypeProjection2)CollectionUtils.getOrNull(it.getIndex(), arguments);
                     boolean fixed = fixedTypeParams != null && fixedTypeParams.contains(it);
                     // Breaking out of the labelled block keeps the original projection; falling
                     // through replaces it with a star projection of the parameter. The same
                     // pattern repeats below for the upper bound and for simple types.
                     lowerArgs: {
                        if (projection != null && !fixed) {
                           ValueType projected = projection.getType();
                           if (typeSystem.get(projected) != null) {
                              break lowerArgs;
                           }
                        }

                        projection = new StarProjection2(it);
                     }

                     destinationCollection.add(projection);
                  }

                  lower = TypeReplacer.replaceArguments(lower, destinationCollection, null, 2);
               }

               // The upper bound of a flexible type is erased on its own, with the same rule as
               // the lower bound.
               SimpleTypeRef upper = flexible.upperBound;
               if (!upper.getConstructor().getParameters().isEmpty() && upper.getConstructor().getDeclaration() != null) {
                  Iterable parameters = upper.getConstructor().getParameters();
                  ArrayList destinationCollection = new ArrayList(CollectionUtils2.sizeOrDefault(10, parameters));

                  for (TypeParamDescriptor it : (Iterable<TypeParamDescriptor>)parameters) {
                     List arguments = oldParam.getArguments();
                     TypeProjection2 projection = (TypeProjection2)CollectionUtils.getOrNull(it.getIndex(), arguments);
                     boolean fixed = fixedTypeParams != null && fixedTypeParams.contains(it);
                     upperArgs: {
                        if (projection != null && !fixed) {
                           ValueType projected = projection.getType();
                           if (typeSystem.get(projected) != null) {
                              break upperArgs;
                           }
                        }

                        projection = new StarProjection2(it);
                     }

                     destinationCollection.add(projection);
                  }

                  upper = TypeReplacer.replaceArguments(upper, destinationCollection, null, 2);
               }

               // The erased lower and upper bounds are recombined into a new flexible type.
               erased = TypeFactory2.flexibleType(lower, upper);
            } else {
               if (!(unwrapped instanceof SimpleTypeRef)) {
                  // A form that is neither flexible nor simple is reported, and the whole call
                  // returns null, dropping anything already collected.
                  Logger3.reportUnexpected();
                  return null;
               }

               SimpleTypeRef simple = (SimpleTypeRef)unwrapped;
               if (!simple.getConstructor().getParameters().isEmpty() && simple.getConstructor().getDeclaration() != null) {
                  Iterable parameters = simple.getConstructor().getParameters();
                  ArrayList destinationCollection = new ArrayList(CollectionUtils2.sizeOrDefault(10, parameters));

                  for (TypeParamDescriptor it : (Iterable<TypeParamDescriptor>)parameters) {
                     List arguments = oldParam.getArguments();
                     TypeProjection2 projection = (TypeProjection2)CollectionUtils.getOrNull(it.getIndex(), arguments);
                     boolean fixed = fixedTypeParams != null && fixedTypeParams.contains(it);
                     simpleArgs: {
                        if (projection != null && !fixed) {
                           ValueType projected = projection.getType();
                           if (typeSystem.get(projected) != null) {
                              break simpleArgs;
                           }
                        }

                        projection = new StarProjection2(it);
                     }

                     destinationCollection.add(projection);
                  }

                  erased = TypeReplacer.replaceArguments(simple, destinationCollection, null, 2);
               } else {
                  erased = simple;
               }
            }

            // The enhancement of the original type is copied onto the erased type before
            // substitution with OUT variance.
            substituted.add(substitutor.substitute(TypeEnhancements.inheritEnhancement(erased, unwrapped), Variance2.OUT_VARIANCE));
         } else if (d instanceof TypeParamDescriptor) {
            Set fixedTypeParams = caller.visitedParams;
            // A parameter already listed in visitedParams is not expanded; getTypeParamBound
            // stands in for its bounds.
            if (fixedTypeParams != null && fixedTypeParams.contains(d)) {
               substituted.add(this.getTypeParamBound(caller));
            } else {
               List upperBounds = ((TypeParamDescriptor)d).getUpperBounds();
               substituted.addAll(this.substituteTypes(substitutor, upperBounds, caller));
            }
         }
      }

      // The backing map is built before its size is read; an empty result returns the shared EMPTY
      // set instead of the new one.
      BackingMap backing = substituted.backing;
      backing.build();
      return backing.size > 0 ? substituted : TypeSet.EMPTY;
   }

   /**
    * No class is filtered out.
    */
   @Override
   public boolean accepts(ClassEntry primaryClassName) {
      return true;
   }

   /**
    * The factory in `primary` creates the result from `secondary`.
    */
   @Override
   public ResultValue apply() {
      return ((ResultFactory)this.primary).create(this.secondary);
   }

   /**
    * The items of `primary` are always fetched with a null threshold. A negative root in the tree
    * from `secondary` returns them alone; otherwise items collected from the tree's root node with
    * the given threshold are joined to them through CollectionUtils.plus, tree items first.
    */
   @Override
   public List getItems(Integer threshold) {
      List value = ((ItemSource)this.primary).getItems(null);
      ItemTree tree = (ItemTree)this.secondary;
      int node = tree.root;
      return node < 0
         ? value
         : CollectionUtils.plus(
            TreeItems.collect(tree, threshold, node, tree.nodeAt(node, tree.nodes)), value
         );
   }

   @Override
   public Object visitArgument(GetterDecl af, Object data) {
      return this.visitAnnotation(af, data);
   }

   /**
    * Nothing is running, so there is nothing to stop; isComplete reports true at once.
    */
   @Override
   public void cancel() {
   }

   @Override
   public boolean isComplete() {
      return true;
   }

   @Override
   public Object visitValueParam(ValueParamDecl valueParameter, Object data) {
      return null;
   }

   @Override
   public Object visitTypeParam(TypeParamDecl typeParam, Object data) {
      return null;
   }

   @Override
   public Sink2 getBlock() {
      // The sink built by the Exchange2 constructor.
      return (ByteSink)this.secondary;
   }

   @Override
   public Object visitTypeAlias(TypeAliasDecl alias, Object data) {
      return null;
   }

   @Override
   public boolean isReady() {
      // Readiness is that of the source in `primary`.
      return ((ItemSource)this.primary).isReady();
   }

   @Override
   public Object visitVariable(VariableDecl variable, Object data) {
      return null;
   }

   @Override
   public Object visitSetter(SetterDecl sf, Object data) {
      return this.visitAnnotation(sf, data);
   }

   /**
    * Finds class data for the target with the ANY filter and deserializes it, or returns null when
    * none is found. requireNonNull throws NullPointerException before the search when the
    * deserializer's config is missing.
    */
   @Override
   public ClassDataResult resolveClass(ClassIdRef target) {
      FragmentProvider provider = (FragmentProvider)this.primary;
      ClassDeserializer2 deserializer = (ClassDeserializer2)this.secondary;
      Objects.requireNonNull(deserializer.getComponents().config);
      ClassDataEntry entry = ComposeHelpers.findClassData(provider, target, ClassDataFilters.ANY);
      if (entry == null) {
         return null;
      } else {
         ClassIds.of(entry.proto).equals(target);
         return deserializer.deserialize(entry);
      }
   }

   @Override
   public Source2 getSource() {
      // The source built by the Exchange2 constructor.
      return (ByteSource)this.primary;
   }

   @Override
   public Object visitTypeArgument(TypeArgumentDecl typeArgument, Object data) {
      return null;
   }

   /**
    * Kind 3 lists the blocks whose indexes are set in the BitSet in `secondary`, e.g. bits {0, 2}
    * print blocks 0 and 2 of the method in `primary`. Kind 4 prints the `primary` map as lines and
    * the navigable map in `secondary` as annotations in descending key order, one per line. Other
    * kinds use Object.toString.
    */
   @Override
   public String toString() {
      return switch (this.kind) {
         case 3 -> {
            BitSet visited = (BitSet)this.secondary;
            List nodes;
            // A null set and the shared EMPTY set are both treated as holding nothing, as is a set
            // with no bits.
            if (visited != null && visited != EmptyBits.EMPTY) {
               int cardinality = visited.cardinality();
               if (cardinality != 0) {
                  List blocks = ((MethodContext2)this.primary).blocks;
                  ArrayList found = new ArrayList(cardinality);
                  int idx = 0;

                  while (true) {
                     // nextSetBit returns -1 once no set bit remains; the increment moves past the
                     // bit just used, so each set bit is visited once.
                     idx = visited.nextSetBit(idx);
                     if (idx < 0) {
                        break;
                     }

                     found.add((BlockNode)blocks.get(idx));
                     idx++;
                  }

                  nodes = found;
               } else {
                  nodes = Collections.EMPTY_LIST;
               }
            } else {
               nodes = Collections.EMPTY_LIST;
            }

            yield nodes.toString();
         }
         case 4 -> {
            Map lines = (Map)this.primary;
            String s = StringUtils2.join(((NavigableMap)this.secondary).descendingMap().entrySet(), "\n ");
            yield "CodeMetadata{\nlines=" + lines + "\nannotations=\n " + s + "\n}";
         }
         default -> super.toString();
      };
   }

   /**
    * Tests whether `value` is in the `secondary` set, accepting either style of leading dot. With
    * the set {".png"}: ".png" matches directly, "png" matches as ".png", and ".jpg" fails both as
    * written and as "jpg". Null returns false.
    */
   public boolean isNotEmpty(String value) {
      HashSet variablesToSave = (HashSet)this.secondary;
      if (value == null) {
         return false;
      } else if (variablesToSave.contains(value)) {
         return true;
      } else if (!value.startsWith(".")) {
         return variablesToSave.contains(".".concat(value));
      } else {
         return variablesToSave.contains(value.substring(1));
      }
   }

   /**
    * Converts one decoded instruction into its node by opcode ordinal; a null opcode is looked up
    * as id 1. `primary` must be the method context and `secondary` the ResourceProcessor. Ordinals
    * with no case throw InsnDecodeException, while builders that fail to resolve a reference
    * return null.
    */
   public ItemEntry createInsn(InstructionReader reader) throws InsnDecodeException {
      ResourceProcessor self = (ResourceProcessor)this.secondary;
      MethodContext2 context = (MethodContext2)this.primary;
      OpcodeInfo token = reader.opcode;
      DexReader dex = reader.dex;
      return switch (EnumOrdinals.ordinalOf(token == null ? 1 : token.id)) {
         case 1 -> new ItemEntry(InsnType.NOP, 0);
         // The second argument is the operation code passed straight to ArithNode; the same code
         // repeats across DOUBLE, FLOAT, INT and LONG.
         case 2 -> makeBinaryOp(reader, 1, ClassNameRef.DOUBLE);
         case 3 -> makeBinaryOp(reader, 1, ClassNameRef.FLOAT);
         case 4 -> makeBinaryOp(reader, 1, ClassNameRef.INT);
         case 5 -> makeBinaryLitOp(reader, 1, ClassNameRef.INT);
         case 6 -> makeBinaryOp(reader, 1, ClassNameRef.LONG);
         case 7 -> makeBinaryOp(reader, 6, ClassNameRef.INT);
         case 8 -> makeBinaryLitOp(reader, 6, ClassNameRef.INT);
         case 9 -> makeBinaryOp(reader, 6, ClassNameRef.LONG);
         case 10 -> makeAgetInsn(reader, ClassNameRef.NARROW_ELEMENT, ClassNameRef.NARROW_VALUE);
         case 11 -> makeAgetInsn(reader, ClassNameRef.BOOLEAN, ClassNameRef.BOOLEAN);
         case 12 -> makeAgetInsn(reader, ClassNameRef.BYTE, ClassNameRef.NARROW_INTEGRAL);
         case 13 -> makeAgetInsn(reader, ClassNameRef.BYTE_OR_BOOLEAN, ClassNameRef.BYTE_OR_BOOLEAN);
         case 14 -> makeAgetInsn(reader, ClassNameRef.CHAR, ClassNameRef.CHAR);
         case 15 -> makeAgetInsn(reader, ClassNameRef.ANY_OBJECT, ClassNameRef.ANY_OBJECT);
         case 16 -> makeAgetInsn(reader, ClassNameRef.SHORT, ClassNameRef.SHORT);
         case 17 -> makeAgetInsn(reader, ClassNameRef.WIDE, ClassNameRef.WIDE);
         case 18 -> makeAputInsn(reader, ClassNameRef.NARROW_ELEMENT, ClassNameRef.NARROW_VALUE);
         case 19 -> makeAputInsn(reader, ClassNameRef.BOOLEAN, ClassNameRef.BOOLEAN);
         case 20 -> makeAputInsn(reader, ClassNameRef.BYTE, ClassNameRef.BYTE);
         case 21 -> makeAputInsn(reader, ClassNameRef.BYTE_OR_BOOLEAN, ClassNameRef.BYTE_OR_BOOLEAN);
         case 22 -> makeAputInsn(reader, ClassNameRef.CHAR, ClassNameRef.CHAR);
         case 23 -> makeAputInsn(reader, ClassNameRef.ANY_OBJECT, ClassNameRef.ANY_OBJECT);
         case 24 -> makeAputInsn(reader, ClassNameRef.SHORT, ClassNameRef.SHORT);
         case 25 -> makeAputInsn(reader, ClassNameRef.WIDE, ClassNameRef.WIDE);
         // The array register is typed as an array of ANY, since the instruction does not name the
         // element type.
         case 27 -> {
            ItemEntry insn = new ItemEntry(InsnType.ARRAY_LENGTH, 1);
            insn.setResult(new SetElement(reader.registers[0], ClassNameRef.INT));
            insn.addArg(new SetElement(reader.registers[1], new ArrayTypeRef(ClassNameRef.ANY)));
            yield insn;
         }
         // The type to check comes from the instruction index. With two registers the source is
         // register 1; otherwise register 0 is both source and result.
         case 29 -> {
            ClassNameRef castType = ClassNameRef.parse(reader.getIndexAsType());
            ItemEntry insn = new TypedInsnNode(InsnType.CHECK_CAST, castType, 1);
            insn.setResult(new SetElement(reader.registers[0], castType));
            insn.addArg(new SetElement(reader.registers[reader.registerCount == 2 ? 1 : 0], ClassNameRef.ANY_OBJECT));
            yield insn;
         }
         case 30 -> makeCompareInsn(reader, InsnType.CMP_G, ClassNameRef.DOUBLE);
         case 31 -> makeCompareInsn(reader, InsnType.CMP_G, ClassNameRef.FLOAT);
         case 32 -> makeCompareInsn(reader, InsnType.CMP_L, ClassNameRef.DOUBLE);
         case 33 -> makeCompareInsn(reader, InsnType.CMP_L, ClassNameRef.FLOAT);
         case 34 -> makeCompareInsn(reader, InsnType.CMP_L, ClassNameRef.LONG);
         // The result register takes the literal's own type, so both sides share one type object.
         case 35 -> {
            AmbiguousTypeRef narrow = ClassNameRef.NARROW;
            ResourceItem literal = ResourceItem.literal(reader.literal, narrow);
            yield createSingle(
               InsnType.CONST, new SetElement(reader.registers[0], literal.type), literal
            );
         }
         // The result is typed as java.lang.Class with the loaded class as its single type
         // argument.
         case 36 -> {
            ClassNameRef classType = ClassNameRef.parse(reader.getIndexAsType());
            ItemEntry insn = new ConstClassNode(classType);
            List typeArgs = Collections.singletonList(classType);
            String className = StringUtils2.cleanName("java.lang.Class");
            GenericTypeRef resultType = new GenericTypeRef(className, typeArgs);
            insn.setResult(new SetElement(reader.registers[0], resultType));
            yield insn;
         }
         // The string is read from the dex string table at the instruction index.
         case 37 -> {
            String str = dex.getString(reader.index);
            ItemEntry insn = new ConstStringNode(str);
            insn.setResult(new SetElement(reader.registers[0], ClassNameRef.STRING));
            yield insn;
         }
         case 38 -> {
            AmbiguousTypeRef wide = ClassNameRef.WIDE;
            ResourceItem literal = ResourceItem.literal(reader.literal, wide);
            yield createSingle(
               InsnType.CONST, new SetElement(reader.registers[0], literal.type), literal
            );
         }
         case 39 -> makeBinaryOp(reader, 4, ClassNameRef.DOUBLE);
         case 40 -> makeBinaryOp(reader, 4, ClassNameRef.FLOAT);
         case 41 -> makeBinaryOp(reader, 4, ClassNameRef.INT);
         case 42 -> makeBinaryLitOp(reader, 4, ClassNameRef.INT);
         case 43 -> makeBinaryOp(reader, 4, ClassNameRef.LONG);
         case 44 -> makeCastInsn(reader, ClassNameRef.DOUBLE, ClassNameRef.FLOAT);
         case 45 -> makeCastInsn(reader, ClassNameRef.DOUBLE, ClassNameRef.INT);
         case 46 -> makeCastInsn(reader, ClassNameRef.DOUBLE, ClassNameRef.LONG);
         case 47 -> makeCastInsn(reader, ClassNameRef.FLOAT, ClassNameRef.DOUBLE);
         case 48 -> makeCastInsn(reader, ClassNameRef.FLOAT, ClassNameRef.INT);
         case 49 -> makeCastInsn(reader, ClassNameRef.FLOAT, ClassNameRef.LONG);
         case 50 -> new GotoNode(reader.target);
         // Each pair of ordinals shares a condition code, which IfNode reads together with the
         // reader.
         case 52, 53 -> new IfNode(reader, 1);
         case 54, 55 -> new IfNode(reader, 6);
         case 56, 57 -> new IfNode(reader, 5);
         case 58, 59 -> new IfNode(reader, 4);
         case 60, 61 -> new IfNode(reader, 3);
         case 62, 63 -> new IfNode(reader, 2);
         case 64 -> {
            ClassNameRef checkedType = ClassNameRef.parse(reader.getIndexAsType());
            ItemEntry insn = new TypedInsnNode(InsnType.INSTANCE_OF, checkedType, 1);
            insn.setResult(new SetElement(reader.registers[0], ClassNameRef.BOOLEAN));
            insn.addArg(new SetElement(reader.registers[1], ClassNameRef.ANY_OBJECT));
            yield insn;
         }
         case 65 -> makeCastInsn(reader, ClassNameRef.INT, ClassNameRef.BYTE);
         case 66 -> makeCastInsn(reader, ClassNameRef.INT, ClassNameRef.CHAR);
         case 67 -> makeCastInsn(reader, ClassNameRef.INT, ClassNameRef.DOUBLE);
         case 68 -> makeCastInsn(reader, ClassNameRef.INT, ClassNameRef.FLOAT);
         case 69 -> makeCastInsn(reader, ClassNameRef.INT, ClassNameRef.LONG);
         case 70 -> makeCastInsn(reader, ClassNameRef.INT, ClassNameRef.SHORT);
         case 71 -> this.makeInvokeInsn(reader, 2, false);
         case 72 -> this.makeInvokeInsn(reader, 2, true);
         case 73 -> this.makeInvokeInsn(reader, 4, false);
         case 74 -> this.makeInvokeInsn(reader, 4, true);
         case 75 -> this.makeInvokeInsn(reader, 1, false);
         case 76 -> this.makeInvokeInsn(reader, 1, true);
         case 77 -> this.makeInvokeInsn(reader, 5, false);
         case 78 -> this.makeInvokeInsn(reader, 5, true);
         case 79 -> this.makeInvokeInsn(reader, 3, false);
         case 80 -> this.makeInvokeInsn(reader, 3, true);
         // Resolves the referenced method and issues an invoke with code 2 when the target is a
         // constructor or is declared in the class of the method being decoded, and with code 5
         // otherwise. A reference that cannot be loaded is reported and null is returned.
         case 81 -> {
            MethodRefData methodHandleRef = DexRefs.getMethodRef(reader);
            if (methodHandleRef != null) {
               MethodSignature handleRef = MethodSignature.fromRef(self, methodHandleRef);
               int typeId = (
                     handleRef.isConstructor()
                        || Objects.equals(handleRef.declClass, context.info.declClass)
                  )
                  ? 2
                  : 5;
               yield new InvokeNode(handleRef, reader, typeId, false);
            }

            Logger3.reportInsnError("Failed to load method reference for insn: ", reader);
            yield null;
         }
         // Reads the dex field_id item directly: each item is 8 bytes, so index 3 sits at
         // fieldIdsOffset + 24. The reads must stay in this order, class index (u2), type index
         // (u2), then name index (u4), because each advances the buffer position. The reference is
         // interned, and the resolved field's declared type is preferred over the reference's own
         // type when the field is found.
         case 82 -> {
            dex.seek(reader.index * 8 + ((DexSection)dex.section).header.fieldIdsOffset);
            int classIdx = dex.readUShort();
            int typeIdx = dex.readUShort();
            int nameIdx = ((ByteBuffer)dex.buffer).getInt();
            String typeDesc = dex.getType(typeIdx);
            String fieldName = dex.getString(nameIdx);
            ClassRef fieldClass = ClassRef.fromName(self, dex.getType(classIdx));
            ClassNameRef fieldType = ClassNameRef.parse(typeDesc);
            FieldRef fieldSig = new FieldRef(fieldClass, fieldName, fieldType);
            FieldRef interned = self.infoStorage.intern(fieldSig);
            ItemEntry insn = new TypedInsnNode(InsnType.IGET, interned, 1);
            FieldNode field = self.resolveField(interned);
            ClassNameRef valueType = field != null ? field.type : interned.type;
            insn.setResult(new SetElement(reader.registers[0], valueType));
            insn.addArg(new SetElement(reader.registers[1], interned.declClass.type));
            yield insn;
         }
         // Same lookup as above; the value register comes first and the object register second,
         // with no result.
         case 83 -> {
            dex.seek(reader.index * 8 + ((DexSection)dex.section).header.fieldIdsOffset);
            int classIdx = dex.readUShort();
            int typeIdx = dex.readUShort();
            int nameIdx = ((ByteBuffer)dex.buffer).getInt();
            String typeDesc = dex.getType(typeIdx);
            String fieldName = dex.getString(nameIdx);
            ClassRef fieldClass = ClassRef.fromName(self, dex.getType(classIdx));
            ClassNameRef fieldType = ClassNameRef.parse(typeDesc);
            FieldRef fieldSig = new FieldRef(fieldClass, fieldName, fieldType);
            FieldRef interned = self.infoStorage.intern(fieldSig);
            ItemEntry insn = new TypedInsnNode(InsnType.IPUT, interned, 2);
            FieldNode field = self.resolveField(interned);
            ClassNameRef valueType = field != null ? field.type : interned.type;
            insn.addArg(new SetElement(reader.registers[0], valueType));
            insn.addArg(new SetElement(reader.registers[1], interned.declClass.type));
            yield insn;
         }
         // Static read: no object argument, hence zero argument capacity, and only the result
         // register.
         case 84 -> {
            dex.seek(reader.index * 8 + ((DexSection)dex.section).header.fieldIdsOffset);
            int classIdx = dex.readUShort();
            int typeIdx = dex.readUShort();
            int nameIdx = ((ByteBuffer)dex.buffer).getInt();
            String typeDesc = dex.getType(typeIdx);
            String fieldName = dex.getString(nameIdx);
            ClassRef fieldClass = ClassRef.fromName(self, dex.getType(classIdx));
            ClassNameRef fieldType = ClassNameRef.parse(typeDesc);
            FieldRef fieldSig = new FieldRef(fieldClass, fieldName, fieldType);
            FieldRef interned = self.infoStorage.intern(fieldSig);
            ItemEntry insn = new TypedInsnNode(InsnType.SGET, interned, 0);
            FieldNode field = self.resolveField(interned);
            ClassNameRef valueType = field != null ? field.type : interned.type;
            insn.setResult(new SetElement(reader.registers[0], valueType));
            yield insn;
         }
         // Static write: the value register is the only argument.
         case 85 -> {
            dex.seek(reader.index * 8 + ((DexSection)dex.section).header.fieldIdsOffset);
            int classIdx = dex.readUShort();
            int typeIdx = dex.readUShort();
            int nameIdx = ((ByteBuffer)dex.buffer).getInt();
            String typeDesc = dex.getType(typeIdx);
            String fieldName = dex.getString(nameIdx);
            ClassRef fieldClass = ClassRef.fromName(self, dex.getType(classIdx));
            ClassNameRef fieldType = ClassNameRef.parse(typeDesc);
            FieldRef fieldSig = new FieldRef(fieldClass, fieldName, fieldType);
            FieldRef interned = self.infoStorage.intern(fieldSig);
            ItemEntry insn = new TypedInsnNode(InsnType.SPUT, interned, 1);
            FieldNode field = self.resolveField(interned);
            ClassNameRef valueType = field != null ? field.type : interned.type;
            insn.addArg(new SetElement(reader.registers[0], valueType));
            yield insn;
         }
         case 86 -> makeCastInsn(reader, ClassNameRef.LONG, ClassNameRef.DOUBLE);
         case 87 -> makeCastInsn(reader, ClassNameRef.LONG, ClassNameRef.FLOAT);
         case 88 -> makeCastInsn(reader, ClassNameRef.LONG, ClassNameRef.INT);
         case 89 -> createSingle(
               InsnType.MONITOR_ENTER,
               null,
               new SetElement(reader.registers[0], ClassNameRef.ANY_OBJECT)
            );
         case 90 -> createSingle(
               InsnType.MONITOR_EXIT,
               null,
               new SetElement(reader.registers[0], ClassNameRef.ANY_OBJECT)
            );
         // Narrow move: source and destination share the NARROW type.
         case 91 -> {
            AmbiguousTypeRef moveType = ClassNameRef.NARROW;
            int res = reader.registers[0];
            SetElement result = new SetElement(res, moveType);
            int op = reader.registers[1];
            yield createSingle(InsnType.MOVE, result, new SetElement(op, moveType));
         }
         // Every register becomes an ANY-typed argument and no result is set.
         case 92 -> {
            int regCount = reader.registerCount;
            ItemEntry multi = new ItemEntry(InsnType.MOVE_MULTI, regCount);

            for (int i = 0; i < regCount; i++) {
               multi.addArg(new SetElement(reader.registers[i], ClassNameRef.ANY));
            }

            yield multi;
         }
         case 93 -> {
            SetElement result = new SetElement(reader.registers[0], ClassNameRef.EXCEPTION);
            ItemEntry insn = new ItemEntry(InsnType.MOVE_EXCEPTION, 0);
            insn.setResult(result);
            yield insn;
         }
         case 94 -> {
            AmbiguousTypeRef moveType = ClassNameRef.ANY_OBJECT;
            int res = reader.registers[0];
            SetElement result = new SetElement(res, moveType);
            int op = reader.registers[1];
            yield createSingle(InsnType.MOVE, result, new SetElement(op, moveType));
         }
         case 95 -> {
            SetElement result = new SetElement(reader.registers[0], ClassNameRef.ANY);
            ItemEntry insn = new ItemEntry(InsnType.MOVE_RESULT, 0);
            insn.setResult(result);
            yield insn;
         }
         case 96 -> {
            AmbiguousTypeRef moveType = ClassNameRef.WIDE;
            int res = reader.registers[0];
            SetElement result = new SetElement(res, moveType);
            int op = reader.registers[1];
            yield createSingle(InsnType.MOVE, result, new SetElement(op, moveType));
         }
         case 97 -> makeBinaryOp(reader, 3, ClassNameRef.DOUBLE);
         case 98 -> makeBinaryOp(reader, 3, ClassNameRef.FLOAT);
         case 99 -> makeBinaryOp(reader, 3, ClassNameRef.INT);
         case 100 -> makeBinaryLitOp(reader, 3, ClassNameRef.INT);
         case 101 -> makeBinaryOp(reader, 3, ClassNameRef.LONG);
         case 103 -> makeUnaryInsn(reader, ClassNameRef.DOUBLE);
         case 104 -> makeUnaryInsn(reader, ClassNameRef.FLOAT);
         case 105 -> makeUnaryInsn(reader, ClassNameRef.INT);
         case 106 -> makeUnaryInsn(reader, ClassNameRef.LONG);
         case 107 -> {
            ClassNameRef obj = ClassNameRef.parse(reader.getIndexAsType());
            ItemEntry insn = new TypedInsnNode(InsnType.NEW_INSTANCE, obj, 0);
            insn.setResult(new SetElement(reader.registers[0], obj));
            yield insn;
         }
         case 108 -> {
            PrimitiveTypeRef argType = ClassNameRef.INT;
            ItemEntry notInsn = new ItemEntry(InsnType.NOT, 1);
            notInsn.setResult(ResourceItem.registerAt(reader, 0, argType));
            int reg = reader.registers[1];
            notInsn.addArg(new SetElement(reg, argType));
            yield notInsn;
         }
         case 109 -> {
            PrimitiveTypeRef argType = ClassNameRef.LONG;
            ItemEntry notInsn = new ItemEntry(InsnType.NOT, 1);
            notInsn.setResult(ResourceItem.registerAt(reader, 0, argType));
            int reg = reader.registers[1];
            notInsn.addArg(new SetElement(reg, argType));
            yield notInsn;
         }
         case 110 -> makeBinaryOp(reader, 7, ClassNameRef.INT);
         case 111 -> makeBinaryLitOp(reader, 7, ClassNameRef.INT);
         case 112 -> makeBinaryOp(reader, 7, ClassNameRef.LONG);
         case 113 -> makeBinaryOp(reader, 5, ClassNameRef.DOUBLE);
         case 114 -> makeBinaryOp(reader, 5, ClassNameRef.FLOAT);
         case 115 -> makeBinaryOp(reader, 5, ClassNameRef.INT);
         case 116 -> makeBinaryLitOp(reader, 5, ClassNameRef.INT);
         case 117 -> makeBinaryOp(reader, 5, ClassNameRef.LONG);
         // The returned register is typed with the method's declared return type from the context.
         case 118 -> createSingle(
               InsnType.RETURN, null, new SetElement(reader.registers[0], context.returnType)
            );
         case 119 -> new ItemEntry(InsnType.RETURN, 0);
         // The literal is the first operand and the register the second, the reverse of
         // makeBinaryLitOp: literal 10 with v1 = 3 puts 10 on the left of the operation.
         case 120 -> {
            PrimitiveTypeRef intType = ClassNameRef.INT;
            SetElement result = new SetElement(reader.registers[0], intType);
            LiteralItem literal = ResourceItem.literal(reader.literal, intType);
            SetElement arg = new SetElement(reader.registers[1], intType);
            yield new ArithNode(2, result, literal, arg);
         }
         case 121 -> makeBinaryOp(reader, 9, ClassNameRef.INT);
         case 122 -> makeBinaryLitOp(reader, 9, ClassNameRef.INT);
         case 123 -> makeBinaryOp(reader, 9, ClassNameRef.LONG);
         case 124 -> makeBinaryOp(reader, 10, ClassNameRef.INT);
         case 125 -> makeBinaryLitOp(reader, 10, ClassNameRef.INT);
         case 126 -> makeBinaryOp(reader, 10, ClassNameRef.LONG);
         case 127 -> makeBinaryOp(reader, 2, ClassNameRef.DOUBLE);
         case 128 -> makeBinaryOp(reader, 2, ClassNameRef.FLOAT);
         case 129 -> makeBinaryOp(reader, 2, ClassNameRef.INT);
         case 130 -> makeBinaryOp(reader, 2, ClassNameRef.LONG);
         case 131 -> createSingle(
               InsnType.THROW, null, new SetElement(reader.registers[0], ClassNameRef.THROWABLE)
            );
         case 132 -> makeBinaryOp(reader, 11, ClassNameRef.INT);
         case 133 -> makeBinaryLitOp(reader, 11, ClassNameRef.INT);
         case 134 -> makeBinaryOp(reader, 11, ClassNameRef.LONG);
         case 135 -> makeBinaryOp(reader, 8, ClassNameRef.INT);
         case 136 -> makeBinaryLitOp(reader, 8, ClassNameRef.INT);
         case 137 -> makeBinaryOp(reader, 8, ClassNameRef.LONG);
         // The literal gives the array nesting depth. A component that is not already an array is
         // wrapped that many times, and registers 1 onward become INT size arguments. E.g. type
         // int, literal 2, registers [v0, v1, v2] give an int[][] in v0 with sizes v1 and v2. A
         // depth of 0, or a component that is already an array, leaves the type unchanged.
         case 138 -> {
            ClassNameRef component = ClassNameRef.parse(reader.getIndexAsType());
            int nesting = (int)reader.literal;
            if (nesting != 0
               && !(component instanceof ArrayTypeRef)) {
               if (nesting == 1) {
                  component = new ArrayTypeRef(component);
               } else {
                  for (int i = 0; i < nesting; i++) {
                     component = new ArrayTypeRef(component);
                  }
               }
            }

            int regCount = reader.registerCount;
            ItemEntry newArray = new NewArrayNode(regCount - 1, component);
            newArray.setResult(new SetElement(reader.registers[0], component));

            // Register 0 is the result, so size arguments start at index 1, and the node's
            // capacity is one less than the register count.
            for (int i = 1; i < regCount; i++) {
               PrimitiveTypeRef sizeType = ClassNameRef.INT;
               newArray.addArg(ResourceItem.register(reader.registers[i], sizeType, true));
            }

            KeyType featuresKey = KeyType.METHOD_FEATURES;
            FeatureSet features = (FeatureSet)context.attributes.get(featuresKey);
            if (features == null) {
               features = new FeatureSet();
               context.addAttribute(features);
            }

            features.features.add(MethodFeature.NEW_ARRAY);
            yield newArray;
         }
         case 139 -> buildInvokeArgs(reader, false);
         case 140 -> buildInvokeArgs(reader, true);
         // The array is typed as ANY_ARRAY; the target offset points at the data to copy in.
         case 141 -> {
            ArrayTypeRef arrayType = ClassNameRef.ANY_ARRAY;
            SetElement element = new SetElement(reader.registers[0], arrayType);
            int target = reader.target;
            yield new FillArrayNode(target, element);
         }
         case 142 -> {
            InsnPayload payload = reader.payload;
            // The payload must already be attached; a missing one throws NullPointerException
            // here.
            Objects.requireNonNull(payload);
            ArrayPayload arrayData = (ArrayPayload)payload;
            Object data = arrayData.data;
            int elementSize = arrayData.elementSize;
            int count = arrayData.count;
            yield new FillArrayDataNode(elementSize, count, data);
         }
         case 143 -> this.makeSwitchInsn(reader, true);
         // Payload ordinals become standalone payload nodes; their switch instructions reach them
         // through the target offset.
         case 144, 146 -> {
            SwitchData switchData = (SwitchData)reader.payload;
            yield new SwitchPayloadNode(switchData);
         }
         case 145 -> this.makeSwitchInsn(reader, false);
         case 147 -> this.makeMethodHandleInsn(reader, false);
         case 148 -> this.makeMethodHandleInsn(reader, true);
         case 149 -> this.makeInvokeCustomInsn(reader, false);
         case 150 -> this.makeInvokeCustomInsn(reader, true);
         // Flags the method so that jump-to-subroutine handling runs later; the result register
         // holds a return address.
         case 153 -> {
            context.addFlag(NodeFlag.RESOLVE_JAVA_JSR);
            ItemEntry res = new JsrNode(reader.target);
            res.setResult(new SetElement(reader.registers[0], ClassNameRef.RETURN_ADDRESS));
            yield res;
         }
         case 154 -> {
            context.addFlag(NodeFlag.RESOLVE_JAVA_JSR);
            yield createSingle(
               InsnType.JAVA_RET, null, new SetElement(reader.registers[0], ClassNameRef.RETURN_ADDRESS)
            );
         }
         // Ordinals without a case, such as 26, 28 and 51, end up here.
         default -> throw new InsnDecodeException("Unknown instruction: '" + reader + "'");
      };
   }

   @Override
   public Object visitReceiver(ReceiverDecl receiver, Object data) {
      return null;
   }

   /**
    * Resolves the annotation class through the lookup in `primary`, recording misses in
    * `secondary`. Arguments are read only when there are some, the class is not an error type, it
    * is an annotation class, and it has exactly one constructor. Each argument is matched to a
    * constructor parameter by name; names with no parameter are dropped, and values that fail
    * isConstantMatching become ErrorValue entries. Otherwise the properties map is empty.
    */
   public AnnotationInfo readAnnotation(AnnotationProto value, NameTable file) {
      ClassIdRef name = Comparators.classIdOf(file, value.classId);
      ClassDecl annotationDeclaration = ClassLookups.findClass((Lookup)this.primary, name, (MissingClasses)this.secondary);
      Map annotationProperties;
      if (value.arguments.size() != 0
         && !ErrorTypes.isError(annotationDeclaration)
         && DescriptorChecks.isKind(annotationDeclaration, ClassKind2.ANNOTATION_CLASS)) {
         Collection constructors = annotationDeclaration.getConstructors();
         CallableDecl primaryConstructor = (ConstructorDecl)CollectionUtils.singleOrNull((Iterable)constructors);
         if (primaryConstructor != null) {
            Iterable parameters = primaryConstructor.getValueParameters();
            int capacity = MapUtils.mapCapacity(CollectionUtils2.sizeOrDefault(10, parameters));
            // The map capacity never goes below 16.
            capacity = capacity < 16 ? 16 : capacity;
            LinkedHashMap namesToParams = new LinkedHashMap(capacity);

            for (Object parameter : parameters) {
               namesToParams.put(((ValueParamDecl)parameter).getName(), parameter);
            }

            ArrayList entries = new ArrayList();

            for (AnnotationArgument argument : (Iterable<AnnotationArgument>)value.arguments) {
               // An unmatched name leaves `entry` null, so the argument is skipped rather than
               // reported.
               ValueDescriptor param = (ValueParamDecl)namesToParams.get(Dispatcher2.identifier(file.getString(argument.nameId)));
               Object entry = null;
               if (param != null) {
                  Dispatcher2 argName = Dispatcher2.identifier(file.getString(argument.nameId));
                  ValueType type = param.getType();
                  AnnotationArgValue argValue = argument.value;
                  ConstValue constant = this.buildAnnotationValue(type, argValue, file);
                  if (this.isConstantMatching(constant, type, argValue)) {
                     entry = constant;
                  }

                  if (entry == null) {
                     String message = "Unexpected argument value: actual type " + argValue.type + " != expected type "
                        + type;
                     entry = new ErrorValue(message);
                  }

                  // Both matching values and error values are stored under the argument's name.
                  entry = new KeyValue(argName, entry);
               }

               if (entry != null) {
                  entries.add(entry);
               }
            }

            annotationProperties = MapUtils.toMap(entries);
         } else {
            annotationProperties = EmptyMaps.EMPTY;
         }
      } else {
         annotationProperties = EmptyMaps.EMPTY;
      }

      // The annotation type is taken from the declaration even when its properties are empty.
      SimpleTypeRef annotationType = annotationDeclaration.getDefaultType();
      SourceRef source = LinkDefaults.NO_SOURCE;
      return new AnnotationInfo(annotationType, annotationProperties, source);
   }

   /**
    * Class arguments match when the expected type has no class declaration or is KClass. Array
    * arguments need an array constant with as many elements as the serialized array, an element
    * type for the expected type, and every element pair matching, checked by recursion. All other
    * kinds match by subtyping against the lookup's types.
    */
   public boolean isConstantMatching(ConstValue value, ValueType expectedType, AnnotationArgValue real) {
      Lookup lookup = (Lookup)this.primary;
      AnnotationValueKind valueKind = real.type;
      if (valueKind != AnnotationValueKind.CLASS) {
         if (valueKind != AnnotationValueKind.ARRAY) {
            return ObjectsEquality.isSubtype(value.getType(lookup), expectedType);
         }

         if (value instanceof ArrayConstBase) {
            Object elements = ((ArrayConstBase)value).value;
            if (((List)elements).size() == real.arrayElements.size()) {
               ValueType elementType = lookup.getBuiltIns().getArrayElementType(expectedType);
               if (elementType == null) {
                  return false;
               }

               IndexRange range = CollectionRanges.indices((Collection)elements);
               // An empty index range returns true without iterating.
               if (range instanceof Collection && ((Collection)range).isEmpty()) {
                  return true;
               }

               Iterator iterator = range.iterator();
               ConstValue element;
               AnnotationArgValue nextVal;
               // The loop continues while elements match and returns false at the first mismatch.
               // E.g. elements [1, "a"] against an int array pass index 0 and fail at index 1.
               do {
                  IndexIterator indices = (IndexIterator)iterator;
                  if (!indices.hasMore) {
                     return true;
                  }

                  int index = indices.nextInt();
                  element = (ConstValue)((List)elements).get(index);
                  nextVal = (AnnotationArgValue)real.arrayElements.get(index);
               } while (this.isConstantMatching(element, elementType, nextVal));

               return false;
            }
         }

         // Reached when the value is not an array constant or the element counts differ.
         Logger3.reportMismatch("Deserialized ArrayValue should have the same number of elements as the original array value: ", value);
         return false;
      } else {
         Classifier d = expectedType.getConstructor().getDeclaration();
         ClassDecl declaration = d instanceof ClassDecl ? (ClassDecl)d : null;
         if (declaration == null) {
            return true;
         }

         return DescriptorNames.hasFqName(declaration, StandardNames2.KCLASS);
      }
   }

   /**
    * Sets up the erasure role: `primary` holds the lazily built value that getTypeParamBound falls
    * back on, and `secondary` holds the memoized function that substituteTypeVariable calls. Both
    * lambdas receive this instance.
    */
   public InstructionFactory(ErasureOptions options) {
      this.kind = 18;
      LockedStorage storage = new LockedStorage("Type parameter upper bound erasure results");
      InitLambdas init = new InitLambdas(11, this);
      this.primary = new LazyValue(init);
      this.secondary = storage.memoize(new ComputeLambdas(27, this));
   }

   /**
    * `secondary` holds the node's children alongside the node.
    */
   public InstructionFactory(SourceNode node) {
      this.kind = 0;
      this.primary = node;
      this.secondary = node.children;
   }

   /**
    * Both slots hold the same container, so visitProperty (reading `secondary`) and
    * visitAnnotation (reading `primary`) build references over one container.
    */
   public InstructionFactory(DeclarationContainer container) {
      this.kind = 5;
      this.primary = container;
      this.secondary = container;
   }

   /**
    * Kind 9 pairs the method with its info root. Any other kind pairs it with a BitSet sized to
    * the block count, whose bit i stands for block i when toString prints kind 3.
    */
   public InstructionFactory(MethodContext2 method, int kind) {
      this.kind = kind;
      switch (kind) {
         case 9:
            this.primary = method;
            this.secondary = method.info.root;
            break;
         default:
            this.primary = method;
            this.secondary = new BitSet(method.blocks.size());
      }
   }

   /**
    * Keeps the file and the prefix as given.
    */
   public InstructionFactory(File file, String prefix) {
      this.kind = 20;
      this.secondary = prefix;
      this.primary = file;
   }

   /**
    * The target is wrapped through Lazies.lazyOf and read back by getLazyValue.
    */
   public InstructionFactory(ScopeOwner owner, LazyTarget target) {
      this.kind = 10;
      this.primary = owner;
      this.secondary = Lazies.lazyOf(target);
   }

   /**
    * Does no checking: the caller must pass objects whose types match the methods later called for
    * this kind.
    */
   public InstructionFactory(int kind, Object primary, Object secondary) {
      this.kind = kind;
      this.primary = primary;
      this.secondary = secondary;
   }

   /**
    * The lookup-and-missing-classes pair used by readAnnotation, buildAnnotationValue and
    * isConstantMatching.
    */
   public InstructionFactory(Lookup lookup, MissingClasses missingClasses) {
      this.kind = 2;
      this.primary = lookup;
      this.secondary = missingClasses;
   }

   public InstructionFactory(Exchange2 exchange) {
      this.kind = 7;
      Connection2 connection;
      // The connection is read once and reused for the sink; both ends wrap the exchange's stream
      // pair with -1L and true passed through unchanged.
      this.primary = new ByteSource(exchange, (connection = (Connection2)exchange.connection).getStreams().source(), -1L, true);
      this.secondary = new ByteSink(exchange, connection.getStreams().sink(), -1L, true);
   }
}
