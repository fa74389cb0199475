#!/usr/bin/env bash
# Android build steps Maven has no plugin for here: unpacks the AARs that maven-dependency-plugin copied
# into target/aars (classes onto target/classes), then builds the resource table target/resources.ap_
# and the R classes (target/generated-sources/r) with Debian's aapt. Usage: prepare.sh <framework-res.apk>
set -euo pipefail
framework=$1
cd "$(dirname "$0")/.."
t=target
mkdir -p $t/aar $t/classes $t/generated-sources/r
res=(-S src/main/res)
packages=pro.rnds.entities
for aar in $t/aars/*.aar; do
  d=$t/aar/$(basename "$aar" .aar)
  if [ ! -d "$d" ] || [ "$aar" -nt "$d" ]; then
    rm -rf "$d" && mkdir -p "$d" && unzip -q -o "$aar" -d "$d"
    for j in "$d"/classes.jar "$d"/libs/*.jar; do
      if [ -f "$j" ]; then unzip -q -o "$j" -d $t/classes; fi
    done
    # aapt v1 can't read <id name="x"/> in values
    if [ -d "$d/res/values" ]; then sed -i 's/<id name=/<item type="id" name=/g' "$d"/res/values*/*.xml; fi
  fi
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then res+=(-S "$d/res"); fi
  if [ -n "$pkg" ]; then packages="$packages:$pkg"; fi
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${res[@]}" -I "$framework" \
  -J $t/generated-sources/r -F $t/resources.ap_ --custom-package pro.rnds.core --extra-packages "$packages"
