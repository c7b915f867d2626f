/*
 * Test library for the ELF tools (ElfToolsTest). Built for three machines by build.sh:
 * two exported functions, two imported ones (puts, strlen from libc), a few strings
 * and the head of the AES S-box, so each analysis tool has something real to find.
 */
extern int puts(const char *s);
extern unsigned long strlen(const char *s);

static const unsigned char sbox_head[16] = {
    0x63, 0x7c, 0x77, 0x7b, 0xf2, 0x6b, 0x6f, 0xc5, 0x30, 0x01, 0x67, 0x2b, 0xfe, 0xd7, 0xab, 0x76
};
const char bun_greeting[] = "BUNMARKER hello from the test library";

int bun_add(int a, int b) { return a * 3 + b; }

int bun_greet(const char *name) {
    puts(bun_greeting);
    puts("second string for search");
    return (int)strlen(name) + sbox_head[name[0] & 15];
}
