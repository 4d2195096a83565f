#!/usr/bin/env bash
# Unpacks the AARs that Maven copied into $1 for a plain JVM build: their classes (classes.jar and
# libs/*.jar) into $2/classes, so that modules depending on this one see them, and their res folders
# under $2/aar/<name>/res, listed in $2/aar-res.txt with the packages of their R in $2/aar-packages.txt
# for aapt. Two rewrites let Debian's aapt 1 read the res: <id name="x"/> becomes <item type="id" .../>,
# and the android:lStar attr (API 31, absent from Debian's framework-res) is dropped.
set -euo pipefail
aars=$1 out=$2
rm -rf "$out/aar"
mkdir -p "$out/aar" "$out/classes"
: > "$out/aar-res.txt"
: > "$out/aar-packages.txt"
for f in "$aars"/*.aar; do
  dir="$out/aar/$(basename "$f" .aar)"
  unzip -q -o "$f" -d "$dir"
  for j in "$dir/classes.jar" "$dir"/libs/*.jar; do
    if [ -f "$j" ]; then unzip -q -o "$j" -d "$out/classes"; fi
  done
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    find "$dir/res" -name '*.xml' -exec sed -i -e 's|<id name="\([^"]*\)"\s*/>|<item type="id" name="\1"/>|g' \
      -e '/<attr name="android:lStar"\s*\/>/d' {} +
    echo "$dir/res" >> "$out/aar-res.txt"
  fi
  if [ -s "$dir/R.txt" ]; then
    sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1 >> "$out/aar-packages.txt"
  fi
done
