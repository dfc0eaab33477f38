#!/bin/bash
# Unpacks the AAR dependencies (classes into the class folders, res for aapt) and runs Debian's
# aapt once: R.java for the app, each library package and rateapp, plus the resources apk that
# Robolectric loads. Usage: aapt.sh <build dir> <framework-res.apk>
set -e
B="$1"; FW="$2"; ROOT="$(cd "$(dirname "$0")/.." && pwd)"
mkdir -p "$B/classes" "$B/test-classes/com/android/tools" "$B/generated-sources/r"
for scope in main test; do
  dest="$B/classes"; [ "$scope" = test ] && dest="$B/test-classes"
  for aar in "$B"/aars/$scope/*.aar; do
    [ -e "$aar" ] || continue
    dir="${aar%.aar}"
    [ -d "$dir" ] && continue
    unzip -qo "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
      [ -e "$jar" ] && unzip -qo "$jar" -d "$dest" -x 'META-INF/*'
    done
    if [ -d "$dir/res" ]; then
      # aapt v1 rejects three forms that aapt2-built AARs use.
      find "$dir/res" -name '*.xml' -exec sed -i -E \
        -e 's|<id name="([^"]*)"[^>]*/>|<item type="id" name="\1"/>|g' \
        -e 's|(<attr) format="[^"]*" (name="android:)|\1 \2|g' \
        -e 's|"@id/|"@+id/|g' {} +
    fi
  done
done
res=(-S "$ROOT/src/main/res"); pkgs=rateapp
for dir in "$B"/aars/main/*/; do
  if [ -d "$dir/res" ]; then
    res+=(-S "$dir/res")
    pkgs="$pkgs:$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -1 | cut -d'"' -f2)"
  fi
done
aapt package -f -m --auto-add-overlay -M "$ROOT/src/main/AndroidManifest.xml" -I "$FW" "${res[@]}" \
  -A "$ROOT/src/main/assets" -J "$B/generated-sources/r" -F "$B/resources.ap_" --extra-packages "$pkgs"
cat > "$B/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$B/resources.ap_
android_merged_manifest=$ROOT/src/main/AndroidManifest.xml
android_merged_assets=$ROOT/src/main/assets
android_custom_package=com.bratafen.asadoytruco
PROPS
