#!/usr/bin/env bash
# Developer aid: compiles every file of src/main/java but those the pom excludes by name (X.N.java pieces left out)
# with the newest JDK, so that javac reports every error at once. Run `mvn -B generate-sources` once first.
# Usage: build/scan.sh [out-file]
out=${1:-/tmp/scan.txt}
base=$(cd "$(dirname "$0")/.." && pwd)
jdk=$(ls -d /usr/lib/jvm/temurin-* 2>/dev/null | sort -V | tail -n 1)
if [ ! -f "$base/target/cp.txt" ]; then
  (cd "$base" && mvn -q -B dependency:build-classpath -Dmdep.outputFile=target/cp.txt >/dev/null)
fi
cp="$(cat "$base/target/cp.txt"):$base/target/classes:$base/target/generated-sources/r"
work=$(mktemp -d)
find "$base/src/main/java" "$base/stubs" -name '*.java' ! -name '*.[2-9].java' | sort > "$work/all.txt"
# the files that the pom's exclude list names one by one are left out, as in the Maven build
sed -n 's|.*<exclude>\(.*\.java\)</exclude>.*|'"$base/src/main/java/"'\1|p' "$base/pom.xml" | sort > "$work/excl.txt"
comm -23 "$work/all.txt" "$work/excl.txt" > "$work/files.txt"
"$jdk/bin/javac" --release 17 -Xmaxerrs 100000 -proc:full -cp "$cp" -d "$work/classes" -implicit:none @"$work/files.txt" > "$out" 2>&1
rm -rf "$work"
grep -c 'error:' "$out"
