#!/usr/bin/env bash
# Builds the stand-ins for the app's native libraries (stubs/native) into DIR, for the tests.
# Usage: build/native.sh DIR
set -euo pipefail
out=$1
base=$(cd "$(dirname "$0")/.." && pwd)
java_home=$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")
mkdir -p "$out"
for src in "$base"/stubs/native/*.c; do
  name=$(basename "$src" .c)
  gcc -shared -fPIC -O2 -I"$java_home/include" -I"$java_home/include/linux" -o "$out/lib$name.so" "$src"
done
