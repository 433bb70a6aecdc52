#!/usr/bin/env bash
# Builds each stubs/native/<Name>.c into lib<Name>.so, the JNI libraries the code loads.
# Argument: the output folder that surefire's java.library.path names.
set -euo pipefail
out=$1
top=$(cd "$(dirname "$0")/.." && pwd)
jdk=${JAVA_HOME:-$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")}
mkdir -p "$out"
for src in "$top"/stubs/native/*.c; do
  name=$(basename "$src" .c)
  gcc -O2 -shared -fPIC -I"$jdk/include" -I"$jdk/include/linux" -o "$out/lib$name.so" "$src"
done
