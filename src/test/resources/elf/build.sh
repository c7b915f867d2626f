#!/bin/sh
# Rebuilds the test .so files from bun.c and records what Debian's binutils say about them
# (<name>.readelf.txt, <name>.objdump.txt, <name>.strings.txt), which ElfToolsTest compares the
# tools' answers with. Needs gcc-aarch64-linux-gnu, gcc-arm-linux-gnueabihf and
# gcc-mips-linux-gnu; the outputs are committed, so running the tests needs none of them.
set -e
cd "$(dirname "$0")"
FLAGS="-shared -fPIC -nostdlib -O1 -s -Wl,-e,bun_add -Wl,-z,max-page-size=4096"
build() { # triplet output extra-flags
    "$1-gcc" $FLAGS $3 -o "$2.so" bun.c -lc
    readelf -hlSW --dyn-syms -d -x .rodata "$2.so" > "$2.readelf.txt"
    "$1-objdump" -d "$2.so" > "$2.objdump.txt"
    strings -a -t x "$2.so" > "$2.strings.txt"
}
build aarch64-linux-gnu libbun64
build arm-linux-gnueabihf libbun32 -marm
build mips-linux-gnu libbunmips
