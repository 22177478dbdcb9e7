#!/usr/bin/env bash
# Builds the stand-in of the native import/export engines into an install root ($1), compiling
# against the classpath $2: the Java stand-in classes into <root>/lib/importengine-stub.jar (on the
# child JVM's ext-dirs class path) and the C bridge as the four engine libraries in
# <root>/lib/native-import.
set -euo pipefail
here=$(cd "$(dirname "$0")" && pwd)
root=$1
jdk=$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")
out=$(mktemp -d)
trap 'rm -rf "$out"' EXIT
"$jdk/bin/javac" -nowarn -encoding UTF-8 -proc:none -d "$out" -cp "$2" "$here"/*.java
mkdir -p "$root/lib/native-import"
"$jdk/bin/jar" cf "$root/lib/importengine-stub.jar" -C "$out" .
for lib in mtimportmain:MtImportMainApi mtimportcaesar:MTImportCaesarApi \
    mtimportcaesarconfig:MTImportCaesarConfigApi mtimportcaesartransaction:MTImportCaesarTransactionApi; do
  gcc -shared -fPIC -O2 -DCOMPONENT="\"${lib#*:}\"" -I"$jdk/include" -I"$jdk/include/linux" \
    -o "$root/lib/native-import/lib${lib%%:*}.so" "$here/importengine.c" -L"$jdk/lib/server" -ljvm
done
