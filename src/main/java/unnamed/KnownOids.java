/*
 * Holds two u0 constants built from dotted-decimal identifier strings.
 */
package unnamed;

public interface KnownOids {
    u0 OID_ONE = new u0("0.4.0.127.0.15.1.1.13.0");
    u0 OID_TWO = new u0("0.4.0.127.0.15.1.1.14.0");
}
