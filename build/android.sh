#!/usr/bin/env bash
# Plays the Android build's part for Maven (called by pom.xml in generate-sources, with the
# target folder): unpacks the AARs that copy-dependencies put in target/aars, puts their classes
# on the class path, makes every R and the resource apk with aapt, and tells Robolectric where
# the manifest and resources are.
set -euo pipefail
target=$1
root=$(cd "$(dirname "$0")/.." && pwd)
gen=$target/generated-sources/android
mkdir -p "$gen" "$target/classes" "$target/test-classes/com/android/tools"

res=()
packages=com.valvirex.core:android.mobileapp.utils
for aar in "$target"/aars/*.aar; do
  dir=${aar%.aar}
  [ -d "$dir" ] && continue || mkdir -p "$dir"
  (cd "$dir" && jar xf "$aar")
  case $(basename "$dir") in androidx.test*) out=$target/test-classes ;; *) out=$target/classes ;; esac
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    [ -f "$jar" ] && (cd "$out" && jar xf "$jar" && rm -rf META-INF)
  done
done
for dir in "$target"/aars/*/; do
  if [ -n "$(ls -A "$dir/res" 2>/dev/null)" ]; then
    res+=(-S "$dir/res")
    packages=$packages:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
  fi
done

assets=()
[ -d "$root/src/main/assets" ] && assets=(-A "$root/src/main/assets")
aapt package -f -m --auto-add-overlay -0 pcm -M "$root/src/main/AndroidManifest.xml" \
  -S "$root/src/main/res" "${res[@]}" "${assets[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J "$gen" \
  --custom-package com.valvirex.android --extra-packages "$packages" \
  -F "$target/resources.ap_"

cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_custom_package=com.valvirex.android
PROPS
