#!/usr/bin/env bash
# Developer aid: compiles every file of src/main/java (the pom's exclude list ignored, X.N.java pieces left out)
# with the newest JDK, so that javac reports every error at once. Usage: build/scan.sh [out-file]
out=${1:-/tmp/scan.txt}
base=$(cd "$(dirname "$0")/.." && pwd)
jdk=$(ls -d /usr/lib/jvm/temurin-* 2>/dev/null | sort -V | tail -n 1)
cp=$(cat /work/cp.txt)
work=$(mktemp -d)
find "$base/src/main/java" -name '*.java' ! -name '*.[2-9].java' | sort > "$work/all.txt"
# files listed (one path relative to src/main/java a line) in ${SCAN_EXCLUDES:-/tmp/scan-excludes.txt} are left out
excl=${SCAN_EXCLUDES:-/tmp/scan-excludes.txt}
if [ -f "$excl" ]; then
  sed "s|^|$base/src/main/java/|" "$excl" | sort > "$work/excl.txt"
  comm -23 "$work/all.txt" "$work/excl.txt" > "$work/files.txt"
else
  cp "$work/all.txt" "$work/files.txt"
fi
"$jdk/bin/javac" --release 17 -Xmaxerrs 100000 -proc:full -cp "$cp" -d "$work/classes" -implicit:none @"$work/files.txt" > "$out" 2>&1
rm -rf "$work"
grep -c 'error:' "$out"
