#!/usr/bin/env bash
# Installs the stand-in of the bundled Java 8 runtime as <root>/jre/bin/java ($1 = install root).
set -euo pipefail
here=$(cd "$(dirname "$0")" && pwd)
jdk=$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")
mkdir -p "$1/jre/bin"
sed "s#@JAVA@#$jdk/bin/java#" "$here/java" > "$1/jre/bin/java"
chmod +x "$1/jre/bin/java"
