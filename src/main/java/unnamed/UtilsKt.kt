/*
 * Gathers static helpers for text, ranges, streams, native-binary and dex analysis, and composable
 * UI pieces in one companion object. The analysis helpers share one path: listFunctions and
 * importSymbols parse the JSON function list returned by NativeAnalyzer.bridge, and
 * findSymbolAddress, findSymbolSize, putValidLong and buildFunctionInfo work from those entries or
 * from AnalysisUtils address lookups. The composable functions follow one protocol: open a restart
 * group, build a dirty mask from the caller's changed bits, either run the body or skip to the
 * group end, then hand a restart lambda to the scope returned by endRestartGroup. Remembered
 * values are read and written in a fixed order inside each call and are rebuilt only when a key
 * changes or the slot still holds Sentinels.EMPTY. Every shared field is a constant built once,
 * except modifiers, which any caller can reassign.
 */
package unnamed

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.widget.Toast

import java.io.BufferedInputStream
import java.io.ByteArrayOutputStream
import java.io.EOFException
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import java.lang.reflect.Method
import java.net.SocketAddress
import java.util.Arrays
import java.util.Objects

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

abstract class Utils {

   /**
    * Each subclass reports its peer address here, and a null result is allowed by the signature.
    */
   abstract fun remoteAddress(): SocketAddress?

