/*
 * Named type with one shared UNIT instance built from Builtins.UNIT_FACTORY.
 */
package unnamed;

public final class UnitType extends NamedType {

    public static final UnitType UNIT = new UnitType(Builtins.UNIT_FACTORY, "Unit");

    public UnitType(Invokable factory, String str) {
        super(factory, str);
    }
}
