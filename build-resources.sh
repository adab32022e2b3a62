#!/bin/sh
# Unpacks the AARs that Maven copied to target/aar, merges their classes into target/aar-classes,
# and runs Debian's aapt over the app's and the AARs' resources: R.java and target/resources.ap_.
set -e
cd "$(dirname "$0")"
T=target
rm -rf $T/aar-unpacked $T/aar-classes $T/generated-sources/r
mkdir -p $T/aar-unpacked $T/aar-classes $T/generated-sources/r
RES=""
PKGS=""
for aar in $T/aar/*.aar; do
    name=$(basename "$aar" .aar)
    dir=$T/aar-unpacked/$name
    unzip -q -o "$aar" -d "$dir"
    if [ -f "$dir/classes.jar" ]; then
        (cd $T/aar-classes && unzip -q -o "../aar-unpacked/$name/classes.jar")
    fi
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        RES="$RES -S $dir/res"
        pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
        PKGS="$PKGS${PKGS:+:}$pkg"
    fi
done
aapt package -f -m --auto-add-overlay \
    -M src/main/AndroidManifest.xml -S src/main/res $RES \
    --extra-packages "$PKGS" \
    -I /usr/share/android-framework-res/framework-res.apk \
    -J $T/generated-sources/r -F $T/resources.ap_
