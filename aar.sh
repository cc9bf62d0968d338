#!/bin/sh
# Unpacks the classes of the AARs that Maven copied (it puts none on a class path) and, for
# "main", makes R and target/resources.ap_ with Debian's aapt. Called by the pom.
set -e
cd "$(dirname "$0")"
if [ "$1" = main ]; then aars=target/aar out=target/classes; else aars=target/aar-test out=target/test-classes; fi
mkdir -p "$out"
for a in "$aars"/*.aar; do
    d=${a%.aar}
    if [ ! -d "$d" ]; then
        unzip -qo "$a" -d "$d"
        for j in "$d"/classes.jar "$d"/libs/*.jar; do
            [ -f "$j" ] && unzip -qo "$j" -x 'META-INF/*' -d "$out"
        done
    fi
done
[ "$1" = main ] || exit 0
apk=target/resources.ap_
if [ -f "$apk" ] && [ -z "$(find src/main/res src/main/AndroidManifest.xml -newer "$apk")" ]; then exit 0; fi
res="-S src/main/res" pkgs=""
for d in "$aars"/*/; do
    [ -d "$d/res" ] && res="$res -S $d/res"
    [ -s "$d/R.txt" ] && pkgs="$pkgs:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml")"
done
mkdir -p target/generated-sources/r
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
    -I /usr/share/android-framework-res/framework-res.apk $res \
    --extra-packages "${pkgs#:}" -J target/generated-sources/r -F "$apk"
