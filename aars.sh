#!/bin/sh
# Unpacks the AARs that Maven copied to target/aar, puts their classes into the build output,
# and generates R (app + every AAR package that has resources) and the resource apk with aapt.
set -e
t=target; S=""; P=""
for a in $t/aar/*.aar; do
  n=${a%.aar}; mkdir -p "$n"; unzip -qo "$a" -d "$n"
  [ -f "$n/classes.jar" ] && unzip -qo "$n/classes.jar" -d $t/classes -x 'META-INF/*'
  if [ -d "$n/res" ]; then
    # this aapt knows <item type="id"/> but not the newer <id/> tag
    find "$n/res" -name '*.xml' -path '*values*' -exec sed -i 's|<id name="\([^"]*\)"\s*/>|<item type="id" name="\1"/>|g' {} +
    S="$S -S $n/res"
    P="$P:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$n/AndroidManifest.xml" | head -n 1)"
  fi
done
mkdir -p $t/generated-sources/r
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res $S \
  -A src/main/assets -I /usr/share/android-framework-res/framework-res.apk -J $t/generated-sources/r \
  --extra-packages "com.evtatix.ad:com.evtatix.inesdk${P}" -F $t/resources.ap_
