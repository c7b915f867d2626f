/*
 * Registers fixed OID strings when the interface is initialized, through three static helpers that
 * run in field order.
 */
package unnamed;

public interface ObjectIdentifiers {
   Oid X500_ATTRIBUTE_OIDS = initX500AttributeOids();

   /**
    * Interns each listed OID; the field holds only the last one returned.
    */
   static Oid initX500AttributeOids() {
      new Oid("2.5.4.3").intern();
      new Oid("2.5.4.6").intern();
      new Oid("2.5.4.7").intern();
      new Oid("2.5.4.8").intern();
      new Oid("2.5.4.10").intern();
      new Oid("2.5.4.11").intern();
      return new Oid("2.5.4.20").intern();
   }

   Oid NAME_OID = JsonResponses.oid("2.5.4.41");
   Oid ORGANIZATION_IDENTIFIER_OID = JsonResponses.oid("2.5.4.97");
   Oid ALGORITHM_OIDS = initAlgorithmOids();

   /**
    * Same pattern as initX500AttributeOids: every OID is interned and the last is kept.
    */
   static Oid initAlgorithmOids() {
      new Oid("1.3.14.3.2.26").intern();
      new Oid("1.3.36.3.2.1").intern();
      new Oid("1.3.36.3.3.1.2").intern();
      return new Oid("2.5.8.1.1").intern();
   }

   boolean initialized = initPkixOids();

   /**
    * Builds several OIDs under one prefix; only the two children of the 48 branch are interned,
    * and the field records only that this ran.
    */
   static boolean initPkixOids() {
      Oid pkix = new Oid("1.3.6.1.5.5.7");
      pkix.child("6.30");
      pkix.child("6.31");
      pkix.child("6.32");
      pkix.child("6.33");
      pkix.child("1");
      new Oid("2.5.29");
      Oid accessDescriptors = pkix.child("48");
      accessDescriptors.child("2").intern();
      accessDescriptors.child("1").intern();
      new Oid("1.2.840.113533.7.66.13");
      return true;
   }
}
