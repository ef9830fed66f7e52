#!/usr/bin/env bash
# Unpacks the support library AARs onto the class path and links the resources with aapt2:
# target/resources.ap_ for Robolectric and R classes for the app and every library package.
set -euo pipefail
T=$1
cd "$(dirname "$0")"
mkdir -p "$T/aar" "$T/res" "$T/classes" "$T/test-aar-classes" "$T/generated-sources/r"

unpack() { # aar, folder its jars go to
    local n dir
    n=$(basename "$1" .aar)
    dir="$T/aar/$n"
    mkdir -p "$dir"
    unzip -qo "$1" -d "$dir"
    for j in "$dir"/classes.jar "$dir"/libs/*.jar; do
        [ -f "$j" ] && unzip -qo "$j" -d "$2"
    done
    return 0
}

libs=() pkgs=()
for a in "$T"/aars/*.aar; do
    unpack "$a" "$T/classes"
    n=$(basename "$a" .aar)
    if [ -d "$T/aar/$n/res" ] && [ -n "$(ls -A "$T/aar/$n/res")" ]; then
        aapt2 compile --dir "$T/aar/$n/res" -o "$T/res/$n.zip"
        libs+=(-R "$T/res/$n.zip")
    fi
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$T/aar/$n/AndroidManifest.xml" | head -n 1)")
done
for a in "$T"/test-aars/*.aar; do
    [ -f "$a" ] && unpack "$a" "$T/test-aar-classes"
done

aapt2 compile --dir src/main/res -o "$T/res/app.zip"
aapt2 link -o "$T/resources.ap_" -I /usr/share/android-framework-res/framework-res.apk \
    --manifest src/main/AndroidManifest.xml --auto-add-overlay "${libs[@]}" -R "$T/res/app.zip" \
    -A src/main/assets --java "$T/generated-sources/r" --custom-package app.zendatec.recharge \
    --extra-packages "$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd:)"
