/*
 * Wraps one native Keystone assembler handle, opened for an architecture and mode in the
 * constructor and released by close. assemble passes source text to ks_asm and copies the machine
 * code into AssembledBytes. assembleStatements first joins several statements into one program.
 * The handle is only valid between construction and close.
 */
package unnamed;

import com.sun.jna.Pointer;
import com.sun.jna.ptr.IntByReference;
import com.sun.jna.ptr.PointerByReference;

import keystone.KeystoneArchitecture;
import keystone.KeystoneError;
import keystone.KeystoneMode;
import keystone.natives.DirectMappingKeystoneNative;

/** a class working a low-level keystone handle **/
public final class KeystoneAssembler implements AutoCloseable {
    public final Pointer handle;

    public KeystoneAssembler(
            KeystoneArchitecture architecture,
            KeystoneMode mode
    ) {
        PointerByReference ppHandle = new PointerByReference();

        // ks_open writes the new handle into ppHandle; on any result other than Ok the constructor
        // throws, and no handle is kept.
        KeystoneError error = DirectMappingKeystoneNative.ks_open(architecture, mode, ppHandle);

        if (error != KeystoneError.Ok) {
            throw new KeystoneException(error, "Keystone library could not be opened");
        }

        handle = ppHandle.getValue();
    }

    public final AssembledBytes assembleStatements(
            Iterable<String> statements
    ) {
        StringBuilder program = new StringBuilder();

        // Statements are joined with ';', and the trailing separator is removed afterwards. So
        // ["nop", "ret"] becomes "nop;ret", and an empty iterable becomes an empty program.
        for (String statement : statements) {
            program.append(statement).append(';');
        }

        {
            int len = program.length();

            if (len > 0) {
                program.deleteCharAt(len - 1);
            }
        }

        return assemble(program.toString());
    }

    @Override
    public final void close() {
        DirectMappingKeystoneNative.ks_close(handle);
    }

    public final AssembledBytes assemble(String program) {
        PointerByReference ppInsn = new PointerByReference();
        IntByReference pSize = new IntByReference();
        IntByReference pCount = new IntByReference();

        // The program is assembled at base address 0. A nonzero result makes ks_errno read the
        // handle's error, which is thrown in an AssemblyException along with the program text.
        if (DirectMappingKeystoneNative.ks_asm(handle, program, 0L, ppInsn, pSize, pCount) != 0) {
            KeystoneError error = DirectMappingKeystoneNative.ks_errno(handle);
            String message = YouTubeCaptionsTimedTextSerializer.concat("Error while assembling `", program, "`");

            throw new AssemblyException(error, message);
        }

        Pointer pInsn = ppInsn.getValue();
        // The bytes are copied into a Java array before ks_free releases the native buffer,
        // because the pointer is not valid after freeing.
        byte[] bytes = pInsn.getByteArray(0L, pSize.getValue());
        DirectMappingKeystoneNative.ks_free(pInsn);

        pCount.getValue();

        return new AssembledBytes(bytes);
    }
}
