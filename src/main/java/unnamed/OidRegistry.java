/*
 * Builds a fixed set of OID nodes when the interface is first initialized. Both constants are
 * interface fields, so they are implicitly static and final. They run their builder methods once,
 * in declaration order: rootOid first, then initialized. Most nodes come from extending a base OID
 * with sub-arcs through branch. Some nodes are constructed and their references discarded.
 */
package unnamed;

public interface OidRegistry {
   OidNode rootOid = createRootOid();
   boolean initialized = initializeOids();

   /**
    * The returned node is not a root. It is the last node built: arc "8" under arc "3" under the
    * final base node.
    */
   static OidNode createRootOid() {
      OidNode root113730 = new OidNode("2.16.840.1.113730.1");
      root113730.branch("1");
      root113730.branch("2");
      root113730.branch("3");
      root113730.branch("4");
      root113730.branch("7");
      root113730.branch("8");
      root113730.branch("12");
      root113730.branch("13");
      OidNode root113733 = new OidNode("2.16.840.1.113733.1");
      root113733.branch("6.3");
      root113733.branch("6.9");
      root113733.branch("6.11");
      root113733.branch("6.13");
      root113733.branch("6.15");
      root113733.branch("8.1");
      OidNode root113719 = new OidNode("2.16.840.1.113719");
      root113719.branch("1.9.4.1");
      OidNode root113533 = new OidNode("1.2.840.113533.7");
      root113533.branch("65.0");
      root113533.branch("66.10");
      new OidNode("1.3.6.1.5.5.8.1.2");
      new OidNode("1.3.6.1.4.1.188.7.1.1.2");
      OidNode root3029 = new OidNode("1.3.6.1.4.1.3029");
      // Reassigning the variable means the four branches below hang off the new "1" child, not off
      // the original base node.
      root3029 = root3029.branch("1");
      root3029.branch("1.1");
      root3029.branch("1.2");
      root3029.branch("1.3");
      root3029.branch("1.4");
      OidNode root1722 = new OidNode("1.3.6.1.4.1.1722.12.2");
      root1722.branch("1.5");
      root1722.branch("1.8");
      // Adds four sub-arcs to the same base in one call, between the single branch calls before
      // and after it.
      JsonResponses.branchAll(root1722, "1.12", "1.16", "2.4", "2.5");
      root1722.branch("2.7");
      root1722.branch("2.8");
      OidNode last = root1722.branch("3");
      return last.branch("8");
   }

   /**
    * Always returns true. The result exists only so that this setup can run as an interface field
    * initializer.
    */
   static boolean initializeOids() {
      new OidNode("1.3.6.1.4.1.11591.4.11");
      new OidNode("1.3.6.1.4.1.18227.2.1");
      new OidNode("2.16.840.1.114027.80.4.1");
      new OidNode("2.16.840.1.113894.746875.1.1");
      OidNode root114027 = new OidNode("2.16.840.1.114027.80.8.1");
      // Sixteen consecutive sub-arcs, "1" through "16", are added in four groups of four.
      JsonResponses.branchAll(root114027, "1", "2", "3", "4");
      JsonResponses.branchAll(root114027, "5", "6", "7", "8");
      JsonResponses.branchAll(root114027, "9", "10", "11", "12");
      JsonResponses.branchAll(root114027, "13", "14", "15", "16");
      return true;
   }
}
