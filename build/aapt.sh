#!/bin/bash
# Unpacks the support-library AARs (classes into the class output, res for aapt), then makes R
# for the app, the core library and each AAR's package with Debian's aapt, and tells Robolectric
# where the compiled resources are.
set -euo pipefail
aars=$1 rdir=$2 classes=$3 target=$4
pkgs=com.melrora.app.appstore.appdirectcore
res=()
mkdir -p "$rdir" "$classes" "$target/test-classes/com/android/tools"
for aar in "$aars"/*.aar; do
  dir=${aar%.aar}
  rm -rf "$dir" && mkdir -p "$dir" && unzip -qo "$aar" -d "$dir"
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    [ -f "$jar" ] && unzip -qo "$jar" -d "$classes" -x 'META-INF/*'
  done
  [ -n "$(ls -A "$dir/res" 2>/dev/null)" ] && res+=(-S "$dir/res")
  pkgs+=":$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)"
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J "$rdir" --extra-packages "$pkgs" \
  -F "$target/resources.ap_"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_custom_package=com.solnetec.tomtom.tomtombridgeappstore
PROPS
