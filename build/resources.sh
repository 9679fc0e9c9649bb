#!/usr/bin/env bash
# Unpacks the support library AARs onto the class path and makes R and the resource apk with
# aapt, from src/main/res and the AARs' resources. Run by Maven in generate-sources.
set -euo pipefail
framework="$1"
target=target
mkdir -p "$target/classes" "$target/generated-sources/r" "$target/test-classes/com/android/tools"

for aar in "$target"/aar/*.aar; do
    dir="${aar%.aar}"
    if [ ! -d "$dir" ]; then
        unzip -q -o "$aar" -d "$dir"
        for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
            [ -f "$jar" ] && unzip -q -o "$jar" -x 'META-INF/*' -d "$target/classes"
        done
    fi
done
if [ ! -f "$target/test-aar/monitor.jar" ]; then
    unzip -q -o -j "$target/test-aar/monitor.aar" classes.jar -d "$target/test-aar"
    mv "$target/test-aar/classes.jar" "$target/test-aar/monitor.jar"
fi

res=()
packages=()
for name in design appcompat-v7 $(ls "$target/aar" | grep -v '\.aar$' | grep -v -x -e design -e appcompat-v7); do
    dir="$target/aar/$name"
    [ -d "$dir/res" ] && res+=(-S "$dir/res")
    packages+=("$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | cut -d'"' -f2)")
done
extra=$(IFS=:; echo "${packages[*]}")
assets=()
[ -d src/main/assets ] && assets=(-A src/main/assets)

aapt package -f -m --auto-add-overlay --no-version-vectors \
    -M src/main/AndroidManifest.xml -I "$framework" \
    -S src/main/res "${res[@]}" "${assets[@]}" \
    -J "$target/generated-sources/r" --extra-packages "$extra" \
    -F "$target/resources.ap_"

cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$(pwd)/src/main/AndroidManifest.xml
android_resource_apk=$(pwd)/$target/resources.ap_
android_custom_package=com.rallelin.sangam2017
PROPS
