#!/usr/bin/env bash
# Unpacks the AARs that copy-dependencies put in target/aar/files: their classes go to
# target/classes (the test-only ones, from files-test, to target/aar/test-classes). Then Debian's
# aapt compiles the app's and the libraries' resources: R for the app and for each library package,
# and target/resources.ap_, which Robolectric loads through com/android/tools/test_config.properties.
set -euo pipefail
target=$1
root=$(dirname "$target")
aar=$target/aar
mkdir -p "$target/classes" "$aar/test-classes" "$target/test-classes/com/android/tools"
res_args=()
packages=()
for f in "$aar"/files/*.aar; do
    d=$aar/$(basename "$f" .aar)
    [ -d "$d" ] || unzip -qo "$f" -d "$d"
    for jar in "$d"/classes.jar "$d"/libs/*.jar; do
        # unzip exits 11 on an empty jar (support-v4's, say)
        [ -f "$jar" ] && { unzip -qo "$jar" -d "$target/classes" || [ $? -eq 11 ]; }
    done
    [ -d "$d/res" ] && res_args+=(-S "$d/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)")
done
for f in "$aar"/files-test/*.aar; do
    unzip -p "$f" classes.jar > "$aar/test.jar"
    unzip -qo "$aar/test.jar" -d "$aar/test-classes" || [ $? -eq 11 ]
done
rm -rf "$target/generated-sources/r"
mkdir -p "$target/generated-sources/r"
aapt package -f -m --auto-add-overlay -M "$root/src/main/AndroidManifest.xml" -S "$root/src/main/res" "${res_args[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk -J "$target/generated-sources/r" \
    -F "$target/resources.ap_" --extra-packages "$(IFS=:; echo "${packages[*]}")"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_custom_package=com.dranomex.leader.cpm
PROPS
