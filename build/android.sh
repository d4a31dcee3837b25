#!/bin/bash
# Puts each unpacked AAR's classes on the class path (target/classes) and runs aapt once:
# R.java for the app and every library, and the resource table that Robolectric reads.
set -e
T=target
mkdir -p $T/classes $T/generated-sources/r
mkdir -p $T/aars
res=() pkgs=() assets=()
for f in $T/aar-files/*.aar; do
  n=$(basename "$f" .aar)
  [ -d $T/aars/$n ] || unzip -qo "$f" -d $T/aars/$n
done
for d in $T/aars/*/; do
  n=$(basename "$d")
  case $n in monitor|espresso-idling-resource) continue;; esac   # test-only: surefire puts monitor on the test class path
  if [ -f "$d/classes.jar" ] && [ ! -f "$d/.unzipped" ]; then
    unzip -qo "$d/classes.jar" -d $T/classes -x 'META-INF/*'
    touch "$d/.unzipped"
  fi
  [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ] && res+=(-S "$d/res")
  [ -d "$d/assets" ] && assets+=(-A "$d/assets")   # as an Android build merges the libraries' assets (fonts) with the app's
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  [ -n "$p" ] && pkgs+=("$p")
done
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay -J $T/generated-sources/r -M src/main/AndroidManifest.xml \
  -S src/main/res "${res[@]}" --extra-packages "$extra" \
  $( [ -d src/main/assets ] && echo "-A src/main/assets" ) "${assets[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -F $T/app.ap_
