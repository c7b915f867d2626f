/*
 * Builds an OID-keyed, ordered set of extensions from an ASN.1 sequence and writes it back out as
 * a sequence. getInstance accepts each element either as a ready Extension or as a sequence of
 * OID, optional critical flag and value. It returns null on a malformed element, and on a repeated
 * OID unless the named property is enabled. The hashtable gives lookup by OID, the vector keeps
 * insertion order, and toPrimitive walks the vector so output follows input order.
 */
package unnamed;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public final class ExtensionList extends Asn1Base {
    /**
     * Keyed by each extension's OID; the same OIDs are recorded in extensionOrder.
     */
    public Hashtable extensionMap;
    public Vector extensionOrder;

    public static ExtensionList getInstance(Sequence2 source) {
        if (source != null) {
            Sequence2 sequence = Sequence2.toSequence(source);
            ExtensionList list = new ExtensionList();
            list.extensionMap = new Hashtable();
            list.extensionOrder = new Vector();
            Enumeration elements = sequence.elements();

            while (elements.hasMoreElements()) {
                Object element = elements.nextElement();
                Extension extension;
                if (element instanceof Extension) {
                    extension = (Extension) element;
                } else if (element != null) {
                    Sequence2 fields = Sequence2.toSequence(element);
                    extension = new Extension();
                    Asn1Encodable encodedValue;
                    // Two fields mean the critical flag was left out and defaults to false. Three
                    // fields are OID, flag and value, so [oid, TRUE, value] gives a critical
                    // extension. Any other size is logged and returns null.
                    if (fields.size() == 2) {
                        extension.oid = Oid.from(fields.get(0));
                        extension.critical = false;
                        encodedValue = fields.get(1);
                    } else {
                        if (fields.size() != 3) {
                            Logger2.failWithCount(fields.size(), "Bad sequence size: ");
                            return null;
                        }

                        extension.oid = Oid.from(fields.get(0));
                        Object criticalField = fields.get(1);
                        Asn1Boolean critical;
                        // The flag may arrive as an Asn1Boolean or as its encoded bytes. Bytes are
                        // parsed and must yield an Asn1Boolean, or an IllegalStateException
                        // propagates; an IOException while parsing returns null.
                        if (criticalField != null && !(criticalField instanceof Asn1Boolean)) {
                            if (!(criticalField instanceof byte[])) {
                                Logger3.fail("illegal object in getInstance: ".concat(criticalField.getClass().getName()));
                                return null;
                            }

                            byte[] encoded = (byte[]) criticalField;
                            try {
                                Class<Asn1Boolean> booleanClass = Asn1Boolean.class;
                                Asn1Parser parsed = Asn1Parser.fromBytes(encoded);
                                if (!booleanClass.isInstance(parsed)) {
                                    String message = "unexpected object: ".concat(parsed.getClass().getName());
                                    throw new IllegalStateException(message);
                                }

                                critical = (Asn1Boolean) parsed;
                            } catch (IOException e) {
                                Logger2.failWithDetail("failed to construct boolean from byte[]: ", e.getMessage());
                                return null;
                            }
                        } else {
                            critical = (Asn1Boolean) criticalField;
                        }

                        extension.critical = critical.isTrue();
                        encodedValue = fields.get(2);
                    }

                    extension.value = OctetString.from(encodedValue);
                } else {
                    extension = null;
                }

                Hashtable map = list.extensionMap;
                Oid oid = extension.oid;
                // A repeated OID rejects the whole list unless the property is enabled. When it is
                // enabled, the later extension replaces the earlier one in the map and its OID is
                // appended to the order again.
                if (map.containsKey(oid) && !Props.isEnabled("org.bouncycastle.x509.ignore_repeated_extensions")) {
                    Log3.warn("repeated extension found: ", oid);
                    return null;
                }

                list.extensionMap.put(oid, extension);
                list.extensionOrder.addElement(oid);
            }

            return list;
        } else {
            return null;
        }
    }

    @Override
    public final Asn1Parser toPrimitive() {
        Vector order = this.extensionOrder;
        ListBuilder builder = new ListBuilder(order.size());
        Enumeration elements = order.elements();

        while (elements.hasMoreElements()) {
            Oid oid = (Oid) elements.nextElement();
            builder.add((Extension) this.extensionMap.get(oid));
        }

        SequenceWriter sequence = new SequenceWriter(builder, false);
        sequence.cachedLength = -1;
        return sequence;
    }
}
