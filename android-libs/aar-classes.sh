#!/usr/bin/env bash
# Usage: aar-classes.sh AAR_DIR OUT_CLASSES_DIR
# Unpacks every AAR in AAR_DIR into AAR_DIR/<name>/, spreads its classes.jar and libs/*.jar into
# OUT_CLASSES_DIR, and compiles its res/ (made readable for Debian's aapt2) with aapt2 into AAR_DIR/flat/<name>.zip for the app's link.
set -euo pipefail
aar_dir=$(cd "$1" && pwd)
mkdir -p "$2" "$aar_dir/flat"
out=$(cd "$2" && pwd)
shopt -s nullglob
for aar in "$aar_dir"/*.aar; do
  dir="$aar_dir/$(basename "$aar" .aar)"; rm -rf "$dir"; mkdir -p "$dir"; (cd "$dir" && jar xf "$aar")
done
# Debian's aapt2 predates some forms in newer AARs' res/ (<macro>, ...): rewrite them, all at once
python3 "$(dirname "$0")/fix_res.py" "$aar_dir"/*/res
for aar in "$aar_dir"/*.aar; do
  name=$(basename "$aar" .aar)
  dir="$aar_dir/$name"
  for j in "$dir"/classes.jar "$dir"/libs/*.jar; do
    [ -s "$j" ] && (cd "$out" && jar xf "$j")
  done
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    aapt2 compile --dir "$dir/res" -o "$aar_dir/flat/$name.zip"
  fi
done
rm -f "$out/META-INF/MANIFEST.MF"
find "$out" \( -name 'R.class' -o -name 'R$*.class' \) -delete
