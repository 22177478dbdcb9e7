#!/usr/bin/env bash
# Lays out the installed system under target/install, as the task server expects to find it:
#   taskserver/bin (working directory), taskserver/lib/mtstar-task.jar, lib/*.jar (dependencies
#   and stand-in classes), lib/native-scalekey and lib/native-import (native stand-ins),
#   jre/bin/java (runtime stand-in), conf, backup.
# Called by the build (process-test-classes) after target/lib holds the dependencies.
set -euo pipefail
here=$(cd "$(dirname "$0")" && pwd)
target=$here/../target
root=$target/install
mkdir -p "$root/taskserver/bin" "$root/taskserver/lib" "$root/lib/native-scalekey" "$root/lib/native-import" \
  "$root/conf" "$root/backup"
jdk=$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")
"$jdk/bin/jar" cf "$root/taskserver/lib/mtstar-task.jar" -C "$target/classes" .
cp "$target"/lib/*.jar "$root/lib/"
for build in "$here"/*/build.sh; do
  [ -f "$build" ] && bash "$build" "$root" "$target/classes:$(ls "$target"/lib/*.jar | tr '\n' ':')"
done
exit 0
