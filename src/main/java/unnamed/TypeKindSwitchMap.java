package unnamed;

public abstract class TypeKindSwitchMap {
    /**
     * Maps each PrimitiveKind ordinal to a case number from 1 to 8. A slot of 0 means no case.
     */
    public static final int[] $SwitchMap$unnamed$PrimitiveKind;

    static {
        int[] mapping = new int[PrimitiveKind.values().length];
        // Each entry is guarded on its own. A constant missing at run time leaves its slot at 0
        // and does not stop the rest.
        try {
            mapping[PrimitiveKind.BOOLEAN.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            mapping[PrimitiveKind.CHAR.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            mapping[PrimitiveKind.BYTE.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            mapping[PrimitiveKind.SHORT.ordinal()] = 4;
        } catch (NoSuchFieldError e) {}
        try {
            mapping[PrimitiveKind.INT.ordinal()] = 5;
        } catch (NoSuchFieldError e) {}
        try {
            mapping[PrimitiveKind.FLOAT.ordinal()] = 6;
        } catch (NoSuchFieldError e) {}
        try {
            mapping[PrimitiveKind.LONG.ordinal()] = 7;
        } catch (NoSuchFieldError e) {}
        try {
            mapping[PrimitiveKind.DOUBLE.ordinal()] = 8;
        } catch (NoSuchFieldError e) {}
        $SwitchMap$unnamed$PrimitiveKind = mapping;
    }
}
