#!/usr/bin/env bash
# Android resource step of the Maven build (there is no Android Gradle plugin here):
# unpacks the AAR dependencies, puts their classes into target/classes (javac's and surefire's class path),
# and runs Debian's aapt over the app's res/ and the libraries' res/ to write R.java and the resource
# package (.ap_) that Robolectric loads.
# Usage: android-resources.sh <basedir> <target dir> <output .ap_>
set -euo pipefail
base=$1; target=$2; apk=$3
fw=/usr/share/android-framework-res/framework-res.apk
command -v aapt >/dev/null && [ -f "$fw" ] || { echo "aapt not found: apt-get install -y aapt android-framework-res" >&2; exit 1; }
repo=${MAVEN_REPO:-$HOME/.m2/repository}

unpack() { # <aar> -> prints the folder it was unpacked into, named after its repository path
    local aar=$1 name
    name=$(dirname "${aar#"$repo"/}" | tr '/' '.')
    [ "$name" = "${aar#"$repo"/}" ] && name=$(basename "$aar" .aar)
    local dir=$target/aar/$name
    if [ ! -d "$dir" ]; then mkdir -p "$dir"; unzip -q -o "$aar" -d "$dir"; fi
    echo "$dir"
}

mkdir -p "$target/classes" "$target/test-aar-classes" "$target/generated-sources/r"
res_args=(); packages=()
while IFS= read -r aar; do
    [ -n "$aar" ] || continue
    dir=$(unpack "$aar")
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        [ -f "$jar" ] && unzip -q -o "$jar" -d "$target/classes"
    done
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        res_args+=(-S "$dir/res")
        pkg=$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
        if [ -f "$dir/classes.jar" ] && [ "$(unzip -p "$dir/classes.jar" | grep -a -c -F "${pkg//.//}/R\$")" != 0 ]; then
            packages+=("$pkg")
        fi
    fi
done < <({ tr ':' '\n' < "$target/aar-list.txt"; echo; })
rm -f "$target/classes/META-INF/MANIFEST.MF"

while IFS= read -r aar; do
    [ -n "$aar" ] || continue
    dir=$(unpack "$aar")
    [ -f "$dir/classes.jar" ] && unzip -q -o "$dir/classes.jar" -d "$target/test-aar-classes"
done < <({ tr ':' '\n' < "$target/test-aar-list.txt"; echo; })
rm -f "$target/test-aar-classes/META-INF/MANIFEST.MF"

assets=(); [ -d "$base/src/main/assets" ] && assets=(-A "$base/src/main/assets")
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay \
    -M "$base/src/main/AndroidManifest.xml" \
    -S "$base/src/main/res" "${res_args[@]}" "${assets[@]}" \
    -I "$fw" \
    -J "$target/generated-sources/r" \
    --extra-packages "$extra" \
    -F "$apk"
