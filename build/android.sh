#!/usr/bin/env bash
# Called by Maven (generate-sources): unpacks the AARs onto the class paths, links the resources and
# assets with aapt2 into target/app.apk with the R classes, writes Robolectric's test config and
# builds the "cut" stand-in library with gcc.
set -euo pipefail
framework=$1
t=target
mkdir -p $t/aar $t/aapt $t/classes $t/test-classes/com/android/tools $t/generated-sources/r $t/jni
packages=()
libs=()
for aar in $t/aars/*/*.aar; do
    name=$(basename "$aar" .aar)
    dir=$t/aar/$name
    out=$t/classes
    case $aar in */test/*) out=$t/test-classes ;; esac
    if [ ! -d "$dir" ]; then
        unzip -qo "$aar" -d "$dir"
        for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
            [ -f "$jar" ] && unzip -qo "$jar" -d "$out" -x 'META-INF/*'
        done
    fi
    [ "$out" = $t/classes ] || continue
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        [ -f $t/aapt/$name.zip ] || aapt2 compile --dir "$dir/res" -o $t/aapt/$name.zip
        libs+=($t/aapt/$name.zip)
    fi
    package=$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
    case $package in
        androidx.cardview|androidx.lifecycle.process|androidx.lifecycle.runtime|androidx.lifecycle.viewmodel.savedstate) ;;
        *) packages+=("$package") ;;
    esac
done
packages+=(com.draveto.module.smartapp.style.defaultstyle com.draveto.module.editview)
rm -f $t/aapt/app.zip
aapt2 compile --dir src/main/res -o $t/aapt/app.zip
rm -rf $t/generated-sources/r/*
aapt2 link -I "$framework" -o $t/app.apk --manifest src/main/AndroidManifest.xml -A src/main/assets \
    --java $t/generated-sources/r --auto-add-overlay --no-version-vectors \
    --extra-packages "$(IFS=:; echo "${packages[*]}")" "${libs[@]}" -R $t/aapt/app.zip
cat > $t/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$t/app.apk
android_custom_package=com.dorvitix.idphoto
PROPS
java_home=$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")
gcc -shared -fPIC -O2 -I"$java_home/include" -I"$java_home/include/linux" -o $t/jni/libcut.so stubs/cut/cut.c
