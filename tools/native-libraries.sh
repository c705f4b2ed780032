#!/usr/bin/env bash
# The native libraries that books.ReadingContext loads, for the machine's own architecture, into
# BUILD_DIR/native (the tests' java.library.path):
#  - libmaggio_native.so: the reader SDK renderer's stand-in, built from stubs/native/maggio_native.c;
#  - libvpx.so: a link to Debian's libvpx (apt package libvpx7), under the name System.loadLibrary
#    looks for.
# Usage: native-libraries.sh BUILD_DIR
set -euo pipefail
base=$(cd "$(dirname "$0")/.." && pwd)
out=$1/native
mkdir -p "$out"
java_home=${JAVA_HOME:-$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")}
source=$base/stubs/native/maggio_native.c
if [ ! -e "$out/libmaggio_native.so" ] || [ "$source" -nt "$out/libmaggio_native.so" ]; then
  gcc -shared -fPIC -O2 -I"$java_home/include" -I"$java_home/include/linux" "$source" -o "$out/libmaggio_native.so"
fi
vpx=$(/sbin/ldconfig -p | sed -n 's/^\s*libvpx\.so\.[0-9]* (.*) => //p' | head -n 1)
if [ -z "$vpx" ]; then
  echo "native-libraries.sh: libvpx not found (apt-get install libvpx7)" >&2
  exit 1
fi
ln -sf "$vpx" "$out/libvpx.so"
