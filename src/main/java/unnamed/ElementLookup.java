/*
 * Declares lookups of related elements for a reference target. These cover children and ancestors
 * of a message by kind, variants of both that also take an index and an option list, searches by
 * key and by tag, option-based matches against a name table, and roots of a container.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

public interface ElementLookup {

  List findChildren(ReferenceTarget target, ProtoMessage message, int kind);

  List findRangeChildren(ReferenceTarget target, ProtoMessage message, int kind, int index,
      OptionList options);

  ArrayList findMatches(Option option, NameTable names);

  ArrayList findNamedMatches(NamedOption option, NameTable names);

  List findByKey(ReferenceTarget target, RepeatedFieldMessage message);

  List findByTag(ReferenceTarget target, BuiltMessage message);

  List findAncestors(ReferenceTarget target, ProtoMessage message, int kind);

  List findRangeAncestors(ReferenceTarget target, ProtoMessage message, int kind, int index,
      OptionList options);

  List findRoots(RootContainer root);

  List findByTagAll(ReferenceTarget target, BuiltMessage message);
}
