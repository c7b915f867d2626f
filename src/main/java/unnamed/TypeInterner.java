/*
 * Interns entries in one shared ConcurrentHashMap. Each canonical method looks up its input, and
 * on a miss builds an entry. Fields, methods, handles, method types and types take their parts
 * from sibling interners on the owning StreamFactory, while sets and lists map their elements
 * through InternMapper. putIfAbsent then settles races, so callers get whichever equal entry was
 * stored first. kind only selects the view tag in collectionView, and every method shares the same
 * map.
 */
package unnamed;

import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

public final class TypeInterner extends BaseTask {
  public final int kind;
  public final ConcurrentHashMap cache;

  public TypeInterner(StreamFactory parent, int kind) {
    super(4, parent);
    this.kind = kind;
    this.cache = new ConcurrentHashMap();
  }

  public Collection collectionView() {
    // Kinds 4, 6 and 7 map to tags 5, 7 and 8, and any other kind maps to 11. The view wraps the
    // map's live values.
    switch (this.kind) {
      case 4:
        return new ValuesView(5, this.cache.values());
      case 6:
        return new ValuesView(7, this.cache.values());
      case 7:
        return new ValuesView(8, this.cache.values());
      default:
        return new ValuesView(11, this.cache.values());
    }
  }

  public InternedSet canonicalSet(Set types) {
    if (types == null) {
      // Only null short-circuits to the shared EMPTY; an empty set goes through the normal path.
      return InternedSet.EMPTY;
    } else {
      ConcurrentHashMap cache = this.cache;
      InternedSet copy = (InternedSet) cache.get(types);
      if (copy != null) {
        return copy;
      } else {
        // Elements are interned and collected into a set, so elements that map to equal entries
        // collapse into one.
        copy = new InternedSet(Collections.unmodifiableSet((Set) types.stream().map(new InternMapper(1, this)).collect(Collectors.toSet())));
        // If another thread stored an equal entry first, that entry is returned and this copy is
        // dropped.
        InternedSet old = (InternedSet) cache.putIfAbsent(copy, copy);
        return old == null ? copy : old;
      }
    }
  }

  public FieldEntry canonicalField(FieldReference field) {
    StreamFactory parent = (StreamFactory) this.owner;
    ConcurrentHashMap cache = this.cache;
    FieldEntry copy = (FieldEntry) cache.get(field);
    if (copy != null) {
      return copy;
    } else {
      // A field entry combines three interned parts: the defining class type, the name string and
      // the field's type.
      copy = new FieldEntry(
          (TypeEntry) parent.types.canonicalType(field.getDefiningClass()),
          (NamedEntry) parent.strings.getOrCreatePage(field.getName()),
          (TypeEntry) parent.types.canonicalType(field.getType())
      );
      FieldEntry old = (FieldEntry) cache.putIfAbsent(copy, copy);
      return old == null ? copy : old;
    }
  }

  public MethodEntry canonicalMethod(MethodReference member) {
    StreamFactory parent = (StreamFactory) this.owner;
    ConcurrentHashMap cache = this.cache;
    MethodEntry copy = (MethodEntry) cache.get(member);
    if (copy != null) {
      return copy;
    } else {
      // The prototype is interned from the parameter and return types through parent.methodTypes.
      copy = new MethodEntry(
          (TypeEntry) parent.types.canonicalType(member.getDefiningClass()),
          (NamedEntry) parent.strings.getOrCreatePage(member.getName()),
          (ProtoEntry) parent.methodTypes.canonicalMethodType(new SimpleMethodSignature(member.getParameterTypes(), member.getReturnType()))
      );
      MethodEntry old = (MethodEntry) cache.putIfAbsent(copy, copy);
      return old == null ? copy : old;
    }
  }

