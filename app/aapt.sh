#!/bin/bash
# Makes R (for the app and every library with resources) and the resource APK that Robolectric reads,
# with Debian's aapt against Debian's framework-res.apk.
set -e
aars=$1; target=$2
src=$(cd "$(dirname "$0")/../src/main" && pwd)
mkdir -p "$target/generated-sources/r" "$target/test-classes/com/android/tools"
res=()
while read -r dir; do res+=(-S "$dir"); done < "$aars/resdirs"
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$src/AndroidManifest.xml" -S "$src/res" "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk \
  --extra-packages "$(paste -sd: "$aars/packages")" \
  -J "$target/generated-sources/r" -F "$target/resources.ap_"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$target/resources.ap_
android_merged_manifest=$src/AndroidManifest.xml
android_custom_package=app.weltalor.trial
PROPS
