#!/bin/bash
# Developer check: compiles the given Java files (and what they reference through the source
# path) into a scratch folder, without touching target/classes. Needs one `mvn generate-sources`
# first (for R.java and the AAR classes). Usage: bash build/check.sh FILE...
cd "$(dirname "$0")/.."
[ -f target/cp.txt ] || mvn -q -B dependency:build-classpath -Dmdep.outputFile=target/cp.txt -Dmdep.includeScope=test
out=$(mktemp -d)
javac -nowarn -encoding UTF-8 -source 8 -target 8 -proc:none -Xmaxerrs 100000 -d "$out" \
  -cp "target/classes:$(cat target/cp.txt)" \
  -sourcepath src/main/java:stubs/src:target/generated-sources/r "$@" 2>&1 | grep -v "^warning: \[options\]"
rm -rf "$out"