  public MethodHandleEntry canonicalMethodHandle(MethodHandleReference handle) {
    StreamFactory parent = (StreamFactory) this.owner;
    ConcurrentHashMap cache = this.cache;
    MethodHandleEntry copy = (MethodHandleEntry) cache.get(handle);
    if (copy != null) {
      return copy;
    } else {
      Named reference;
      // Handle types 0 to 3 resolve through parent.fields and 4 to 8 through parent.methods. Any
      // other type logs an error and returns null without caching.
      switch (handle.getMethodHandleType()) {
        case 0:
        case 1:
        case 2:
        case 3:
          FieldReference field = (FieldReference) handle.getMemberReference();
          reference = parent.fields.canonicalField(field);
          break;
        case 4:
        case 5:
        case 6:
        case 7:
        case 8:
          MethodReference method = (MethodReference) handle.getMemberReference();
          reference = parent.methods.canonicalMethod(method);
          break;
        default:
          Log3.error(null, "Invalid method handle type: %d", new Object[]{handle.getMethodHandleType()});
          return null;
      }

      copy = new MethodHandleEntry(handle.getMethodHandleType(), reference);
      MethodHandleEntry old = (MethodHandleEntry) cache.putIfAbsent(copy, copy);
      return old == null ? copy : old;
    }
  }

  public ProtoEntry canonicalMethodType(MethodSignature5 types) {
    StreamFactory parent = (StreamFactory) this.owner;
    ConcurrentHashMap cache = this.cache;
    ProtoEntry copy = (ProtoEntry) cache.get(types);
    if (copy != null) {
      return copy;
    } else {
      // Shorty: one character per type, 'L' for any type descriptor longer than one character
      Collection parameterTypes = types.getParameterTypes();
      String returnType = types.getReturnType();
      // The capacity holds one character for the return type plus one per parameter.
      StringBuilder shortyBuilder = new StringBuilder(parameterTypes.size() + 1);
      // For example, return "V" with parameters "I" and "Ljava/lang/String;" gives the shorty
      // "VIL".
      shortyBuilder.append(returnType.length() > 1 ? 'L' : returnType.charAt(0));
      for (CharSequence parameterType : (Collection<CharSequence>) parameterTypes) {
        shortyBuilder.append(parameterType.length() > 1 ? 'L' : parameterType.charAt(0));
      }
      NamedEntry shorty = parent.strings.getOrCreatePage(shortyBuilder.toString());
      // The parameter list goes through parent.typeLists and the return type through parent.types.
      copy = new ProtoEntry(shorty, (TypeListEntry) parent.typeLists.canonicalTypeList(types.getParameterTypes()), (TypeEntry) parent.types.canonicalType(types.getReturnType()));
      ProtoEntry old = (ProtoEntry) cache.putIfAbsent(copy, copy);
      return old == null ? copy : old;
    }
  }

  public TypeEntry canonicalType(String type) {
    ConcurrentHashMap cache = this.cache;
    TypeEntry copy = (TypeEntry) cache.get(type);
    if (copy != null) {
      return copy;
    } else {
      copy = new TypeEntry((NamedEntry) ((StreamFactory) this.owner).strings.getOrCreatePage(type));
      // Unlike the other methods, this stores the entry under the type string itself, so the next
      // get(type) finds it.
      TypeEntry old = (TypeEntry) cache.putIfAbsent(type, copy);
      return old == null ? copy : old;
    }
  }

  public TypeListEntry canonicalTypeList(List types) {
    // A null or empty list returns the shared EMPTY. Otherwise the elements are mapped in order,
    // keeping duplicates.
    if (types != null && types.size() != 0) {
      ConcurrentHashMap cache = this.cache;
      TypeListEntry copy = (TypeListEntry) cache.get(types);
      if (copy != null) {
        return copy;
      } else {
        copy = new TypeListEntry(Collections.unmodifiableList((List) types.stream().map(new InternMapper(2, this)).collect(Collectors.toList())));
        TypeListEntry old = (TypeListEntry) cache.putIfAbsent(copy, copy);
        return old == null ? copy : old;
      }
    } else {
      return TypeListEntry.EMPTY;
    }
  }
}
