#!/usr/bin/env bash
# Usage: aapt2-link.sh SRC_MAIN TARGET AAR_DIR
# Links the app's res/ over the AARs' compiled res into TARGET/resources.ap_ (the APK Robolectric
# loads), with the ids of the hand-written R.java pinned (--stable-ids), and writes each library's
# R class into TARGET/generated-sources/aapt. The hand-written R stays the app's R: aapt2's own copy
# goes to TARGET/aapt-app-r and must agree with it.
set -euo pipefail
src=$1 target=$2 aar=$3
tools=$target/tools gen=$target/generated-sources/aapt
rm -rf "$gen" "$target/aapt-app-r" "$target/app-res.zip"
mkdir -p "$gen" "$target/aapt-app-r"
python3 "$(dirname "$0")/stable-ids.py" "$src/java/com/smart/aurzen/R.java" > "$target/stable-ids.txt"
aapt2 compile --dir "$src/res" -o "$target/app-res.zip"
pkgs=$(for m in "$aar"/*/AndroidManifest.xml; do if [ -d "$(dirname "$m")/res" ]; then sed -n 's/.*package="\([^"]*\)".*/\1/p' "$m" | head -1; fi; done | sort -u | paste -sd:)
libs=(); for z in "$aar"/flat/*.zip; do libs+=(-R "$z"); done
aapt2 link -I "$tools/android-all-14.jar" --manifest "$src/AndroidManifest.xml" -o "$target/resources.ap_" \
  --auto-add-overlay --stable-ids "$target/stable-ids.txt" --java "$gen" --extra-packages "$pkgs" \
  "${libs[@]}" -R "$target/app-res.zip" 2>&1 | grep -v 'Unknown chunk' || true
[ -s "$target/resources.ap_" ] || { echo "aapt2 link failed"; exit 1; }
mkdir -p "$target/aapt-app-r/com/smart/aurzen"
mv "$gen/com/smart/aurzen/R.java" "$target/aapt-app-r/com/smart/aurzen/R.java"
python3 "$(dirname "$0")/stable-ids.py" "$src/java/com/smart/aurzen/R.java" "$target/aapt-app-r/com/smart/aurzen/R.java"
mkdir -p "$tools/monitor"; (cd "$tools/monitor" && jar xf ../monitor.aar classes.jar)
