#!/usr/bin/env bash
# Builds the ScaleKey stand-in (the scale middleware's native library libmtscalekey.so):
#   <installRoot>/lib/scalekey-standin.jar          the Java stand-in (ScaleKeyStandIn)
#   <installRoot>/lib/native-scalekey/libmtscalekey.so  the C bridge to it
# Usage: build.sh <installRoot> <classpath with the task server's classes>
set -euo pipefail
here=$(cd "$(dirname "$0")" && pwd)
root=$1
jdk=$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")
classes=$(mktemp -d)
trap 'rm -rf "$classes"' EXIT
mkdir -p "$root/lib/native-scalekey"
"$jdk/bin/javac" -nowarn -encoding UTF-8 --release 17 -cp "$2" -d "$classes" "$here"/*.java
"$jdk/bin/jar" cf "$root/lib/scalekey-standin.jar" -C "$classes" .
gcc -shared -fPIC -O2 -Wall -I"$jdk/include" -I"$jdk/include/linux" "$here/mtscalekey.c" \
  -L"$jdk/lib/server" -Wl,-rpath,"$jdk/lib/server" -ljvm -lpthread \
  -o "$root/lib/native-scalekey/libmtscalekey.so"
