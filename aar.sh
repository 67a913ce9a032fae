#!/bin/sh
# Turns the AARs that Maven resolved (given as arguments) into what javac and Robolectric read:
# their classes in target/classes, R classes for the app and each library, and the resource apk.
set -e
cd "$(dirname "$0")"
mkdir -p target/aar target/r target/classes/com/android/tools
cd target
res=""
packages=""
n=0
for aar in "$@"; do
    n=$((n + 1))
    dir=aar/$n
    rm -rf "$dir"
    mkdir -p "$dir"
    unzip -q -o "$aar" -d "$dir"
    if [ -f "$dir/classes.jar" ]; then
        unzip -q -o "$dir/classes.jar" -d classes
    fi
    if [ -d "$dir/res" ]; then
        res="$res -S $dir/res"
    fi
    package=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
    if [ -n "$package" ]; then
        packages="$packages${packages:+:}$package"
    fi
done
aapt package -f -m --auto-add-overlay -M ../src/main/AndroidManifest.xml -S ../src/main/res $res \
    -I /usr/share/android-framework-res/framework-res.apk --extra-packages "$packages" -J r -F res.apk
javac -nowarn -d classes $(find r -name R.java)
echo "android_resource_apk=$(pwd)/res.apk" > classes/com/android/tools/test_config.properties
