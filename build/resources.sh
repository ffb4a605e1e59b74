#!/usr/bin/env bash
# The Android build steps Maven has no plugin for here, run at generate-sources:
# unpacks the AARs (their classes into target/classes, test-only ones into target/test-classes),
# links the app's and the AARs' resources with Debian's aapt into target/resources.ap_, pins the
# ids of the kept R.java (build/AndroidRes.java) and writes the AARs' R classes to target/r-gen.
set -euo pipefail
cd "$(dirname "$0")/.."
B=$(pwd)
T=$B/target
FW=/usr/share/android-framework-res/framework-res.apk
PKG=com.selnelin.mreehbataxi
rm -rf "$T/aars" "$T/pinned-res" "$T/r-gen"
mkdir -p "$T/aars" "$T/classes" "$T/test-classes" "$T/r-gen"

unpack() { # aar, folder its classes go to
  local n
  n=$(basename "$1" .aar)
  unzip -qqo "$1" -d "$T/aars/$n"
  for j in "$T/aars/$n/classes.jar" "$T/aars/$n"/libs/*.jar; do
    [ -f "$j" ] && unzip -qqo "$j" -x 'META-INF/*' -d "$2"
  done
  return 0
}

res_dirs=() packages=()
for aar in "$T"/aar/*.aar; do
  unpack "$aar" "$T/classes"
  d=$T/aars/$(basename "$aar" .aar)
  if [ -d "$d/res" ]; then
    # aapt 1 reads neither <id/> nor a format on a framework attr, and knows no android:lStar
    find "$d/res" -path '*/values*' -name '*.xml' -exec sed -i -E \
      -e 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' \
      -e 's#<attr format="[^"]*" name="android:#<attr name="android:#g' \
      -e 's#<attr name="android:lStar"\s*/>#<attr name="android_lStar" format="float"/>#g' {} +
    res_dirs+=(-S "$d/res")
  fi
  if [ -s "$d/R.txt" ]; then
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)")
  fi
done
for aar in "$T"/aar-test/*.aar; do
  [ -f "$T/aar/$(basename "$aar")" ] || unpack "$aar" "$T/test-classes"
done

java "$B/build/AndroidRes.java" pin "$B/src/main/java/${PKG//.//}/R.java" "$B/src/main/res" "$T/pinned-res"
aapt package -f -m --auto-add-overlay -M "$B/src/main/AndroidManifest.xml" -I "$FW" \
  -S "$B/src/main/res" -S "$T/pinned-res" "${res_dirs[@]}" \
  --extra-packages "$(IFS=:; echo "${packages[*]}")" -J "$T/r-gen" -F "$T/resources.ap_"
java "$B/build/AndroidRes.java" swap "$T/resources.ap_" "$T/r-gen" "$B/src/main/java/${PKG//.//}/R.java" "$PKG"

# Robolectric's binary resources: the linked APK and the manifest
mkdir -p "$T/test-classes/com/android/tools"
printf 'android_resource_apk=%s\nandroid_merged_manifest=%s\n' "$T/resources.ap_" "$B/src/main/AndroidManifest.xml" \
  > "$T/test-classes/com/android/tools/test_config.properties"
