#!/usr/bin/env bash
# Unpacks each AAR that Maven copied: res/ and AndroidManifest.xml stay under target/aars/<name>/ for the
# app's aapt2 step; classes.jar and libs/*.jar are extracted into this module's classes.
set -eu
target=$1
x() { unzip -q -o "$@" || [ $? -eq 11 ]; }   # 11: nothing left to extract after the exclusions
rm -rf "$target/aars"; mkdir -p "$target/aars" "$target/classes"
for aar in "$target"/aar-files/*.aar; do
  name=$(basename "$aar" .aar)
  x "$aar" -d "$target/aars/$name" -x "jni/*" "assets/*"
  for jar in "$target/aars/$name"/classes.jar "$target/aars/$name"/libs/*.jar; do
    if [ -f "$jar" ]; then x "$jar" -d "$target/classes" -x "META-INF/MANIFEST.MF" "META-INF/*.SF" "META-INF/*.RSA" "META-INF/*.DSA"; fi
  done
done