   companion object {

      // This is the only mutable shared field; any caller may replace or clear it, and no access
      // to it is synchronized.
      @JvmField
      var modifiers: Modifiers? = null

      // Each vector constant is built once, and every reader of the field gets that same instance.
      @JvmField
      val positiveInfinity1: FloatVector1 = FloatVector1(Float.POSITIVE_INFINITY)

      @JvmField
      val positiveInfinity2: FloatVector2 = FloatVector2(Float.POSITIVE_INFINITY, Float.POSITIVE_INFINITY)

      @JvmField
      val positiveInfinity3: FloatVector3 = FloatVector3(Float.POSITIVE_INFINITY, Float.POSITIVE_INFINITY, Float.POSITIVE_INFINITY)

      @JvmField
      val positiveInfinity4: FloatVector4 = FloatVector4(Float.POSITIVE_INFINITY, Float.POSITIVE_INFINITY, Float.POSITIVE_INFINITY, Float.POSITIVE_INFINITY)

      // These mirror the positive-infinity vectors with every component set to negative infinity.
      @JvmField
      val negativeInfinity1: FloatVector1 = FloatVector1(Float.NEGATIVE_INFINITY)

      @JvmField
      val negativeInfinity2: FloatVector2 = FloatVector2(Float.NEGATIVE_INFINITY, Float.NEGATIVE_INFINITY)

      @JvmField
      val negativeInfinity3: FloatVector3 = FloatVector3(Float.NEGATIVE_INFINITY, Float.NEGATIVE_INFINITY, Float.NEGATIVE_INFINITY)

      @JvmField
      val negativeInfinity4: FloatVector4 = FloatVector4(Float.NEGATIVE_INFINITY, Float.NEGATIVE_INFINITY, Float.NEGATIVE_INFINITY, Float.NEGATIVE_INFINITY)

      // These blocks are created once, when the companion loads, with fixed group keys, so every
      // caller shares the same block object.
      @JvmField
      val defaultStringKey: ComposableBlock = ComposableBlock(-1571120048, false, StringKeyContent())

      @JvmField
      val defaultIntKey: ComposableBlock = ComposableBlock(-1455401925, false, IntKeyContent(0))

      @JvmField
      val defaultSpec: Modifiers = Modifiers(null, null, null, 19)

      @JvmStatic
      fun String?.isBlank(): Boolean {
         // Null counts as blank, and so does the empty string, because the loop never runs and
         // length keeps its starting value.
         if (this != null) {
            var length = this.length
            for (index in 0 until this.length) {
               val ch = this[index]
               // Only tab, newline, carriage return and space count as blank; any other character,
               // including non-breaking or other Unicode spaces, ends the scan.
               if (ch != '\t' && ch != '\n' && ch != '\r' && ch != ' ') {
                  length = index
                  break
               }
            }
            // length is used as a sentinel: it changes only when a non-blank character is found.
            // For example "  \t" gives true, while " a" stops at index 1 and gives false.
            return length == this.length
         }
         return true
      }

      @JvmStatic
      fun Iterator<*>.join(separator: Any?): String {
         val builder = StringBuilder()
         var first = true
         // The separator goes before every element except the first, so "a","b","c" with "-" gives
         // "a-b-c". A null separator or element is appended as the text "null" by StringBuilder.
         while (this.hasNext()) {
            if (!first) {
               builder.append(separator)
            }
            builder.append(this.next())
            first = false
         }
         // If the iterator was empty from the start, the result is the empty string.
         if (!first) {
            return builder.toString()
         }
         return ""
      }

      @JvmStatic
      suspend fun iterateSuspending(list: List<SuspendTask>) {
         // Tasks run in list order. Each execute call must finish, including any suspension,
         // before the next one starts, and an exception from one task stops the rest.
         for (task in list) {
            task.execute()
         }
      }

      @JvmStatic
      fun checkPadding(length: Int, flags: Int, padLength: Int): Int {
         // remaining starts as the whole length, and one unit is taken off it below when the
         // padded flag is present.
         var remaining = length
         // Flag bit 8 marks a padded layout, and one unit of the length is then counted as used.
         // For example length 10 with flag 8 leaves 9.
         if ((flags and 8) != 0) {
            remaining--
         }

         // The result is the length left after padding: with length 10, flags 8 and padLength 4,
         // the result is 9 - 4 = 5. A pad length equal to the remaining length gives 0.
         if (padLength <= remaining) {
            return remaining - padLength
         }
         // Too much padding is reported through Logger2.fail, and if that call returns normally
         // the method gives 0.
         Logger2.fail("PROTOCOL_ERROR padding $padLength > remaining length $remaining")
         return 0
      }

      @JvmStatic
      @Throws(JSONException::class)
      fun putValidLong(elf: ElfFile, obj: JSONObject, key: String, info: BinaryInfo) {
         // A missing key, or a key that holds JSON null, leaves obj unchanged and adds no "Valid"
         // flag.
         if (obj.has(key) && !obj.isNull(key)) {
            val raw: Any? = obj.opt(key)
            var value: Long? = null
            if (raw != null) {
               // A JSON number is narrowed with toLong, so 4096.9 becomes 4096.
               if (raw is Number) {
                  value = raw.toLong()
               } else if (raw is String) {
                  // Hex is tried first, with or without a 0x prefix; decimal is the fallback
                  var hex: String? = StringOps.removePrefix(StringOps.removePrefix(StringOps.trim(raw).toString(), "0x"), "0X")
                  // If only a prefix or whitespace is left, the hex attempt is skipped and the
                  // decimal attempt below is used.
                  if (StringOps.isBlank(hex)) {
                     hex = null
                  }

                  if (hex != null) {
                     // Because hex is tried first, a plain digit string such as "10" is read as
                     // 16; the decimal parse runs only if the hex parse returns null.
                     value = StringTools.toLongOrNull(16, hex)
                  }

                  if (value == null) {
                     value = StringTools.toLongOrNull(10, raw)
                  }
               }
            }

            // The value is kept only if it is non-negative and AnalysisUtils can resolve it
            // against the binary. It is then rewritten as ElfFile.hex text, so the key's type
            // changes from number to string.
            if (value != null && value >= 0L && AnalysisUtils.resolveAddress(elf, info, value) != null) {
               obj.put(key, ElfFile.hex(value))
               obj.put(key + "Valid", true)
               return
            }
            // Any value that fails to parse or resolve is replaced with JSON null, and the "Valid"
            // flag records false.
            obj.put(key, JSONObject.NULL)
            obj.put(key + "Valid", false)
         }
      }

      @JvmStatic
      fun decorate(modifier: ComposerLambda, callback: Invokable): ComposerLambda {
         // The callback element is appended after everything already in the modifier chain, so it
         // sits last in the chain.
         return modifier.then(CallbackElement(callback))
      }

      @JvmStatic
      @Throws(IOException::class)
      fun InputStream.readAllBytes(): ByteArray {
         // The buffer starts at 8192 bytes, or at available() if that is larger. It grows as
         // needed, and the stream is read to its end but never closed here.
         val output = ByteArrayOutputStream(Math.max(8192, this.available()))
         this.copyStream(output)
         return output.toByteArray()
      }

      @JvmStatic
      fun UiComposer.rememberScratchList(): ScrollStateHolder {
         val inputs = arrayOfNulls<Any>(0)
         val changed = this.changedInt(0)
         // The producer is remembered in this composer slot. It is rebuilt when changedInt(0)
         // reports a change or when the slot is still Sentinels.EMPTY.
         var value = this.rememberedValue()
         if (changed || value === Sentinels.EMPTY) {
            value = ScrollStateInit(20)
            this.updateRememberedValue(value)
         }
         val init = value as Producer
         // With no input keys, rememberSaveable restores or creates the holder through
         // ScrollStateHolder.SAVER; the remembered producer is used only when nothing can be
         // restored.
         return SharedSupport.rememberSaveable(inputs, ScrollStateHolder.SAVER, init, this, 0) as ScrollStateHolder
      }

      @JvmStatic
      fun findSymbolAddress(elf: ElfFile, bytes: ByteArray, info: BinaryInfo, name: String): Long? {
         var match: JSONObject? = null
         // Each call runs the whole native function listing again. If several entries share the
         // name, the first one in array order wins.
         for (item in listFunctions(elf, bytes, info)) {
            if (SharedDefaults.areEqual(item.optString("name"), name)) {
               match = item
               break
            }
         }
         if (match != null) {
            val value: Long = match.optLong("addr", -1L)
            if (value >= 0L) {
               // Clearing bit 0 turns an odd address into the even one below it; for example 4097
               // becomes 4096. A missing or negative "addr" gives null.
               return value and 1L.inv()
            }
         }

         return null
      }

      @JvmStatic
      fun findSymbolSize(elf: ElfFile, bytes: ByteArray, info: BinaryInfo, address: Long): Int? {
         var match: JSONObject? = null
         for (item in listFunctions(elf, bytes, info)) {
            // Both sides compare with bit 0 cleared. A missing "addr" becomes -1 and then -2, so
            // it can never match a non-negative address.
            if ((item.optLong("addr", -1L) and 1L.inv()) == address) {
               match = item
               break
            }
         }
         if (match != null) {
            // A missing "size" defaults to 0, and zero or negative sizes give null instead of a
            // size.
            val value: Int = match.optLong("size", 0L).toInt()
            if (value > 0) {
               return value
            }
         }

         return null
      }

      @JvmStatic
      fun listFunctions(elf: ElfFile, bytes: ByteArray, info: BinaryInfo): List<JSONObject> {
         // When the bridge is unavailable, the method returns the shared empty list without
         // calling the bridge.
         if (NativeAnalyzer.bridge.available()) {
            // A failure in the bridge call or in JSON parsing is caught by runCatching and turned
            // into null, which falls through to the empty result.
            val array: JSONArray? = runCatching { JSONArray(NativeAnalyzer.bridge.functions(bytes, info.target)) }.getOrNull()
            if (array != null) {
               val range: IntStep = until(0, array.length())
               val list: MutableList<JSONObject> = ArrayList()
               val iterator = range.iterator() as IntStepIterator
               // Array entries that are not JSON objects are skipped, so the list can be shorter
               // than the array; order is kept.
               while (iterator.hasMore) {
                  val item: JSONObject? = array.optJSONObject(iterator.nextInt())
                  if (item != null) {
                     list.add(item)
                  }
               }

               return list
            }
         }
         // The empty fallback is one shared instance, so callers must not try to add to it.
         @Suppress("UNCHECKED_CAST")
         return EmptyItems.INSTANCE as List<JSONObject>
      }

      @JvmStatic
      fun importSymbols(elf: ElfFile, first: String?, second: String?, info: BinaryInfo): Map<Long, String> {
         if (NativeAnalyzer.bridge.available()) {
            // If the bytes cannot be read, every error is swallowed and the method returns the
            // empty map.
            val bytes: ByteArray? = runCatching { AnalysisUtils.readBytes(elf, first, second) }.getOrNull()
            if (bytes != null) {
               val array: JSONArray? = runCatching {
                  val functions = NativeAnalyzer.bridge.functions(bytes, info.target)
                  JSONArray(functions)
               }.getOrNull()
               if (array != null) {
                  val symbols: MutableMap<Long, String> = LinkedHashMap()
                  val count: Int = array.length()

                  for (index in 0 until count) {
                     val item: JSONObject? = array.optJSONObject(index)
                     if (item != null) {
                        val value: String = item.optString("name")
                        // Only entries whose name starts with "sym.imp." are treated as imports;
                        // all other functions are ignored.
                        if (StringTools.startsWith(value, "sym.imp.", false)) {
                           val address: Long = item.optLong("addr", -1L)
                           if (address >= 0L) {
                              // The prefix is removed from the stored name, so "sym.imp.printf" at
                              // address 4096 becomes the entry 4096 to "printf". Negative or
                              // missing addresses are skipped.
                              symbols.put(address, StringOps.removePrefix(value, "sym.imp."))
                           }
                        }
                     }
                  }

                  // A LinkedHashMap keeps array order. A repeated address keeps its first position
                  // but takes the later name.
                  return symbols
               }
            }
         }
         @Suppress("UNCHECKED_CAST")
         return EmptyEntries.INSTANCE as Map<Long, String>
      }

      @JvmStatic
      fun buildRowModifier(modifier: ComposerLambda, state: ScrollStateHolder, vertical: Boolean): ComposerLambda {
         // The axis is chosen from the flag alone; the state does not affect which axis is used.
         val verticalAxis = ScrollAxis.Vertical
         val axis: ScrollAxis
         if (vertical) {
            axis = verticalAxis
         } else {
            axis = ScrollAxis.Horizontal
         }

         val source = state.interactionSource
         val base = BaseModifier.INSTANCE
         // The clip for the chosen axis comes first, then the scrollable element driven by the
         // state's interaction source, then the layout element. Each then call appends after the
         // previous one, so this order is the order of the chain.
         return modifier.then(if (axis == verticalAxis) Helpers.clipScrollable(base, ScrollClips.vertical) else Helpers.clipScrollable(base, ScrollClips.horizontal))
            .then(ScrollableElement(null, null, source, axis, state, true, true))
            .then(ScrollLayoutElement(state, vertical))
      }

      @JvmStatic
      fun checkLayoutNode(node: ComposeViewHost, i: Int) {
         var found: Map.Entry<*, *>? = null
         // The scan stops at the first entry whose key id equals i; ids are compared with ==.
         for (entry in (node.getLayoutNodeToHolder() as Map<*, *>).entries) {
            if ((entry.key as LayoutNodeRef).id == i) {
               found = entry
               break
            }
         }

         // It is reported as unexpected when the id already has a non-null holder. A missing id,
         // or an id mapped to null, passes silently.
         if (found != null && found.value != null) {
            Logger2.unexpected()
         }
      }

      @JvmStatic
      fun simpleKotlinName(name: String): String? {
         // Primitive and boxed JVM names map to the same Kotlin name, and every companion class
         // maps to "Companion". Names not listed give null. Keep this table in step with
         // kotlinQualifiedName.
         return when (name) {
            "kotlin.jvm.internal.DoubleCompanionObject" -> "Companion"
            "java.lang.Integer" -> "Int"
            "java.lang.Cloneable" -> "Cloneable"
            "java.lang.annotation.Annotation" -> "Annotation"
            "java.lang.Comparable" -> "Comparable"
            "java.util.Map" -> "Map"
            "java.util.Set" -> "Set"
            "double" -> "Double"
            "kotlin.jvm.internal.ByteCompanionObject" -> "Companion"
            "java.lang.CharSequence" -> "CharSequence"
            "java.util.Collection" -> "Collection"
            "java.lang.Float" -> "Float"
            "java.lang.Short" -> "Short"
            "kotlin.jvm.internal.CharCompanionObject" -> "Companion"
            "kotlin.jvm.internal.LongCompanionObject" -> "Companion"
            "java.util.Map\$Entry" -> "Entry"
            "int" -> "Int"
            "byte" -> "Byte"
            "char" -> "Char"
            "long" -> "Long"
            "boolean" -> "Boolean"
            "java.util.List" -> "List"
            "kotlin.jvm.internal.ShortCompanionObject" -> "Companion"
            "float" -> "Float"
            "short" -> "Short"
            "java.lang.Character" -> "Char"
            "kotlin.jvm.internal.EnumCompanionObject" -> "Companion"
            "java.lang.Boolean" -> "Boolean"
            "java.lang.Byte" -> "Byte"
            "java.lang.Enum" -> "Enum"
            "java.lang.Long" -> "Long"
            "kotlin.jvm.internal.FloatCompanionObject" -> "Companion"
            "java.util.Iterator" -> "Iterator"
            "java.util.ListIterator" -> "ListIterator"
            "kotlin.jvm.internal.StringCompanionObject" -> "Companion"
            "java.lang.Double" -> "Double"
            "java.lang.Number" -> "Number"
            "java.lang.Object" -> "Any"
            "java.lang.String" -> "String"
            "java.lang.Iterable" -> "Iterable"
            "kotlin.jvm.internal.BooleanCompanionObject" -> "Companion"
            "java.lang.Throwable" -> "Throwable"
            "kotlin.jvm.internal.IntCompanionObject" -> "Companion"
            "kotlin.jvm.functions.Function0" -> "Function0"
            "kotlin.jvm.functions.Function1" -> "Function1"
            "kotlin.jvm.functions.Function2" -> "Function2"
            "kotlin.jvm.functions.Function3" -> "Function3"
            "kotlin.jvm.functions.Function4" -> "Function4"
            "kotlin.jvm.functions.Function5" -> "Function5"
            "kotlin.jvm.functions.Function6" -> "Function6"
            "kotlin.jvm.functions.Function7" -> "Function7"
            "kotlin.jvm.functions.Function8" -> "Function8"
            "kotlin.jvm.functions.Function9" -> "Function9"
            "kotlin.jvm.functions.Function10" -> "Function10"
            "kotlin.jvm.functions.Function11" -> "Function11"
            "kotlin.jvm.functions.Function12" -> "Function12"
            "kotlin.jvm.functions.Function13" -> "Function13"
            "kotlin.jvm.functions.Function14" -> "Function14"
            "kotlin.jvm.functions.Function15" -> "Function15"
            "kotlin.jvm.functions.Function16" -> "Function16"
            "kotlin.jvm.functions.Function17" -> "Function17"
            "kotlin.jvm.functions.Function18" -> "Function18"
            "kotlin.jvm.functions.Function19" -> "Function19"
            "kotlin.jvm.functions.Function20" -> "Function20"
            "kotlin.jvm.functions.Function21" -> "Function21"
            "kotlin.jvm.functions.Function22" -> "Function22"
            else -> null
         }
      }

      @JvmStatic
      fun String?.splitPath(): Array<String> {
         // Null and empty input both give an empty array.
         if (this != null && this.length != 0) {
            var count: Int
            if (this.length == 0) {
               count = 0
            } else {
               count = 0
               var inSlash = false
               for (position in 0 until this.length) {
                  if (this[position] == '/') {
                     if (!inSlash) {
                        count++
                        inSlash = true
                     }
                  } else {
                     inSlash = false
                  }
               }
            }

            // A string with no slash becomes a one-element array holding the whole input.
            if (count == 0) {
               return arrayOf(this)
            }
            // Runs of consecutive slashes count as a single separator
            val size = count + 1
            // Each run of slashes ends one segment, so there are count + 1 segments. A leading
            // slash gives an empty first segment, and a trailing one gives an empty last segment.
            val result = arrayOfNulls<String>(size)
            val sb = StringBuilder()
            var index = 0
            var lastWasSlash = false

            // Trace of "a//b/": the count is 2 and the size is 3; "a" is stored at the first
            // slash, the second slash is skipped, "b" is stored at the last slash, and the empty
            // tail fills slot 2, giving ["a","b",""].
            for (position in 0 until this.length) {
               val element: Char = this[position]
               if (element == '/') {
                  if (!lastWasSlash) {
                     result[index] = sb.toString()
                     sb.setLength(0)
                     index++
                     lastWasSlash = true
                  }
               } else {
                  sb.append(element)
                  lastWasSlash = false
               }
            }

            // This stores the text after the last separator, which may be empty. Every slot is
            // filled, so the unchecked cast below holds.
            if (index < size) {
               result[index] = sb.toString()
            }

            @Suppress("UNCHECKED_CAST")
            return result as Array<String>
         }
         return emptyArray()
      }

      @JvmStatic
      infix fun IntSpan.stepped(step: Int): IntStep {
         // Zero and negative steps are rejected, so the caller gives only a size and the direction
         // comes from the span.
         if (step <= 0) {
            throw IllegalArgumentException("Step must be positive, was: $step.")
         }
         val first: Int = this.first
         val last: Int = this.last
         val actualStep: Int
         // The new step keeps the direction of the span. For example 10 downTo 1 (step -1) stepped
         // 3 gives IntStep(10, 1, -3), while 0..9 stepped 3 gives IntStep(0, 9, 3).
         if (this.step <= 0) {
            actualStep = -step
         } else {
            actualStep = step
         }

         return IntStep(first, last, actualStep)
      }

      @JvmStatic
      fun sameSubtree(tree: TreeOps, first: TreeNode, second: TreeNode): Boolean {
         // The cheap checks run first: child count, the flagged and pinned states, and whether the
         // parents are siblings. Any mismatch returns false before any children are visited.
         if (tree.childCount(first) != tree.childCount(second)) {
            return false
         } else if (tree.isFlagged(first) != tree.isFlagged(second)) {
            return false
         } else if (tree.isPinned(first) != tree.isPinned(second)) {
            return false
         } else if (!tree.isSibling(tree.getParent(first), tree.getParent(second))) {
            return false
         } else if (tree.sameAs(first, second)) {
            return true
         } else {
            val count: Int = tree.childCount(first)
            var index = 0

            while (index < count) {
               val firstChild: ChildSlot = tree.childAt(first, index)
               val secondChild: ChildSlot = tree.childAt(second, index)
               // Children are compared in pairs by position. A bound child must be paired with a
               // bound child, and bound pairs are not compared any further.
               if (tree.isBound(firstChild) != tree.isBound(secondChild)) {
                  return false
               }

               if (!tree.isBound(firstChild)) {
                  // Unbound children must wrap to the identical object, and their unwrapped refs
                  // must then pass equalRefs. This recursion with equalRefs goes as deep as the
                  // trees go.
                  if (tree.wrap(firstChild) !== tree.wrap(secondChild)) {
                     return false
                  }

                  // equalRefs can call back into sameSubtree, so the two methods recurse through
                  // each other.
                  if (!equalRefs(tree, tree.unwrap(firstChild), tree.unwrap(secondChild))) {
                     return false
                  }
               }

               index++
            }

            return true
         }
      }

      @JvmStatic
      fun equalRefs(tree: TreeOps, first: NodeRef, second: NodeRef): Boolean {
         // Identical refs are equal without any lookup.
         if (first !== second) {
            val firstNode: TreeNode? = tree.findNode(first)
            val secondNode: TreeNode? = tree.findNode(second)
            // If both refs resolve to nodes, those subtrees are compared; if only one resolves,
            // the configuration path below is used instead.
            if (firstNode != null && secondNode != null) {
               return sameSubtree(tree, firstNode, secondNode)
            }
            val firstConfig: NodeConfig? = tree.getConfig(first)
            val secondConfig: NodeConfig? = tree.getConfig(second)
            // Both configurations must exist. Their fromSpec trees and their fromConfig trees must
            // both match, and the fromConfig trees are compared only after the fromSpec trees
            // match.
            if (firstConfig == null || secondConfig == null
               || !sameSubtree(tree, tree.fromSpec(firstConfig), tree.fromSpec(secondConfig))
               || !sameSubtree(tree, tree.fromConfig(firstConfig), tree.fromConfig(secondConfig))) {
               return false
            }
         }
         return true
      }

      @JvmStatic
      fun widgetClassName(i: Int): String? {
         // Codes 2 and 4, and any code not listed, give null.
         return when (i) {
            0 -> "android.widget.Button"
            1 -> "android.widget.CheckBox"
            3 -> "android.widget.RadioButton"
            5 -> "android.widget.ImageView"
            6 -> "android.widget.Spinner"
            7 -> "android.widget.NumberPicker"
            else -> null
         }
      }

      @JvmStatic
      fun String.toLowerAscii(): String {
         val chars: CharArray = this.toCharArray()
         var changed = false

         for (index in chars.indices) {
            val ch: Char = chars[index]
            val lower: Char
            // Only ASCII A to Z are shifted, by 32; every other character, including non-ASCII
            // letters, is left as it is. For example "AbÇ" becomes "abÇ".
            if (ch <= 'Z' && ch >= 'A') {
               lower = ch + 32
            } else {
               lower = ch
            }

            if (ch != lower) {
               chars[index] = lower
               changed = true
            }
         }

         // If no character changed, the original string instance is returned and no new string is
         // allocated.
         return if (changed) String(chars) else this
      }

      @JvmStatic
      fun List<*>.summarize(): String {
         val iterator: Iterator<*>? = this.iterator()
         val size: Int = this.size
         if (iterator == null) {
            return "null"
         }
         val preview = StringBuilder()
         var index = 0

         // At most five elements are shown. They are joined with ", ", and null elements print as
         // "null".
         while (iterator.hasNext() && index < 5) {
            if (index != 0) {
               preview.append(", ")
            }

            preview.append(iterator.next())
            index++
         }

         val builder = StringBuilder(preview.length + 20)
         if (size >= 0) {
            builder.append("size=")
            builder.append(size)
            builder.append(' ')
         }

         builder.append('[')
         builder.append(preview.toString())
         // For the list 1 to 7 the result is "size=7 [1, 2, 3, 4, 5 ... ]"; a list of three
         // elements prints them all with no ellipsis.
         if (index < size) {
            builder.append(" ... ")
         }

         return builder.append(']').toString()
      }

      @JvmStatic
      fun String?.toUpperAscii(): String? {
         // Null and empty strings are returned unchanged.
         if (this != null && this.length != 0) {
            val chars: CharArray = this.toCharArray()
            var changed = false

            for (index in chars.indices) {
               val ch: Char = chars[index]
               val upper: Char
               if (ch <= 'z' && ch >= 'a') {
                  // Only ASCII a to z are shifted down by 32, and the input instance is returned
                  // when nothing changed, as in toLowerAscii.
                  upper = ch - 32
               } else {
                  upper = ch
               }

               if (ch != upper) {
                  chars[index] = upper
                  changed = true
               }
            }

            return if (changed) String(chars) else this
         }
         return this
      }

      @JvmStatic
      fun toggleModifier(checked: Boolean, interactionSource: InteractionTracker?, enabled: Boolean, role: SemanticRole?, onToggle: Invokable): ComposerLambda {
         // The element is appended to RootModifier.INSTANCE rather than to a caller's modifier, so
         // callers chain the result themselves.
         val element = ToggleElement(checked, interactionSource, enabled, role, onToggle)
         return RootModifier.INSTANCE.then(element)
      }

      // Attaches a diagnostic report as a suppressed exception unless one is already attached
      @JvmStatic
      fun attachDiagnostics(e: Throwable, producer: Producer): Boolean {
         // A null SDK version takes the direct path through Throwable.suppressed.
         val sdk = PlatformInfo.sdkVersion
         var failure: Throwable? = null
         val list: List<*>
         // Below SDK 19 the suppressed list is read through the cached reflective method. A
         // missing method or a null result counts as no suppressed exceptions.
         if (sdk != null && sdk < 19) {
            val method: Method? = ReflectionCache.getSuppressed
            if (method != null) {
               val result = method.invoke(e)
               if (result != null) {
                  @Suppress("UNCHECKED_CAST")
                  list = Arrays.asList(*(result as Array<Throwable>))
               } else {
                  list = EmptyItems.INSTANCE as List<*>
               }
            } else {
               list = EmptyItems.INSTANCE as List<*>
            }
         } else {
            val suppressed: Array<Throwable> = e.suppressed
            list = Arrays.asList(*suppressed)
         }

         val size = list.size
         var found = false
         // If a DiagnosticException is already attached, the method returns false and does not
         // call the producer, so repeated calls attach at most one report.
         for (index in 0 until size) {
            if (list[index] as Throwable? is DiagnosticException) {
               return false
            }
         }

         try {
            // A null report leaves found false, so nothing is attached.
            val report = producer.get() as DiagnosticReport?
            if (report != null) {
               val verbose = report.verbose
               val entries: List<*> = report.entries
               // A verbose report only has each entry cast to DiagnosticEntry. A failed cast is
               // caught below and attached in place of a report, and found stays false.
               if (verbose) {
                  val count = entries.size
                  for (index in 0 until count) {
                     entries[index] as DiagnosticEntry
                  }
               } else if (!entries.isEmpty()) {
                  found = true
               }
            }
            if (found) {
               // Only a non-verbose report with at least one entry is wrapped and attached.
               failure = DiagnosticException(Objects.requireNonNull(report))
            }
         } catch (thrown: Throwable) {
            // Anything the producer or the casts throw is caught here and attached to e in place
            // of the report.
            failure = thrown
         }

         // At most one suppressed exception is added per call: either the wrapped report or the
         // error thrown while building it.
         if (failure != null) {
            ThrowableSupport.addSuppressed(e, failure)
         }
         // The result is true only when a report was wrapped for attachment.
         return found
      }

      @JvmStatic
      fun until(start: Int, end: Int): IntSpan {
         // The end is exclusive, so the span ends at end - 1. For end equal to Int.MIN_VALUE that
         // subtraction would overflow, so EMPTY is returned. For example until(0, 3) gives
         // IntSpan(0, 2, 1).
         if (end <= Int.MIN_VALUE) {
            return IntSpan.EMPTY
         }
         return IntSpan(start, end - 1, 1)
      }

      @JvmStatic
      fun animatableOf(value: Float): FloatAnimator {
         return FloatAnimator(value, Converters.FLOAT, 0.01f, 8)
      }

      @JvmStatic
      fun verifyDexHeader(offset: Int, bytes: ByteArray): Int {
         // Helpers.dexVersion returns -1 when the magic at offset is not recognised.
         val version = Helpers.dexVersion(offset, bytes)
         if (version == -1) {
            val builder = StringBuilder("Not a valid dex magic value:")
            // The message dumps the first eight bytes of the array, not of offset. The array must
            // hold at least eight bytes, or indexing throws first.
            for (index in 0 until 8) {
               builder.append(String.format(" %02x", bytes[index]))
            }
            throw InvalidDexException(builder.toString())
         }
         when (version) {
            // Only versions 35 and 37 to 41 pass. Any other version, 36 included, raises
            // UnsupportedDexException with the version printed as three zero-padded digits.
            35, 37, 38, 39, 40, 41 -> {
               val tag = Helpers.readInt(offset, bytes)
               // This tag value is rejected as big-endian, which keeps it apart from the generic
               // invalid-tag error below.
               if (tag == 2018915346) {
                  throw UnsupportedDexException("Big endian dex files are not supported")
               }
               // Any tag other than the single accepted value raises DexEndianException with the
               // tag printed in hex. On success the version number is returned.
               if (tag != 305419896) {
                  throw DexEndianException(String.format("Invalid endian tag: 0x%x", tag))
               }
               return version
            }
            else -> throw UnsupportedDexException(String.format("Dex version %03d is not supported", version))
         }
      }

      @JvmStatic
      fun lazyList(
         modifier: ComposerLambda,
         state: ListState,
         contentPadding: PaddingSpec,
         arrangement: ItemArrangement,
         alignment: ItemAlignment,
         fling: FlingConfig,
         enabled: Boolean,
         overscroll: OverscrollEffect?,
         content: Invokable,
         composer: UiComposer,
         changed: Int
      ) {
         // The restart group key must match the end and skip calls below, which make up the rest
         // of this composable's group.
         composer.startRestartGroup(53695811)
         // modifier, state and content each add one of two flags, depending on whether the
         // composer reports them changed. The other parameters are never checked here, and the
         // fixed constant is always ORed in.
         val dirty = changed or (if (composer.changed(modifier)) 4 else 2) or (if (composer.changed(state)) 32 else 16) or
            0x2cb2c00 or (if (composer.changedInstance(content)) 536870912 else 268435456)
         var currentAlignment: ItemAlignment
         var currentOverscroll: OverscrollEffect?
         var currentArrangement: ItemArrangement
         var currentFling: FlingConfig
         var currentEnabled = enabled
         // The composer decides from bit 0 of dirty and a masked comparison whether the body runs.
         // When it declines, the passed arguments are kept and the group is skipped.
         if (composer.shouldExecute(dirty and 1, (0x12492493 and dirty) != 306783378)) {
            composer.startDefaults()
            val dirtyDefaults: Int
            // When bit 0 of changed is set and the defaults are still valid, the defaults group is
            // skipped and the passed arrangement, alignment, fling and overscroll are used as they
            // are.
            if ((changed and 1) != 0 && !composer.isDefaultsInvalid()) {
               composer.skipToGroupEnd()
               dirtyDefaults = dirty and 0xf1c71fff.toInt()
               currentArrangement = arrangement
               currentAlignment = alignment
               currentFling = fling
               currentOverscroll = overscroll
            } else {
               // On this path the defaults replace what was passed in: top arrangement, start
               // alignment, a computed fling, the local overscroll, and enabled forced to true.
               val top = SharedDefaults.topArrangement
               currentAlignment = AlignmentDefaults.start
               val spacing = Dimensions.defaultSpacing
               // The decay spec is keyed on the current density value, so a density change
               // rebuilds the decay spec and then the fling config that depends on it.
               val density = composer.consume(CompositionKeys.density) as DensityInfo
               val densityChanged = composer.changedValue(density.density())
               var decayValue = composer.rememberedValue()
               val empty = Sentinels.EMPTY
               // Each rememberedValue read is followed by an update only when its key changed or
               // the slot is still Sentinels.EMPTY. The reads come in a fixed order: decay, then
               // fling, then overscroll.
               if (densityChanged || decayValue === empty) {
                  val decay = DensityDecay(density)
                  decayValue = DecaySpec(decay)
                  composer.updateRememberedValue(decayValue)
               }
               val decaySpec = decayValue as DecaySpec
               val decayChanged = composer.changed(decaySpec)
               var flingValue = composer.rememberedValue()
               // The fling config is rebuilt whenever the composer reports the decay spec as
               // changed.
               if (decayChanged || flingValue === empty) {
                  flingValue = FlingConfig(decaySpec)
                  composer.updateRememberedValue(flingValue)
               }
               currentFling = flingValue as FlingConfig
               val overscrollKey = OverscrollLocals.configuration
               // The overscroll lookup sits in its own replace group, which is closed on both
               // branches so the group structure stays balanced.
               composer.startReplaceGroup(282942128)
               val config = composer.consume(overscrollKey) as OverscrollConfig?
               if (config == null) {
                  composer.endGroup(false)
                  currentOverscroll = null
               } else {
                  val configChanged = composer.changed(config)
                  var effect = composer.rememberedValue()
                  if (configChanged || effect === empty) {
                     // The effect takes its context, density, glow colour and draw padding from
                     // the configuration and is rebuilt when that configuration changes.
                     effect = OverscrollEffect(config.context, config.density, config.glowColor, config.drawPadding)
                     composer.updateRememberedValue(effect)
                  }
                  currentOverscroll = effect as OverscrollEffect
                  composer.endGroup(false)
               }
               // Both default paths mask dirty in the same way before it is passed on to the
               // layout.
               dirtyDefaults = dirty and 0xf1c71fff.toInt()
               currentArrangement = top
               currentEnabled = true
            }
            composer.endDefaults()
            // The layout gets the modifier and state bits of dirtyDefaults (the 0xe and 0x70
            // masks) ORed with fixed bits, plus a shifted slice of dirtyDefaults as its second
            // mask.
            LazyListCore.layout(
               modifier, state, contentPadding, currentFling, currentEnabled, currentOverscroll, currentAlignment,
               currentArrangement, content, composer,
               0x30180d80 or ((dirtyDefaults and 0xe) or 0x6000 or (dirtyDefaults and 0x70)),
               (dirtyDefaults shr 18) and 0x1c00
            )
         } else {
            composer.skipToGroupEnd()
            currentArrangement = arrangement
            currentAlignment = alignment
            currentFling = fling
            currentOverscroll = overscroll
         }
         // A null scope means no restart lambda is registered for this call.
         val scope = composer.endRestartGroup()
         if (scope != null) {
            // The restart lambda captures the resolved values together with the original changed
            // bits, so a later recomposition replays with the same inputs.
            scope.updateScope = LazyListRestart(
               modifier, state, contentPadding, currentArrangement, currentAlignment, currentFling, currentEnabled,
               currentOverscroll, content, changed
            )
         }
      }

      @JvmStatic
      @Throws(IOException::class)
      fun verifyDexStream(stream: BufferedInputStream) {
         // Without mark support the header cannot be read and then put back, so such streams go to
         // Failures.raise instead.
         if (stream.markSupported()) {
            // The mark covers exactly the 44 header bytes read below, so reset can rewind to the
            // start.
            stream.mark(44)
            val header = ByteArray(44)
            try {
               SharedSupport.readFully(stream, header)
            } catch (e: EOFException) {
               throw InvalidDexException("File is too short")
            } finally {
               // reset runs in finally, so the stream is rewound even when it is too short. A
               // successful check therefore leaves the stream at its original position.
               stream.reset()
            }
            // The header is checked from offset 0 of the copied bytes, using the same rules as a
            // header inside a larger array.
            verifyDexHeader(0, header)
            return
         }
         Failures.raise("InputStream must support mark")
      }

      @JvmStatic
      fun fallbackHost(modifier: ComposerLambda, content: ComposableBlock, composer: UiComposer, changed: Int) {
         // fallbackHost and adaptiveHost both compute their dirty mask the same way and differ
         // only in the body and the restart tag.
         composer.startRestartGroup(790527681)
         var dirty: Int
         // Modifier bits are computed only when the caller left them unset: 4 means changed and 2
         // means unchanged. Otherwise the caller's bits are kept.
         if ((changed and 6) == 0) {
            dirty = (if (composer.changed(modifier)) 4 else 2) or changed
         } else {
            dirty = changed
         }
         // Content bits work the same way in the 0x30 field: 32 means changed and 16 means
         // unchanged.
         if ((changed and 0x30) == 0) {
            dirty = dirty or (if (composer.changedInstance(content)) 32 else 16)
         }
         // With both arguments marked unchanged (2 and 16) and bit 0 clear, the masked value
         // equals 18, and the composer may skip the body.
         if (composer.shouldExecute(dirty and 1, (dirty and 0x13) != 18)) {
            // The visible state is created once with no keys, starting as null under the equality
            // policy, and lives as long as this slot.
            var stateValue = composer.rememberedValue()
            val empty = Sentinels.EMPTY
            if (stateValue === empty) {
               val policy = SharedSingletons.equalityPolicy
               val created = SnapshotValue(null, policy)
               composer.updateRememberedValue(created)
               stateValue = created
            }
            val visible = stateValue as MutableValue
            // The dismiss producer is also created once and closes over the same visible state, so
            // it and HostContent share one state.
            var handlerValue = composer.rememberedValue()
            if (handlerValue === empty) {
               handlerValue = StateLambda(visible, 12)
               composer.updateRememberedValue(handlerValue)
            }
            // Two locals are provided: the remembered handler built from dismiss, and the host
            // state for the default target.
            val providers = arrayOfNulls<LocalBinding>(2)
            val dismiss = handlerValue as Producer
            val defaultLocal = HostSupport.defaultLocal
            val hostState = Helpers.rememberHostState(HostDefaults.defaultTarget, composer, 6)
            val handler = ComposeHelpers.rememberHandler(dismiss, composer, 2)
            providers[0] = HostLocals.handlerLocal.provides(handler)
            providers[1] = HostLocals.focusLocal.provides(hostState)
            // The content runs inside the provided locals, so HostContent and anything nested in
            // it see both bindings.
            AnalysisUtils.provideLocals(
               providers,
               ComposeHelpers.rememberComposable(1070596993, HostContent(modifier, visible, content, hostState, dismiss), composer),
               composer,
               56
            )
         } else {
            composer.skipToGroupEnd()
         }
         val scope = composer.endRestartGroup()
         if (scope != null) {
            // The restart tag differs from adaptiveHost's, which uses 3, so each restart re-enters
            // the matching function.
            scope.updateScope = ContentRestart(modifier, content, changed, 4)
         }
      }

      @JvmStatic
      fun adaptiveHost(modifier: ComposerLambda, content: ComposableBlock, composer: UiComposer, changed: Int) {
         composer.startRestartGroup(155925518)
         var dirty: Int
         if ((changed and 6) == 0) {
            dirty = (if (composer.changed(modifier)) 4 else 2) or changed
         } else {
            dirty = changed
         }
         if ((changed and 0x30) == 0) {
            dirty = dirty or (if (composer.changedInstance(content)) 32 else 16)
         }
         if (composer.shouldExecute(dirty and 1, (dirty and 0x13) != 18)) {
            // The path is chosen by which host locals are already provided. A local that resolves
            // to null counts as absent.
            val hasFocus = composer.consume(HostLocals.focusLocal) != null
            val hasHandler = composer.consume(HostLocals.handlerLocal) != null
            // When both locals exist, a box node is built in place. It is created when inserting
            // and reused otherwise; the policy, locals, key hash, attach step and modifier are
            // applied in that order, and then content is invoked.
            if (hasFocus && hasHandler) {
               composer.startReplaceGroup(-1977187922)
               val policy = BoxSupport.measurePolicy(AlignmentDefaults.topStart, true)
               val keyHash = composer.compoundKeyHash.hashCode()
               val locals = composer.currentLocals()
               val materialized = ModifierSupport.materialize(composer, modifier)
               val factory = NodeSetters.create
               composer.startReusableNode()
               if (composer.inserting) {
                  composer.createNode(factory)
               } else {
                  composer.useNode()
               }
               NodeUpdater.set(NodeSetters.setPolicy, composer, policy)
               NodeUpdater.set(NodeSetters.setLocals, composer, locals)
               NodeUpdater.set(NodeSetters.setKeyHash, composer, keyHash)
               NodeUpdater.run(composer, NodeSetters.attach)
               NodeUpdater.set(NodeSetters.setModifier, composer, materialized)
               // The content's own changed bits come from the 0x30 field of dirty shifted down to
               // the 0xe position.
               content.invoke(composer, (dirty shr 3) and 0xe)
               composer.endGroup(true)
               composer.endGroup(false)
            } else if (hasFocus) {
               composer.startReplaceGroup(-1976997706)
               ComposeHelpers.provideHost(modifier, content, composer, dirty and 0x7e)
               composer.endGroup(false)
            } else if (hasHandler) {
               composer.startReplaceGroup(-1976846922)
               HostSupport.host(modifier, content, composer, dirty and 0x7e)
               composer.endGroup(false)
            } else {
               // With neither local present, fallbackHost supplies both itself before showing the
               // content.
               composer.startReplaceGroup(-1976716505)
               fallbackHost(modifier, content, composer, dirty and 0x7e)
               composer.endGroup(false)
            }
         } else {
            composer.skipToGroupEnd()
         }
         val scope = composer.endRestartGroup()
         if (scope != null) {
            scope.updateScope = ContentRestart(modifier, content, changed, 3)
         }
      }

      @JvmStatic
      fun packRect(left: Float, top: Float, right: Float, bottom: Float, packed: Long): CornerRect {
         // The packed long holds the X radius as float bits in its high 32 bits and the Y radius
         // in its low 32 bits.
         val radiusX: Float = Float.fromBits((packed shr 32).toInt())
         val radiusY: Float = Float.fromBits((packed and 4294967295L).toInt())
         val radius: Long = (radiusX.toRawBits().toLong() shl 32) or (4294967295L and radiusY.toRawBits().toLong())
         // The radius is unpacked and repacked into the same layout, and that one value is used
         // for all four corners.
         return CornerRect(left, top, right, bottom, radius, radius, radius, radius)
      }

      @JvmStatic
      @Throws(JSONException::class)
      fun findCallSites(elf: ElfFile, bytes: ByteArray, info: BinaryInfo, set: Set<Long>): List<JSONObject> {
         // An empty target set returns the shared empty list without scanning anything.
         if (set.isEmpty()) {
            @Suppress("UNCHECKED_CAST")
            return EmptyItems.INSTANCE as List<JSONObject>
         }
         val sites: MutableList<JSONObject> = ArrayList()
         val sections: Iterable<*> = info.sections
         // Sections are kept only if flag bit 4 is set and they are at least 4 bytes long.
         val executable = ArrayList<Section>()
         for (element in sections) {
            val section = element as Section
            // Executable sections that hold at least one instruction
            if ((section.flags and 4L) != 0L && section.size >= 4L) {
               executable.add(section)
            }
         }

         for (section in executable) {
            val offset: Long = section.offset
            // A file offset that is negative after toInt is clamped to 0.
            var begin: Int = offset.toInt()
            if (begin < 0) {
               begin = 0
            }
            var end: Long = offset + section.size
            val length: Long = bytes.size.toLong()
            // The end is clamped to the byte array, so a section that runs past the data is
            // scanned only as far as the data goes.
            if (end > length) {
               end = length
            }
            // Both bounds are rounded down to multiples of 4, and only whole 4-byte words that end
            // at or before limit are read.
            val limit: Int = end.toInt() and 3.inv()
            var start: Int = begin and 3.inv()

            while (true) {
               val next = start + 4
               if (next > limit) {
                  break
               }
               // Each word is read little-endian, and its top 6 bits select the instruction kind.
               val instruction: Int = AnalysisUtils.readLittleEndianInt(elf, bytes, start)
               val opcode: Int = instruction and 0xfc000000.toInt()
               // BL and B with a 26-bit signed word offset
               val isCall: Boolean = opcode == -1811939328
               val isBranch: Boolean = opcode == 335544320

               if (isCall || isBranch) {
                  // The low 26 bits are the word displacement. When bit 25 is set, the value is
                  // sign-extended, so an all-ones field means -1.
                  var displacement: Int = 0x3ffffff and instruction
                  if ((instruction and 0x2000000) != 0) {
                     displacement = displacement or 0xfc000000.toInt()
                  }

                  // The instruction address is the section's address plus the distance from begin.
                  // With offset 4096, address 65536 and a word at 4100, fromAddr is 65540.
                  val fromAddr: Long = section.address + (start - begin)
                  // The displacement counts 4-byte words. A displacement of 3 from 65540 reaches
                  // 65552, and -1 reaches 65536.
                  val toAddr: Long = (displacement.toLong() shl 2) + fromAddr
                  // Only branches that land exactly on an address in the set are recorded, each as
                  // one incoming direct-call object with readable evidence text.
                  if (set.contains(toAddr)) {
                     val site = JSONObject()
                        .put("from", fromAddr)
                        .put("to", toAddr)
                        .put("type", if (isCall) "call" else "branch")
                        .put("sourceType", "direct_call")
                        .put("direction", "incoming")
                     val mnemonic: String = if (isCall) "BL" else "B"
                     val fromText: String = ElfFile.hex(fromAddr)
                     val toText: String = ElfFile.hex(toAddr)
                     sites.add(site.put("evidence", "AArch64 $mnemonic $fromText -> $toText"))
                  }
               }
               start = next
            }
         }

         return sites
      }

      @JvmStatic
      fun kotlinQualifiedName(name: String): String? {
         // This uses the same keys as simpleKotlinName but gives fully qualified names; companions
         // map to their owner type's Companion. Unknown names give null.
         return when (name) {
            "kotlin.jvm.internal.DoubleCompanionObject" -> "kotlin.Double.Companion"
            "java.lang.Integer" -> "kotlin.Int"
            "java.lang.Cloneable" -> "kotlin.Cloneable"
            "java.lang.annotation.Annotation" -> "kotlin.Annotation"
            "java.lang.Comparable" -> "kotlin.Comparable"
            "java.util.Map" -> "kotlin.collections.Map"
            "java.util.Set" -> "kotlin.collections.Set"
            "double" -> "kotlin.Double"
            "kotlin.jvm.internal.ByteCompanionObject" -> "kotlin.Byte.Companion"
            "java.lang.CharSequence" -> "kotlin.CharSequence"
            "java.util.Collection" -> "kotlin.collections.Collection"
            "java.lang.Float" -> "kotlin.Float"
            "java.lang.Short" -> "kotlin.Short"
            "kotlin.jvm.internal.CharCompanionObject" -> "kotlin.Char.Companion"
            "kotlin.jvm.internal.LongCompanionObject" -> "kotlin.Long.Companion"
            "java.util.Map\$Entry" -> "kotlin.collections.Map.Entry"
            "int" -> "kotlin.Int"
            "byte" -> "kotlin.Byte"
            "char" -> "kotlin.Char"
            "long" -> "kotlin.Long"
            "boolean" -> "kotlin.Boolean"
            "java.util.List" -> "kotlin.collections.List"
            "kotlin.jvm.internal.ShortCompanionObject" -> "kotlin.Short.Companion"
            "float" -> "kotlin.Float"
            "short" -> "kotlin.Short"
            "java.lang.Character" -> "kotlin.Char"
            "kotlin.jvm.internal.EnumCompanionObject" -> "kotlin.Enum.Companion"
            "java.lang.Boolean" -> "kotlin.Boolean"
            "java.lang.Byte" -> "kotlin.Byte"
            "java.lang.Enum" -> "kotlin.Enum"
            "java.lang.Long" -> "kotlin.Long"
            "kotlin.jvm.internal.FloatCompanionObject" -> "kotlin.Float.Companion"
            "java.util.Iterator" -> "kotlin.collections.Iterator"
            "java.util.ListIterator" -> "kotlin.collections.ListIterator"
            "kotlin.jvm.internal.StringCompanionObject" -> "kotlin.String.Companion"
            "java.lang.Double" -> "kotlin.Double"
            "java.lang.Number" -> "kotlin.Number"
            "java.lang.Object" -> "kotlin.Any"
            "java.lang.String" -> "kotlin.String"
            "java.lang.Iterable" -> "kotlin.collections.Iterable"
            "kotlin.jvm.internal.BooleanCompanionObject" -> "kotlin.Boolean.Companion"
            "java.lang.Throwable" -> "kotlin.Throwable"
            "kotlin.jvm.internal.IntCompanionObject" -> "kotlin.Int.Companion"
            "kotlin.jvm.functions.Function0" -> "kotlin.Function0"
            "kotlin.jvm.functions.Function1" -> "kotlin.Function1"
            "kotlin.jvm.functions.Function2" -> "kotlin.Function2"
            "kotlin.jvm.functions.Function3" -> "kotlin.Function3"
            "kotlin.jvm.functions.Function4" -> "kotlin.Function4"
            "kotlin.jvm.functions.Function5" -> "kotlin.Function5"
            "kotlin.jvm.functions.Function6" -> "kotlin.Function6"
            "kotlin.jvm.functions.Function7" -> "kotlin.Function7"
            "kotlin.jvm.functions.Function8" -> "kotlin.Function8"
            "kotlin.jvm.functions.Function9" -> "kotlin.Function9"
            "kotlin.jvm.functions.Function10" -> "kotlin.Function10"
            "kotlin.jvm.functions.Function11" -> "kotlin.Function11"
            "kotlin.jvm.functions.Function12" -> "kotlin.Function12"
            "kotlin.jvm.functions.Function13" -> "kotlin.Function13"
            "kotlin.jvm.functions.Function14" -> "kotlin.Function14"
            "kotlin.jvm.functions.Function15" -> "kotlin.Function15"
            "kotlin.jvm.functions.Function16" -> "kotlin.Function16"
            "kotlin.jvm.functions.Function17" -> "kotlin.Function17"
            "kotlin.jvm.functions.Function18" -> "kotlin.Function18"
            "kotlin.jvm.functions.Function19" -> "kotlin.Function19"
            "kotlin.jvm.functions.Function20" -> "kotlin.Function20"
            "kotlin.jvm.functions.Function21" -> "kotlin.Function21"
            "kotlin.jvm.functions.Function22" -> "kotlin.Function22"
            else -> null
         }
      }

      @JvmStatic
      fun coerceAtMost(value: Float, maximumValue: Float): Float {
         // NaN is not greater than anything, so a NaN value is returned unchanged.
         return if (value > maximumValue) maximumValue else value
      }

      @JvmStatic
      fun coerceInDouble(value: Double, minimumValue: Double, maximumValue: Double): Double {
         // An inverted range throws before value is looked at. An equal minimum and maximum is
         // allowed and always gives that bound.
         if (minimumValue > maximumValue) {
            throw IllegalArgumentException(
               "Cannot coerce value to an empty range: maximum $maximumValue is less than minimum $minimumValue."
            )
         } else {
            // The value is clamped to the inclusive range: coerceInDouble(15.0, 0.0, 10.0) gives
            // 10.0 and -3.0 gives 0.0. A NaN value fails both comparisons and comes back as NaN.
            return if (value < minimumValue) minimumValue else (if (value > maximumValue) maximumValue else value)
         }
      }

      @JvmStatic
      fun coerceInFloat(value: Float, minimumValue: Float, maximumValue: Float): Float {
         if (minimumValue > maximumValue) {
            throw IllegalArgumentException(
               "Cannot coerce value to an empty range: maximum $maximumValue is less than minimum $minimumValue."
            )
         } else {
            // The float version behaves like the double one, and NaN also passes through
            // unchanged.
            return if (value < minimumValue) minimumValue else (if (value > maximumValue) maximumValue else value)
         }
      }

      @JvmStatic
      fun coerceInInt(value: Int, minimumValue: Int, maximumValue: Int): Int {
         if (minimumValue > maximumValue) {
            throw IllegalArgumentException(
               "Cannot coerce value to an empty range: maximum $maximumValue is less than minimum $minimumValue."
            )
         } else {
            // For example coerceInInt(15, 0, 10) gives 10, coerceInInt(-2, 0, 10) gives 0, and
            // values inside the range come back unchanged.
            return if (value < minimumValue) minimumValue else (if (value > maximumValue) maximumValue else value)
         }
      }

      @JvmStatic
      fun coerceInLong(value: Long, minimumValue: Long, maximumValue: Long): Long {
         if (minimumValue > maximumValue) {
            throw IllegalArgumentException(
               "Cannot coerce value to an empty range: maximum $maximumValue is less than minimum $minimumValue."
            )
         } else {
            return if (value < minimumValue) minimumValue else (if (value > maximumValue) maximumValue else value)
         }
      }

      @JvmStatic
      fun rememberState(interactionSource: InteractionTracker?, composer: UiComposer, changed: Int): MutableValue {
         // The state is created once, starting as false, and kept for later calls in this slot; it
         // is not keyed on interactionSource.
         var value = composer.rememberedValue()
         val empty = Sentinels.EMPTY
         if (value === empty) {
            value = StateFactory.create(false)
            composer.updateRememberedValue(value)
         }

         val state = value as MutableValue
         // The watcher is rebuilt when the caller's bits for interactionSource equal 4, or when
         // those bits pass the xor test and the composer itself reports the source changed.
         val sourceChanged: Boolean =
            ((changed and 0xe) xor 6) > 4 && composer.changed(interactionSource) || (changed and 6) == 4

         var effect = composer.rememberedValue()
         // The watcher is rebuilt when the source changes and is otherwise reused, and it writes
         // into the same state object.
         if (sourceChanged || effect === empty) {
            effect = InteractionWatcher(interactionSource, state, null, 16)
            composer.updateRememberedValue(effect)
         }

         // The effect is launched keyed on interactionSource; the returned state is what the
         // watcher updates.
         Effects.launch(effect as SuspendBlock, composer, interactionSource)
         return state
      }

      @JvmStatic
      fun clampMax(value: Int, minValue: Int): Int {
         // The value is clamped to the range from minValue to 1073741823. For example clampMax(5,
         // 10) gives 10, and clampMax(2000000000, 0) gives 1073741823.
         if (minValue <= 1073741823) {
            return Math.min(Math.max(value, minValue), 1073741823)
         }
         // A minValue above the upper bound is reported through Failures.raise, and 0 is returned
         // if that call returns.
         Failures.raise(ComposeHelpers.formatMessage(arrayOf<Any?>(minValue, 1073741823), "min (%s) must be less than or equal to max (%s)"))
         return 0
      }

      @JvmStatic
      fun containsPoint(rect: FloatRect, x: Float, y: Float): Boolean {
         val left = rect.left
         // All four edges count as inside. A NaN coordinate fails every comparison and gives
         // false.
         if (x <= rect.right && left <= x) {
            val top = rect.top
            if (y <= rect.bottom && top <= y) {
               return true
            }
         }
         return false
      }

      @JvmStatic
      fun copyToClipboard(context: Context, url: String, message: String) {
         // The lookup uses the system clipboard service. The cast assumes the context can supply
         // that service.
         val clipboard: ClipboardManager = context.getSystemService("clipboard") as ClipboardManager
         // The url becomes the primary clip as plain text under a fixed label, replacing whatever
         // was there before.
         clipboard.setPrimaryClip(ClipData.newPlainText("MCP URL", url))
         Toast.makeText(context, message, 0).show()
      }

      @JvmStatic
      @Throws(IOException::class)
      fun InputStream.copyStream(output: OutputStream): Long {
         // Data is copied in 8192-byte chunks until read returns a negative count. Neither stream
         // is closed or flushed here.
         val buf = ByteArray(8192)
         var read: Int = this.read(buf)
         var total = 0L

         // A read that returns 0 bytes writes nothing and loops again, so only end of stream stops
         // the copy.
         while (read >= 0) {
            output.write(buf, 0, read)
            total += read.toLong()
            read = this.read(buf)
         }

         return total
      }

      @JvmStatic
      fun KotlinClassifier.toTypeList(): TypeSubstitution {
         // The type parameters are read from this classifier's constructor, in declaration order.
         val context = SharedSingletons.typeContext
         val constructor = context.constructorOf(this as ClassifierBase)
         val count: Int = context.parameterCount(constructor)
         val list = ArrayList<TypeParameterRef>(count)

         for (index in 0 until count) {
            list.add(context.parameterAt(constructor, index) as TypeParameterRef)
         }

         // The parameters are paired with this classifier's arguments by position. A classifier
         // with no parameters gives the shared EMPTY substitution.
         if (!list.isEmpty()) {
            return TypeSubstitution(CollectionSupport.toMap(ListSupport.zip(list, this.arguments())))
         }
         return TypeSubstitution.EMPTY
      }

      @JvmStatic
      fun currentThreadId(): Long {
         return Thread.currentThread().id
      }

      @JvmStatic
      @Throws(JSONException::class)
      fun buildFunctionInfo(elf: ElfFile, first: String?, second: String?, info: BinaryInfo, l: Long, list: List<*>): JSONObject {
         val thunk: JSONObject = AnalysisUtils.describeThunk(elf, list, l)
         val entry: String = ElfFile.hex(l)
         val decomp: JSONObject = ElfFile.decompile(DecompileRequest(elf, first, second, entry, false, 0))
         val decompAddr: String = decomp.optString("addr", ElfFile.hex(l))
         val result: JSONObject = decomp.put("entryVa", ElfFile.hex(l))
            .put("decompiledVa", decompAddr)
            .put("sameAsEntry", SharedDefaults.areEqual(decompAddr, ElfFile.hex(l)))
            .put("thunk", thunk)
         val section = AnalysisUtils.sectionForAddress(elf, info, l)
         return result.put("sourceSection", if (section != null) section.name else JSONObject.NULL)
      }

      @JvmStatic
      fun padNumber(value: Long, reference: Long): String {
         // The width is the text length of reference, counting a minus sign if there is one, so a
         // reference of -100 gives width 4.
         val width: Int = reference.toString().length
         var number = value
         val negative: Boolean
         if (number < 0L) {
            number = -number
            negative = true
         } else {
            negative = false
         }

         val digits: String = number.toString()
         // padNumber(7, 100) gives "007" and padNumber(-7, 100) gives "-007". A value already as
         // wide as the reference gets no zeros, because the loop runs zero times.
         val padding: Int = width - digits.length
         val builder = StringBuilder(digits.length + padding)
         for (index in 0 until padding) {
            builder.append('0')
         }
         val padded: String = builder.append(digits).toString()
         // The sign goes before the padding, so the zeros sit between the sign and the digits.
         return if (negative) "-" + padded else padded
      }

      @JvmStatic
      fun toAsciiBytes(s: String): ByteArray {
         val length: Int = s.length
         val bytes = ByteArray(length)
         for (index in 0 until length) {
            // Each character keeps only the low 8 bits of its code, so text outside Latin-1 loses
            // information; for example 'é' (233) becomes the byte -23.
            bytes[index] = s[index].code.toByte()
         }
         return bytes
      }

      @JvmStatic
      fun findParentNode(node: AccessibilityNode): LayoutResult? {
         val results: MutableList<Any?> = ArrayList()
         val key = NodeActions.layoutResult
         // With no layout-result action in the node's configuration, the result is null.
         val entry = node.config.getOrNull(key) as ActionEntry?
         if (entry != null) {
            // The action is called with an empty list it must fill, and a true result means it put
            // the layout result at index 0.
            val action = entry.action as Invokable?
            if (action != null && action.call(results) as Boolean) {
               return results[0] as LayoutResult
            }
         }
         return null
      }

      @JvmStatic
      fun String?.isNullOrEmpty(): Boolean {
         return this == null || this.length == 0
      }

      @JvmStatic
      fun isUniform(rect: CornerRect): Boolean {
         // The radii are uniform only when the X and Y halves of the top-left value match bit for
         // bit and the other three corners hold the same packed value. Because bits are compared,
         // 0.0 and -0.0 count as different.
         val packed: Long = rect.topLeftRadius
         return packed ushr 32 == (4294967295L and packed)
            && packed == rect.topRightRadius
            && packed == rect.bottomRightRadius
            && packed == rect.bottomLeftRadius
      }
   }
}
