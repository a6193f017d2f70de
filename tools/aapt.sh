#!/usr/bin/env bash
# Unpacks each AAR's classes.jar onto the class paths (test-only AARs onto the test one), then runs
# Debian's aapt over the app's and the libraries' res/: R.java for lt.lanvitec.app and each library
# package, and the resource APK that Robolectric loads through test_config.properties.
set -euo pipefail
cd "$(dirname "$0")/.."
top=$PWD
rm -rf target/aar target/generated-sources/r
mkdir -p target/aar target/classes target/test-classes/com/android/tools target/generated-sources/r
res=()
pkgs=()
for scope in main test; do
    dest=target/classes
    [ "$scope" = test ] && dest=target/test-classes
    for aar in target/aars-$scope/*.aar; do
        [ -f "$aar" ] || continue
        [ "$scope" = test ] && [ -f "target/aars-main/$(basename "$aar")" ] && continue
        dir=target/aar/$(basename "$aar" .aar)
        unzip -qo "$aar" -d "$dir"
        [ -f "$dir/classes.jar" ] && unzip -qqo "$dir/classes.jar" -d "$dest" -x 'META-INF/*' > /dev/null 2>&1
        if [ "$scope" = main ]; then
            [ -d "$dir/res" ] && res+=(-S "$dir/res")
            pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
        fi
    done
done
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay \
    -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk \
    --extra-packages "$extra" \
    -J target/generated-sources/r -F target/resources.apk
cat > target/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$top/src/main/AndroidManifest.xml
android_resource_apk=$top/target/resources.apk
android_custom_package=lt.lanvitec.app
PROPS
