#!/usr/bin/env bash
# Unpacks the app's Android libraries (AARs) and makes the R classes and the resources apk with aapt.
# Usage: prepare-android.sh TARGET_DIR FRAMEWORK_RES_APK
set -euo pipefail
target=$1
framework=$2
root=$(cd "$(dirname "$0")/.." && pwd)
command -v aapt >/dev/null || { echo "aapt missing: apt-get install -y aapt android-framework-res" >&2; exit 1; }

# 1. AARs: classes on the class path (androidx.test's on the test class path only), res for aapt.
#    The class directories start empty each build.
rm -rf "$target/classes" "$target/test-classes"
mkdir -p "$target/aar" "$target/classes" "$target/test-classes"
for aar in "$target"/aars/*.aar; do
  name=$(basename "$aar" .aar)
  dir="$target/aar/$name"
  if [ ! -f "$dir/.done" ]; then
    rm -rf "$dir"; mkdir -p "$dir"
    unzip -q -o "$aar" -d "$dir"
    if [ -d "$dir/res" ]; then
      # forms that aapt v1 does not read
      find "$dir/res" -name '*.xml' -path '*/values*' -exec sed -i -E 's#<id name="([^"]+)"\s*/>#<item type="id" name="\1"/>#g' {} +
      find "$dir/res" -name '*.xml' -path '*/values*' -exec perl -0pi -e 's#(<attr)\s+format="[^"]*"(\s+name="android:[^"]+")#$1$2#g; s#(<attr\s+name="android:[^"]+")\s+format="[^"]*"#$1#g' {} +
      find "$dir/res" -name '*.xml' -path '*/layout*' -exec sed -i 's#"@id/#"@+id/#g' {} +
    fi
    touch "$dir/.done"
  fi
  out="$target/classes"
  [ -f "$dir/classes.jar" ] && unzip -l "$dir/classes.jar" | grep -q ' androidx/test/' && out="$target/test-classes"
  for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
    [ -f "$jar" ] && unzip -q -o "$jar" -d "$out" -x 'META-INF/MANIFEST.MF' '*.kotlin_builtins' || true
  done
done

# 2. R classes and the resources apk: app res first, then each library's.
res_args=(-S "$root/src/main/res")
packages="com.velvono:com.galrera"
for dir in "$target"/aar/*/; do
  [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ] && res_args+=(-S "$dir/res")
  if [ -s "$dir/R.txt" ]; then
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
    # androidx.lifecycle.runtime.R is the app's own copy (src/main/java/androidx/lifecycle/runtime/R.java)
    [ -n "$pkg" ] && [ "$pkg" != androidx.lifecycle.runtime ] && packages="$packages:$pkg"
  fi
done
assets=()
[ -d "$root/src/main/assets" ] && assets=(-A "$root/src/main/assets")
rm -rf "$target/generated-sources/r"; mkdir -p "$target/generated-sources/r"
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$root/src/main/AndroidManifest.xml" "${res_args[@]}" "${assets[@]}" \
  -I "$framework" -J "$target/generated-sources/r" --custom-package com.dz.app --extra-packages "$packages" \
  -F "$target/resources.apk"
