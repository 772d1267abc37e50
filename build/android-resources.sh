#!/usr/bin/env bash
# Run by Maven in generate-sources (argument: the build directory). Unpacks the AARs that Maven
# copied to <build>/aars: their classes join <build>/classes, so that the compilers and
# Robolectric find them; their resources go to Debian's aapt together with the app's own, which
# makes R for the app's two packages and each library package, and the resource package that
# Robolectric loads (<build>/resources.ap_).
set -euo pipefail
base=$(cd "$(dirname "$0")/.." && pwd)
target=$1
unpacked=$target/aar
rm -rf "$unpacked" "$target/generated-sources/r"
mkdir -p "$unpacked" "$target/classes" "$target/generated-sources/r"
res=()
packages=ru.dalnoto.fastpuzzles
for aar in "$target"/aars/*.aar; do
  dir=$unpacked/$(basename "$aar" .aar)
  unzip -q -o "$aar" -d "$dir"
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    if [ -f "$jar" ]; then unzip -q -o "$jar" -d "$target/classes"; fi
  done
  if [ -d "$dir/res" ]; then
    res+=(-S "$dir/res")
    packages+=:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
  fi
done
# aapt 1 takes no format on a framework attribute that a styleable names again.
sed -i 's/<attr format="[a-z]*" name="android:/<attr name="android:/g' \
  "$unpacked"/constraintlayout-*/res/values/values.xml
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" "${res[@]}" \
  -A "$base/src/main/assets" -I /usr/share/android-framework-res/framework-res.apk \
  --extra-packages "$packages" -J "$target/generated-sources/r" -F "$target/resources.ap_"
