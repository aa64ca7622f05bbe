#!/usr/bin/env bash
# Run by the pom (antrun) before compiling. Maven puts no AAR on a class path: this unpacks the AARs
# that maven-dependency-plugin copied to target/aar/main and target/aar/test, puts their classes in
# target/classes (the test-only ones in target/test-classes), and runs Debian's aapt over the app's
# resources and the AARs' ones: R for the app and for each AAR's package, and
# target/resources.ap_, which Robolectric loads.
set -euo pipefail
T=target
rm -rf "$T/aar/x"
mkdir -p "$T/aar/x" "$T/classes" "$T/test-classes" "$T/generated-sources/r"
res=(-S src/main/res)
packages=

unpack() { # the .aar, the folder for its classes
    local d="$T/aar/x/$(basename "$1" .aar)"
    unzip -qo "$1" -d "$d"
    for jar in "$d"/classes.jar "$d"/libs/*.jar; do
        [ -f "$jar" ] && unzip -qo "$jar" -d "$2"
    done
    if [ "$2" = "$T/classes" ] && [ -d "$d/res" ]; then
        # aapt 1 rejects <id name="x"/> in values
        find "$d/res" -path '*/values*' -name '*.xml' -exec sed -i -E 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' {} +
        res+=(-S "$d/res")
        packages+=":$(sed -n -E 's/.*package="([^"]*)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)"
    fi
}

for aar in "$T"/aar/main/*.aar; do
    unpack "$aar" "$T/classes"
done
for aar in "$T"/aar/test/*.aar; do
    [ -f "$T/aar/main/$(basename "$aar")" ] || unpack "$aar" "$T/test-classes"
done

aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${res[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk -J "$T/generated-sources/r" \
    -F "$T/resources.ap_" --extra-packages "${packages#:}"
