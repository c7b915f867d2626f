/*
 * Enumerates ASN.1 value kinds, plus an unencoded container marker, as plain constants.
 */
package unnamed;

public enum Asn1Type {
    ANY,
    CHOICE,
    INTEGER,
    OBJECT_IDENTIFIER,
    OCTET_STRING,
    SEQUENCE,
    SEQUENCE_OF,
    SET_OF,
    BIT_STRING,
    UTC_TIME,
    GENERALIZED_TIME,
    BOOLEAN,
    UNENCODED_CONTAINER
}
