#!/usr/bin/env bash
# Build step run by pom.xml (generate-sources): unpacks the AARs that maven-dependency-plugin
# copied to target/aar, puts their classes on the class path (target/classes, or
# target/test-classes for test-scope ones), then runs Debian's aapt once for R.java and the
# resources APK (target/resources.ap_) that Robolectric reads.
set -e
cd "$(dirname "$0")/target"
rm -rf aar-x
res=""
packages=""
for aar in aar/*/*.aar; do
    dir=aar-x/$(basename "$aar" .aar)
    mkdir -p "$dir"
    unzip -qo "$aar" -d "$dir"
    case "$aar" in
        aar/test/*) classes=test-classes ;;
        *) classes=classes ;;
    esac
    mkdir -p "$classes"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        if [ -f "$jar" ]; then
            unzip -qo "$jar" -d "$classes"
        fi
    done
    if [ "$classes" = classes ]; then
        if [ -d "$dir/res" ]; then
            res="$res -S $dir/res"
        fi
        package=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
        packages="$packages:$package"
    fi
done
mkdir -p generated-sources/r
aapt package -f -m --auto-add-overlay --no-version-vectors \
    -M ../src/main/AndroidManifest.xml \
    -I /usr/share/android-framework-res/framework-res.apk \
    -S ../src/main/res $res \
    --extra-packages "${packages#:}" \
    -J generated-sources/r -F resources.ap_
