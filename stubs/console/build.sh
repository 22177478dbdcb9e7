#!/usr/bin/env bash
# Builds the web console stand-in into <installRoot>/lib/console-standin.jar. Usage: build.sh <installRoot> <classpath>
set -euo pipefail
here=$(cd "$(dirname "$0")" && pwd)
out=$(mktemp -d)
javac -nowarn -encoding UTF-8 -d "$out" -cp "$2" "$here/Console.java"
jar cf "$1/lib/console-standin.jar" -C "$out" .
rm -rf "$out"
