#!/usr/bin/env bash
# Developer aid: runs Maven on a private copy of the tree (/tmp/priv-NAME), so that several people can build at once.
# Usage: [PRIVATE_EXCLUDES="core/foo/** net/**"] build/private-mvn.sh NAME mvn-args...
# With PRIVATE_EXCLUDES set, the copy's exclude list is replaced by those patterns ("none" for an empty list).
set -e
name=$1; shift
src=$(cd "$(dirname "$0")/.." && pwd)
dst=/tmp/priv-$name
mkdir -p "$dst"
rsync -a --delete --exclude target --exclude .git "$src/" "$dst/"
if [ -n "${PRIVATE_EXCLUDES:-}" ]; then
  python3 - "$dst/pom.xml" "$PRIVATE_EXCLUDES" <<'PY'
import re, sys
p, pats = sys.argv[1], sys.argv[2].split()
s = open(p).read()
block = "".join(f"            <exclude>{x}</exclude>\n" for x in pats if x != "none")
s = re.sub(r"(<excludes>\n.*?-->\n).*?(          </excludes>)", lambda m: m.group(1) + block + m.group(2), s, flags=re.S)
open(p, "w").write(s)
PY
fi
cd "$dst" && mvn -B -q "$@"
