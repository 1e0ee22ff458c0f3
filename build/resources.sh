#!/bin/bash
# Unpacks the androidx AARs that Maven copied to target/aars, puts their classes on the class path
# (target/classes), and runs Debian's aapt over the app's res and theirs: R classes for the compilers,
# and the resource table that Robolectric reads through com/android/tools/test_config.properties.
set -euo pipefail
cd "$(dirname "$0")/.."
t=target
rm -rf $t/aar $t/generated-sources/r
mkdir -p $t/aar $t/classes $t/generated-sources/r $t/test-config/com/android/tools
res=() packages=()
for a in $t/aars/*.aar; do
  d=$t/aar/$(basename "$a" .aar)
  unzip -q -o "$a" -d "$d"
  [[ -f $d/classes.jar ]] && unzip -qq -o "$d/classes.jar" -d $t/classes -x 'META-INF/*'
  for j in "$d"/libs/*.jar; do [[ -f $j ]] && unzip -qq -o "$j" -d $t/classes -x 'META-INF/*'; done
  if [[ -d $d/res ]] && [[ -n $(ls -A "$d/res") ]]; then
    # What Debian's aapt can't read in the AARs' values: bare <id/> items, formats on android: attrs,
    # and android:lStar, which its framework-res lacks.
    find "$d/res" -name '*.xml' -path '*values*' -exec sed -i -E \
      -e 's|<id name="([^"]*)"/>|<item type="id" name="\1"/>|g' \
      -e 's|<attr format="[^"]*" name="(android:[^"]*)"|<attr name="\1"|g' \
      -e 's|<attr name="android:lStar"/>||g' {} +
    res+=(-S "$d/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  fi
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay --non-constant-id -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  --extra-packages "$extra" -I /usr/share/android-framework-res/framework-res.apk \
  -J $t/generated-sources/r -F $t/resources.ap_
# androidx.core reads ColorStateListItem_android_lStar, dropped above: the same index as its own lStar.
core=$t/generated-sources/r/androidx/core/R.java
[[ -f $core ]] && sed -i -E 's|^( *)public static int ColorStateListItem_lStar=([0-9]+);|&\n\1public static int ColorStateListItem_android_lStar=\2;|' $core
cat > $t/test-config/com/android/tools/test_config.properties <<PROPS
android_resource_apk=$PWD/$t/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=com.altarex
PROPS
