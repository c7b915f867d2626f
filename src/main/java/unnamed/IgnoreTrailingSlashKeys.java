/*
 * Creates, once at class load, a TypedKey named IgnoreTrailingSlashAttributeKey. Its token pairs
 * the class reference of UnitValue with that class's type, when the type can be obtained. A second
 * key for ComposeHelpers is built the same way but is stored in no field.
 */
package unnamed;

public abstract class IgnoreTrailingSlashKeys {
    public static final TypedKey ignoreTrailingSlashKey;

    static {
        ClassRef unitClass = Formatter.factory.classOf(UnitValue.class);
        TypeRef helpersType = null;
        TypeRef unitType = null;
        // If typeOf throws anything, the type stays null and the token is built with the class
        // reference alone, so class initialization still completes.
        try {
            unitType = Formatter.typeOf(UnitValue.class);
        } catch (Throwable ignored) {
        }
        TypeToken unitToken = new TypeToken(unitClass, unitType);
        ignoreTrailingSlashKey = new TypedKey("IgnoreTrailingSlashAttributeKey", unitToken);
        ClassRef helpersClass = Formatter.factory.classOf(ComposeHelpers.class);
        try {
            helpersType = Formatter.typeOf(ComposeHelpers.class);
        } catch (Throwable ignored) {
        }
        TypeToken helpersToken = new TypeToken(helpersClass, helpersType);
        new TypedKey("IgnoreTrailingSlash", helpersToken);
    }
}
