#!/usr/bin/env bash
# Unpacks the AARs that Maven copied: each one's classes.jar into the given class folder and,
# when a generated-sources folder and a resource APK are named, hands every res/ folder to
# Debian's aapt, which writes R for the app and for each library package, and the resource APK.
# usage: aars.sh <aar files> <unpack folder> <class folder> [<gen folder> <resource apk>]
set -euo pipefail
aar_files=$1 aars=$2 classes=$3 gen=${4:-} apk=${5:-}
res_args=() packages=()
mkdir -p "$classes"
for f in "$aar_files"/*.aar; do
  d="$aars/$(basename "$f" .aar)"
  rm -rf "$d"; mkdir -p "$d"; unzip -q -o "$f" -d "$d"
  if [ -f "$d/classes.jar" ]; then unzip -q -o "$d/classes.jar" -d "$classes"; fi
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    res_args+=(-S "$d/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)")
  fi
done
[ -n "$gen" ] || exit 0
mkdir -p "$gen"
here=$(cd "$(dirname "$0")/.." && pwd)
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -J "$gen" -M "$here/src/main/AndroidManifest.xml" \
  -S "$here/src/main/res" "${res_args[@]}" -A "$here/src/main/assets" \
  --extra-packages "$extra" -I /usr/share/android-framework-res/framework-res.apk -F "$apk"
