/*
 * Tests a value against one of twenty-five fixed conditions, picked by the integer given at
 * construction. The same class serves many unrelated element types. Each caller must pass values
 * of the type that matches its kind, because every case casts its argument without checking.
 * Several kinds come in complementary pairs: 4 and 7, 8 and 9, 10 and 11, 22 and 23.
 */
package unnamed;

import com.reandroid.arsc.chunk.PackageBlock;

import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

/**
 * Stateless apart from kind, so one instance per kind can be shared and reused.
 */
public final class CheckPredicate implements Predicate {
   public final int kind;

   @Override
   public final boolean test(Object value) {
      boolean result;
      // The kind only selects the branch. Any kind outside 0..23, including negative values, falls
      // to the default case and is treated as a String path.
      switch(this.kind) {
      case 0:
         Ref ref = (Ref)value;
         // A null Ref yields false instead of throwing. The other cases dereference their argument
         // and expect it to be non-null.
         if (ref != null) {
            result = ByteWriter.matches(ref, ref);
         } else {
            result = false;
         }

         return result;
      case 1:
         ResourceUsage usage = (ResourceUsage)value;
         // A usage counts as unused when it has no target or when its count is zero. Either
         // condition alone is enough.
         return usage.getTarget() == null || usage.count == 0;
      case 2:
         BlockNode block = (BlockNode)value;
         result = NodeUtil.hasFlowType(block, FlowType.JAVA_JSR);
         return result;
      case 3:
         ClassContext context = (ClassContext)value;
         return context.state.isActive();
      case 4:
         Map.Entry multiEntry = (Map.Entry)value;
         // Kind 4 accepts map entries whose list value holds two or more items. Kind 7 accepts
         // exactly one item, so an entry with an empty list passes neither.
         return ((List)multiEntry.getValue()).size() > 1;
      case 5:
         ItemEntry phiEntry = (ItemEntry)value;
         return phiEntry.flowType == FlowType.PHI;
      case 6:
         BlockRef blockRef = (BlockRef)value;
         return blockRef.useCount == 0;
      case 7:
         Map.Entry singleEntry = (Map.Entry)value;
         return ((List)singleEntry.getValue()).size() == 1;
      case 8:
         com.reandroid.dex.smali.model.b excludedModel = (com.reandroid.dex.smali.model.b)value;
         result = !excludedModel.j();
         return result;
      case 9:
         com.reandroid.dex.smali.model.b includedModel = (com.reandroid.dex.smali.model.b)value;
         result = includedModel.j();
         return result;
      case 10:
         MethodEntry matchedMethod = (DefinedMethodEntry)value;
         // Kind 10 accepts a method with any one of the three markers: the SPECIAL flag, hidden,
         // or the RESERVED flag. Kind 11 accepts a method with none of them, so every method
         // passes exactly one of the two.
         return Encoder2.hasFlag(matchedMethod.flags, AccessFlag.SPECIAL) || matchedMethod.isHidden() || Encoder2.hasFlag(matchedMethod.flags, AccessFlag.RESERVED);
      case 11:
         MethodEntry otherMethod = (DefinedMethodEntry)value;
         return !Encoder2.hasFlag(otherMethod.flags, AccessFlag.SPECIAL) && !otherMethod.isHidden() && !Encoder2.hasFlag(otherMethod.flags, AccessFlag.RESERVED);
      case 12:
         Flag flag = (Flag)value;
         return Flag.OVERRIDE_READ_ONLY == flag;
      case 13:
         Signature signature = (Signature)value;
         return !(signature instanceof ClassSignature);
      case 14:
         NameHolder unnamedHolder = (NameHolder)value;
         return !unnamedHolder.hasName();
      case 15:
         NameHolder fixedHolder = (NameHolder)value;
         return fixedHolder.isFixed();
      case 16:
         AnnotationSet annotations = (AnnotationSet)value;
         return annotations.owner == null || !annotations.isAttached();
      case 17:
         ItemEntry breakEntry = (ItemEntry)value;
         return breakEntry.flowType == FlowType.BREAK;
      case 18:
         InsnSet insnSet = (InsnSet)value;
         // Both conditions must hold: the set carries the REQUIRED flag and its value is neither
         // null nor empty.
         return insnSet.flags.contains(BlockBuilder.REQUIRED) && !ByteWriter.isNullOrEmpty(insnSet.value);
      case 19:
         PackageBlock packageBlock = (PackageBlock)value;
         result = packageBlock.isEmpty();
         return result;
      case 20:
         TarSparseStruct sparse = (TarSparseStruct)value;
         // A sparse entry counts when its offset or its byte count is positive. An all-zero entry
         // is rejected.
         return sparse.offset > 0L || sparse.numBytes > 0L;
      case 21:
         ClassTree tree = (ClassTree)value;
         // True when iterating from the root yields nothing at all.
         return !tree.root.iterate(true).hasNext();
      case 22:
         Toggle disabledToggle = (Toggle)value;
         result = disabledToggle.enabled;
         return !result;
      case 23:
         Toggle enabledToggle = (Toggle)value;
         result = enabledToggle.enabled;
         return result;
      default:
         // For example, "classes.dex/foo" and "AndroidManifest.xml/a" match. A bare "classes.dex"
         // does not, because the slash is part of the prefix.
         String path = (String)value;
         return path.startsWith("classes.dex/") || path.startsWith("AndroidManifest.xml/");
      }
   }

   public CheckPredicate(int kind) {
      this.kind = kind;
   }
}
