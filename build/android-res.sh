#!/usr/bin/env bash
# Run by Maven in generate-sources. Maven puts no AAR on a class path, so this takes the classes
# out of the AARs that the dependency plugin copied to target/aars, makes R.java for the app and
# for every library with resources with Debian's aapt, packs the resources and assets for
# Robolectric, and builds the native zlitmus stand-in of stubs/ with gcc.
set -euo pipefail
root=$(cd "$(dirname "$0")/.." && pwd)
t=$root/target
mkdir -p "$t/aar" "$t/classes" "$t/test-aar-classes" "$t/generated-sources/r" "$t/native" \
         "$t/test-classes/com/android/tools"

res=(-S "$root/src/main/res")
pkgs=()
for aar in "$t"/aars/*.aar; do
    name=$(basename "$aar" .aar)
    dir=$t/aar/$name
    dest=$t/classes
    # Robolectric's own AARs (androidx.test) go to the test class path only.
    case $name in androidx.test*) dest=$t/test-aar-classes ;; esac
    if [ ! -e "$dir/.done" ]; then
        rm -rf "$dir"; mkdir -p "$dir"
        unzip -q -o "$aar" -d "$dir"
        for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
            [ -f "$jar" ] && unzip -q -o "$jar" -d "$dest" -x 'META-INF/*'
        done
        touch "$dir/.done"
    fi
    [ "$dest" = "$t/classes" ] || continue
    [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ] && res+=(-S "$dir/res")
    if [ -s "$dir/R.txt" ]; then
        pkgs+=("$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -1 | cut -d'"' -f2)")
    fi
done

extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay --no-version-vectors \
    -M "$root/src/main/AndroidManifest.xml" \
    -I /usr/share/android-framework-res/framework-res.apk \
    "${res[@]}" -A "$root/src/main/assets" \
    --extra-packages "$extra" \
    -J "$t/generated-sources/r" -F "$t/resources.ap_"

cat > "$t/test-classes/com/android/tools/test_config.properties" <<CONF
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_resource_apk=$t/resources.ap_
android_custom_package=com.WelvoLin.DietTrackerAndroid
CONF

if [ -f "$root/stubs/zlitmus/zlitmus.c" ]; then
    jdk=$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")
    gcc -O2 -shared -fPIC -I"$jdk/include" -I"$jdk/include/linux" \
        -o "$t/native/libzlitmus.so" "$root/stubs/zlitmus/zlitmus.c" -ljpeg
fi
