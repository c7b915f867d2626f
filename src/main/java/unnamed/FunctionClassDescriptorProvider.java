/*
 * Resolves non-local, non-nested class references whose names end in "Function" and that
 * ResourcePrefixMatcher accepts for the package, building a d22 from the matched kind, the arity
 * and a class taken from the package binding. matches runs a lighter test on the name prefix plus
 * the same matcher, and findAll returns fm1.u whatever package it is given. The resolve path
 * returns null whenever a check fails.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Collection;

public final class FunctionClassDescriptorProvider implements QueryProvider {

   public final SymbolTable symbolTable;
   public final Lookup resolver;

   public FunctionClassDescriptorProvider(SymbolTable symbolTable, ModuleLookup resolver) {
      this.symbolTable = symbolTable;
      this.resolver = resolver;
   }

   @Override
   public final MethodContext resolve(Context3 classRef) {
      // Local or nested references are never handled and fall through to the final null.
      if (!classRef.local && !classRef.isNested()) {
         String name = classRef.relativeName.path.name;
         // The name must end with the literal, so SuspendFunction passes here while Function2 does
         // not.
         if (StringHelpers.endsWith(name, "Function", false)) {
            Node2 packageName = classRef.packageName;
            KindWithArity match = ResourcePrefixMatcher.DEFAULT_MATCHER.findMatch(packageName, name);
            if (match != null) {
               FunctionKind kind = match.kind;
               int arity = match.arity;
               // Only b80 items from the binding are kept; the first of them becomes the base
               // class below.
               Iterable items = this.resolver.createBinding(packageName).getItems();
               ArrayList allClasses = new ArrayList<>();
               for (Object item : items) {
                  if (item instanceof b80) {
                     allClasses.add(item);
                  }
               }

               // No class is ever selected here, so this list stays empty.
               ArrayList functionClasses = new ArrayList<>();
               for (Object item : allClasses) {}

               if (CollectionHelpers.firstOrNull(functionClasses) == null) {
                  // Resolution relies on the package binding holding at least one b80 item,
                  // because first is taken from allClasses.
                  b80 baseFunctionClass = (b80) CollectionHelpers.first(allClasses);
                  return new d22(this.symbolTable, baseFunctionClass, kind, arity);
               }
               Logger2.reportError();
            }
         }
      }

      return null;
   }

   @Override
   public final Collection findAll(Node2 packageName) {
      return fm1.u;
   }

   @Override
   public final boolean matches(Node2 packageName, Dispatcher2 className) {
      String name = className.getName();
      // The four prefixes are alternatives; e.g. KSuspendFunction3 passes the prefix test but
      // still yields false unless the matcher also finds a match in this package.
      return (StartsWithKt.startsWithPrefix(name, "Function", false) || StartsWithKt.startsWithPrefix(name, "KFunction", false) || StartsWithKt.startsWithPrefix(name, "SuspendFunction", false) || StartsWithKt.startsWithPrefix(name, "KSuspendFunction", false)) && ResourcePrefixMatcher.DEFAULT_MATCHER.findMatch(packageName, name) != null;
   }

}
