#!/usr/bin/env bash
# Android build steps that Maven has no plugin for; run from the project root by pom.xml, with the
# build folder (target) as second argument.
#   aars  take the classes out of each AAR in $out/aars into $out/classes, and its resources
#         and package name aside for aapt (their R classes are made there too)
#   aapt  make R.java (ours and the AARs') with Debian's aapt, the binary resources that Robolectric
#         reads, and the test_config.properties that points Robolectric at them
set -euo pipefail
main=src/main
framework=/usr/share/android-framework-res/framework-res.apk
out=$2
case "$1" in
  aars)
    rm -rf $out/aar-res; mkdir -p $out/classes $out/aar-res; : > $out/aar-packages
    for a in $out/aars/*.aar; do
      n=$(basename "$a" .aar)
      unzip -p "$a" classes.jar > $out/aar.jar
      unzip -qo $out/aar.jar -d $out/classes
      if unzip -l "$a" 'res/*' >/dev/null 2>&1; then unzip -qo "$a" 'res/*' -d "$out/aar-res/$n"; fi
      unzip -p "$a" AndroidManifest.xml | grep -o 'package="[^"]*"' | cut -d'"' -f2 >> $out/aar-packages
    done
    rm -f $out/aar.jar ;;
  aapt)
    mkdir -p $out/generated-sources/r $out/test-config/com/android/tools $main/res $main/assets
    overlays=()
    for d in $out/aar-res/*/res; do overlays+=(-S "$d"); done
    aapt package -f -m --auto-add-overlay -J $out/generated-sources/r -M $main/AndroidManifest.xml \
      -S $main/res "${overlays[@]}" --extra-packages "$(paste -sd: $out/aar-packages)" \
      -A $main/assets -I $framework -F $out/resources.ap_
    printf 'android_resource_apk=%s\nandroid_merged_manifest=%s\nandroid_merged_assets=%s\nandroid_custom_package=com.ixridor.adform_advertising_sdk\n' \
      "$out/resources.ap_" "$PWD/$main/AndroidManifest.xml" "$PWD/$main/assets" \
      > $out/test-config/com/android/tools/test_config.properties ;;
esac
