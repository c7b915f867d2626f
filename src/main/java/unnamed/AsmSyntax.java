/*
 * Enumerates assembly syntax choices, each with a distinct power-of-two code, and fills byValue
 * once at class load so an Integer code maps back to its constant.
 */
package unnamed;

import java.util.HashMap;

public enum AsmSyntax implements CodedValue {
    Intel(1),
    Att(2),
    Nasm(4),
    Masm(8),
    Gas(16),
    Radix16(32);
    
    public final int code;
    public static final HashMap byValue = new HashMap();

    static {
        for (AsmSyntax asmSyntax : values()) {
            byValue.put(Integer.valueOf(asmSyntax.code), asmSyntax);
        }
    }

    AsmSyntax(int i) {
        this.code = i;
    }

    @Override // unnamed.CodedValue
    public final int value() {
        return this.code;
    }
}
