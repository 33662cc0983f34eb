#!/usr/bin/env bash
# Unpacks the AARs (classes onto the class path, res for aapt), then makes R.java (app and
# libraries) and the resource APK that Robolectric loads, with Debian's aapt.
# usage: aapt.sh AAR_DIR CLASSES_DIR R_DIR APK FRAMEWORK_RES
set -e
aars=$1 classes=$2 rdir=$3 apk=$4 framework=$5
args=() pkgs=()
mkdir -p "$classes"
for aar in "$aars"/*.aar; do
  d=${aar%.aar}
  rm -rf "$d" && mkdir -p "$d"
  unzip -qo "$aar" classes.jar 'res/*' AndroidManifest.xml -d "$d" 2>/dev/null || true
  [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d "$classes"
  [ -d "$d/res" ] || continue
  # this aapt knows ids only in their <item type="id"> form, and framework attributes up to API 29
  find "$d/res" -path '*/values*/*.xml' -exec sed -i -e 's/<id name=\("[^"]*"\) *\/>/<item type="id" name=\1\/>/g' \
    -e '/<attr name="android:lStar"\/>/d' {} +
  args+=(-S "$d/res")
  pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${args[@]}" \
  -I "$framework" -J "$rdir" -F "$apk" --extra-packages "$(IFS=:; echo "${pkgs[*]}")"
