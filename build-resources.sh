#!/bin/bash
# Makes R and the resource package with Debian's aapt2 (called by the pom at generate-sources).
# Each AAR's classes go into target/classes; its resources are compiled and linked with the app's.
# $1 (optional): a res folder overlaid on src/main/res (one per build, see the pom's profiles).
set -e
cd "$(dirname "$0")"
T=$PWD/target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
rm -rf "$T/aar-x" "$T/flat" "$T/generated-sources/r"
mkdir -p "$T/aar-x" "$T/flat" "$T/classes" "$T/generated-sources/r" "$T/test-classes/com/android/tools"
packages=()
flats=()
for aar in "$T"/aars/*.aar; do
    name=$(basename "$aar" .aar)
    dir="$T/aar-x/$name"
    unzip -q -o "$aar" -d "$dir"
    [ -f "$dir/classes.jar" ] && unzip -q -o "$dir/classes.jar" -d "$T/classes" -x 'META-INF/*' 2>/dev/null || true
    for jar in "$dir"/libs/*.jar; do
        [ -f "$jar" ] && unzip -q -o "$jar" -d "$T/classes" -x 'META-INF/*' 2>/dev/null || true
    done
    pkg=$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
    packages+=("$pkg")
    if [[ "$pkg" != android.support.* ]] && [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        aapt2 compile --dir "$dir/res" -o "$T/flat/$name.zip"
        flats+=(-R "$T/flat/$name.zip")
    fi
done
aapt2 compile --dir src/main/res -o "$T/flat/app.zip"
flats+=(-R "$T/flat/app.zip")
if [ -n "$1" ]; then
    aapt2 compile --dir "$1" -o "$T/flat/overlay.zip"
    flats+=(-R "$T/flat/overlay.zip")
fi
# androidx.viewpager and gms.tagmanager.impl keep the R classes that src/main/java holds
extra=$(printf '%s\n' "${packages[@]}" | grep -vx 'androidx.viewpager\|com.google.android.gms.tagmanager.impl' | sort -u | paste -sd: -)
aapt2 link -I "$FRAMEWORK" --manifest src/main/AndroidManifest.xml "${flats[@]}" --auto-add-overlay \
    -A src/main/assets --java "$T/generated-sources/r" --extra-packages "$extra" -o "$T/resources.ap_"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_merged_assets=$PWD/src/main/assets
android_resource_apk=$T/resources.ap_
android_custom_package=com.lanbevo.citypizza.CityPizza
EOF
