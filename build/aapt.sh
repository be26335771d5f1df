#!/usr/bin/env bash
# Build step (run by Maven in generate-sources): puts the unpacked AARs' classes on the class path
# and compiles the resources with Debian's aapt into R.java and the resource APK Robolectric loads.
set -euo pipefail
cd "$(dirname "$0")/.."
target=target
mkdir -p "$target/classes" "$target/aar-test-classes" "$target/generated-sources/r"
res=(-S src/main/res)
packages=com.elnetro.adloadhelper
for file in "$target"/aar/*.aar; do
  name=$(basename "$file" .aar)
  aar="$target/aar/$name"
  rm -rf "$aar" && mkdir -p "$aar" && (cd "$aar" && jar xf "../$name.aar")
  case "$name" in
    *monitor*|*espresso*) out="$target/aar-test-classes" ;;
    *) out="$target/classes" ;;
  esac
  [ -f "$aar/classes.jar" ] && (top=$PWD; cd "$out" && jar xf "$top/$aar/classes.jar")
  [ -d "$aar/res" ] && res+=(-S "$aar/res")
  if [ -s "$aar/R.txt" ]; then
    packages="$packages:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$aar/AndroidManifest.xml" | head -n 1)"
  fi
done
aapt package -f -m --auto-add-overlay \
  -M src/main/AndroidManifest.xml "${res[@]}" -A src/main/assets \
  -I /usr/share/android-framework-res/framework-res.apk \
  --extra-packages "$packages" \
  -J "$target/generated-sources/r" -F "$target/resources.ap_"
