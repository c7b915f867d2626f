/*
 * Matches names of the form prefix plus decimal number against prefix specs grouped by node. The
 * constructor buckets the specs by node in list order, and findMatch searches only the bucket for
 * the given node. It returns the first spec whose prefix starts the name and whose remainder
 * parses as digits, paired with that number.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

public final class ResourcePrefixMatcher {

	/**
	 * Default matcher built from four specs. Within one node, their list order decides which spec
	 * wins when several prefixes match.
	 */
	public static final ResourcePrefixMatcher DEFAULT_MATCHER = new ResourcePrefixMatcher(
		StdlibHelpers.listOf(new PrefixSpec[] {
		FirstPrefix.INSTANCE,
		SecondPrefix.INSTANCE,
		ThirdPrefix.INSTANCE,
		FourthPrefix.INSTANCE})
	);

	/**
	 * Maps each node to the list of its specs, keeping first-seen order for both nodes and specs.
	 */
	public final LinkedHashMap prefixes;

	public ResourcePrefixMatcher(List specs) {

		LinkedHashMap byNode = new LinkedHashMap();
		Iterator iterator = specs.iterator();

		while(iterator.hasNext()) {
			Object spec = iterator.next();
			Node2 node = ((PrefixSpec)spec).node;
			Object group = byNode.get(node);
			if (group == null) {
				group = new ArrayList();
				byNode.put(node, group);
			}

			((List)group).add(spec);
		}

		this.prefixes = byNode;
	}

	public final KindWithArity findMatch(Node2 node, String name) {

		List specs = (List)this.prefixes.get(node);
		if (specs == null) {
			return null;
		} else {
			Iterator iterator = specs.iterator();

			while(iterator.hasNext()) {
				PrefixSpec spec = (PrefixSpec)iterator.next();
				// Case-sensitive test, because the false argument turns off case-insensitive
				// matching.
				if (StartsWithKt.startsWith(name, spec.prefix, false)) {
					String rest = name.substring(spec.prefix.length());

					// The remainder must be a non-empty run of decimal digits.
					Integer number = null;
					// Example: prefix "Fn" and name "Fn12" leave "12", so value goes 1 then 12 and
					// the arity is 12. The names "Fn" and "Fn1a" leave number null, and the loop
					// moves on to the next spec.
					digits: if (rest.length() != 0) {
						int length = rest.length();
						int value = 0;

						for (int index = 0; index < length; index++) {
							// Subtracting 48, the code of '0', turns a digit character into 0 to
							// 9, and any other character lands outside that range.
							int digit = rest.charAt(index) - 48;
							if (digit < 0 || digit >= 10) {
								break digits;
							}

							// Digit runs longer than an int can hold wrap around under Java int
							// arithmetic.
							value = value * 10 + digit;
						}
						number = value;
					}

					if (number != null) {
						int arity = number;
						return new KindWithArity(spec, arity);
					}
				}
			}

			return null;
		}
	}
}
