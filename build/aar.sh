#!/usr/bin/env bash
# Unpacks the Android AARs that Maven copied, puts their classes in one folder for addjars,
# and runs Debian's aapt to make R (app and every AAR package) and the resource package.
set -euo pipefail
target="$1"
base="$(cd "$(dirname "$0")/.." && pwd)"
jars="$target/aar-jars"
gen="$target/generated-sources/r"
mkdir -p "$jars" "$gen"
res_args=()
packages=()
for aar in "$target"/aar/*.aar; do
  name="$(basename "$aar" .aar)"
  dir="$target/aar/$name"
  if [ ! -d "$dir" ]; then
    mkdir -p "$dir"
    unzip -q -o "$aar" -d "$dir"
  fi
  [ -f "$dir/classes.jar" ] && cp -u "$dir/classes.jar" "$jars/$name.jar"
  for lib in "$dir"/libs/*.jar; do [ -f "$lib" ] && cp -u "$lib" "$jars/$name-$(basename "$lib")"; done
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    res_args+=(-S "$dir/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
  fi
done
extra="$(IFS=:; echo "${packages[*]}")"
echo "${res_args[*]} --extra-packages $extra" > "$target/aapt-args.txt"
aapt package -f -m --auto-add-overlay -J "$gen" -M "$base/src/main/AndroidManifest.xml" \
  -S "$base/src/main/res" "${res_args[@]}" --extra-packages "$extra" \
  -I /usr/share/android-framework-res/framework-res.apk -F "$target/resources.ap_"
