/*
 * Test library for the emulation tools (unidbg_* / emulate_*): arm64, no libc.
 * Build (Debian gcc-aarch64-linux-gnu), from this folder:
 *   aarch64-linux-gnu-gcc -shared -nostdlib -O1 -fPIC -Wl,-z,max-page-size=4096 -Wl,--build-id=none \
 *       -o libemutest.so emutest.c
 */

/* Marker in .rodata that emulate_dump reads back from emulator memory. */
const char emu_marker[] = "EMU-MARKER-0123456789";

/* Returns the sum of its two arguments. */
int add(int a, int b)
{
    return a + b;
}

/* Fills buf[0..len) with seed, seed+1, ... and returns the number of bytes written. */
int fill_buffer(unsigned char *buf, int len, int seed)
{
    int i;
    for (i = 0; i < len; i++) {
        buf[i] = (unsigned char) (seed + i);
    }
    return i;
}
