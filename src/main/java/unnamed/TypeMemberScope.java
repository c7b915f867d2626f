/*
 * Lookup contract for a scope's members by name or predicate, plus sets of class, package and all
 * member names.
 */
package unnamed;

import java.util.Collection;
import java.util.Set;

public interface TypeMemberScope {
   Policies POLICIES = Policies.v;
   Collection getByName(Name filter, Invokable predicate);

   Collection getMatches(Identifier name, Options options);

   Set getClassNames();

   Set getPackageNames();

   Result3 resolve(Identifier name, Options options);

   Collection getCandidates(Identifier name, Options options);

   Set getAllNames();
}
