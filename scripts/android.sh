#!/usr/bin/env bash
# Android build steps that Maven has no plugin for; run from the project root by pom.xml.
#   aars  take the classes out of each AAR in target/aars into target/classes, and its resources
#         and package name aside for aapt (their R classes are made there too)
#   aapt  make R.java (ours and the AARs') with Debian's aapt, the binary resources that Robolectric
#         reads, and the test_config.properties that points Robolectric at them
set -euo pipefail
main=001_ixridor/src/main
framework=/usr/share/android-framework-res/framework-res.apk
case "$1" in
  aars)
    rm -rf target/aar-res; mkdir -p target/classes target/aar-res; : > target/aar-packages
    for a in target/aars/*.aar; do
      n=$(basename "$a" .aar)
      unzip -p "$a" classes.jar > target/aar.jar
      unzip -qo target/aar.jar -d target/classes
      if unzip -l "$a" 'res/*' >/dev/null 2>&1; then unzip -qo "$a" 'res/*' -d "target/aar-res/$n"; fi
      unzip -p "$a" AndroidManifest.xml | grep -o 'package="[^"]*"' | cut -d'"' -f2 >> target/aar-packages
    done
    rm -f target/aar.jar ;;
  aapt)
    mkdir -p target/src/main/java target/test-config/com/android/tools $main/res $main/assets
    overlays=()
    for d in target/aar-res/*/res; do overlays+=(-S "$d"); done
    aapt package -f -m --auto-add-overlay -J target/src/main/java -M $main/AndroidManifest.xml \
      -S $main/res "${overlays[@]}" --extra-packages "$(paste -sd: target/aar-packages)" \
      -A $main/assets -I $framework -F target/resources.ap_
    printf 'android_resource_apk=%s\nandroid_merged_manifest=%s\nandroid_merged_assets=%s\nandroid_custom_package=com.ixridor.adform_advertising_sdk\n' \
      "$PWD/target/resources.ap_" "$PWD/$main/AndroidManifest.xml" "$PWD/$main/assets" \
      > target/test-config/com/android/tools/test_config.properties ;;
esac
