#!/usr/bin/env bash
# Unpacks the AARs that Maven copied to target/aar, puts their classes on the class path
# (target/classes) and runs Debian's aapt over the app's and the AARs' resources, making R
# (target/generated-sources/r) and the resource APK that Robolectric reads (target/resources.ap_).
set -euo pipefail
T=target
mkdir -p "$T/classes" "$T/generated-sources/r" "$T/aar-x"
res=(); pkgs=()
for aar in "$T"/aar/*.aar; do
  name=$(basename "$aar" .aar)
  dir="$T/aar-x/$name"
  if [ ! -d "$dir" ] || [ "$aar" -nt "$dir" ]; then
    rm -rf "$dir"; mkdir -p "$dir"; unzip -q -o "$aar" -d "$dir"
    [ -f "$dir/classes.jar" ] && unzip -q -o "$dir/classes.jar" -d "$T/classes" -x 'META-INF/*' || true
  fi
  case "$name" in androidx.core.core) continue;; esac   # its res clashes with support-compat's
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then res+=(-S "$dir/res"); fi
  if [ -s "$dir/R.txt" ]; then
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
  fi
done
# AARs that only the tests use (androidx.test): their classes go to target/test-classes
mkdir -p "$T/test-classes"
for aar in "$T"/aar-test/*.aar; do
  [ -e "$T/aar/$(basename "$aar")" ] && continue
  unzip -q -o -p "$aar" classes.jar > "$T/aar-test.jar" && unzip -q -o "$T/aar-test.jar" -d "$T/test-classes" -x 'META-INF/*' || true
done
rm -f "$T/aar-test.jar"
extra=$(IFS=:; echo "${pkgs[*]}")
gen="$T/aapt-gen"; rm -rf "$gen"; mkdir -p "$gen"
aapt package -f -m --auto-add-overlay -J "$gen" \
  -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" -A src/main/assets \
  -I /usr/share/android-framework-res/framework-res.apk -F "$T/resources.ap_" \
  ${extra:+--extra-packages "$extra"}
# the project has its own com.peltavex.yige.Manifest: keep aapt's out of the compiler
rm -f "$gen/com/peltavex/yige/Manifest.java"
rm -rf "$T/generated-sources/r"; cp -r "$gen" "$T/generated-sources/r"
