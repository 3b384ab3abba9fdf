#!/usr/bin/env bash
# Run by Maven in generate-sources: unpacks the AARs that maven-dependency-plugin listed, puts their
# classes beside the app's (test-only AARs beside the tests'), makes R and target/resources.ap_ with
# Debian's aapt, and points Robolectric at the manifest and that resource APK.
set -euo pipefail
t=target
rm -rf $t/aars $t/assets
mkdir -p $t/aars $t/assets $t/classes $t/test-classes/com/android/tools $t/generated-sources/r
res=(-S src/main/res) pkgs=()
compile=$(tr ':' '\n' < $t/aars-compile.txt | grep '\.aar$' || true)
for aar in $(tr ':' '\n' < $t/aars-test.txt | grep '\.aar$'); do
    d=$t/aars/$(basename "$aar" .aar)
    out=$t/test-classes
    grep -qxF "$aar" <<< "$compile" && out=$t/classes
    unzip -qo "$aar" -d "$d"
    for j in "$d"/classes.jar "$d"/libs/*.jar; do
        [ -f "$j" ] && unzip -qo "$j" -d "$out"
    done
    if [ $out = $t/classes ]; then
        [ -d "$d/res" ] && res+=(-S "$d/res")
        [ -d "$d/assets" ] && cp -r "$d/assets/." $t/assets/
        pkgs+=("$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)")
    fi
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${res[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk -A $t/assets -J $t/generated-sources/r \
    -F $t/resources.ap_ --extra-packages "$(IFS=:; echo "${pkgs[*]}")"
printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=com.kg.app.dmbdiary\n' \
    "$PWD/src/main/AndroidManifest.xml" "$PWD/$t/resources.ap_" > $t/test-classes/com/android/tools/test_config.properties
