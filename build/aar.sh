#!/usr/bin/env bash
# Unpacks the AARs that Maven copied (target/aars), puts their classes on the class path
# (main ones into target/classes, test-only ones into target/aar-test-classes), and runs aapt on
# src/main/res plus the AARs' res: it writes R.java for the app, its library packages and every
# AAR package (one set of ids), and the resource package that Robolectric loads.
# Usage: build/aar.sh TARGET_DIR FRAMEWORK_RES_APK
set -euo pipefail
target=$1
framework=$2
base=$(cd "$(dirname "$0")/.." && pwd)
unpacked=$target/aar
mkdir -p "$unpacked" "$target/classes" "$target/aar-test-classes"

packages="cn.velmeria.lmkit:cn.velmeria.pengpeng:torvedor.base:com.torvedor.imageeditelib:com.torvedor.pushlib"
res_args=()
for scope in main test; do
  for aar in "$target/aars/$scope"/*.aar; do
    [ -e "$aar" ] || continue
    name=$(basename "$aar" .aar)
    [ "$scope" = test ] && [ -e "$target/aars/main/$name.aar" ] && continue
    dir=$unpacked/$name
    if [ ! -d "$dir" ] || [ "$aar" -nt "$dir" ]; then
      rm -rf "$dir" && mkdir -p "$dir" && unzip -qo "$aar" -d "$dir"
    fi
    classes=$target/classes
    [ "$scope" = test ] && classes=$target/aar-test-classes
    for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
      if [ -e "$jar" ]; then unzip -qo "$jar" -d "$classes" -x 'META-INF/*' || case $? in 1|11) ;; *) exit 1;; esac; fi
    done
    if [ "$scope" = main ]; then
      pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
      if [ -n "$pkg" ] && [ -d "$dir/res" ]; then
        packages="$packages:$pkg"
        res_args+=(-S "$dir/res")
      fi
    fi
  done
done

gen=$target/generated-sources/r
rm -rf "$gen" && mkdir -p "$gen"
assets=$base/src/main/assets
asset_args=()
[ -d "$assets" ] && asset_args=(-A "$assets")
apk=$target/resources.ap_
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$base/src/main/AndroidManifest.xml" \
  -S "$base/src/main/res" "${res_args[@]}" "${asset_args[@]}" \
  -I "$framework" -J "$gen" -F "$apk" \
  --extra-packages "$packages"

config=$target/generated-test-resources/robolectric/com/android/tools
mkdir -p "$config"
{
  echo "android_merged_manifest=$base/src/main/AndroidManifest.xml"
  echo "android_resource_apk=$apk"
  [ -d "$assets" ] && echo "android_merged_assets=$assets"
  echo "android_custom_package=cn.jiubanapp.android"
} > "$config/test_config.properties"
