#!/usr/bin/env bash
# Makes R (for the app and for every library package with resources) and the resource table with
# Debian's aapt, from src/main/res and the AARs' res, and writes the config that tells Robolectric
# where the manifest and resources are. $1: the repository root, $2: the app module's target folder.
set -euo pipefail
root=$(cd "$1" && pwd) out=$2
res=() pkgs=()
for lib in libs test-libs; do
  while read -r d; do res+=(-S "$d"); done < "$root/android/$lib/target/aar-res.txt"
  while read -r p; do pkgs+=("$p"); done < "$root/android/$lib/target/aar-packages.txt"
done
extra=$(printf '%s\n' "${pkgs[@]}" | sort -u | grep -vx 'store.baniyas' | paste -sd:)
rm -rf "$out/generated-sources/r"
mkdir -p "$out/generated-sources/r" "$out/test-classes/com/android/tools"
aapt package -f -m --auto-add-overlay --no-version-vectors -M "$root/src/main/AndroidManifest.xml" \
  -S "$root/src/main/res" "${res[@]}" -I /usr/share/android-framework-res/framework-res.apk \
  -J "$out/generated-sources/r" --extra-packages "$extra" -F "$out/resources.ap_"
cat > "$out/test-classes/com/android/tools/test_config.properties" <<CONFIG
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_resource_apk=$(cd "$out" && pwd)/resources.ap_
android_custom_package=store.baniyas
CONFIG
