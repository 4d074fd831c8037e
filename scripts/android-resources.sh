#!/usr/bin/env bash
# Android build step for Maven (run by exec:exec in generate-sources, from the project root):
# unpacks the AARs that the dependency plugin listed, puts their classes into target/classes
# (test-only ones into target/test-classes), runs Debian's aapt once over the app's and the
# AARs' resources to make R.java and the resource package, and writes Robolectric's test config.
# Usage: android-resources.sh FRAMEWORK_RES_APK LOCAL_MAVEN_REPO
set -euo pipefail
framework=$1
repo=$2
T=target
stamp=$T/aapt.stamp
newer=$(find src/main/res src/main/AndroidManifest.xml src/main/assets src/main/js scripts pom.xml -newer "$stamp" 2>/dev/null | head -1 || true)
if [ -f "$stamp" ] && [ -z "$newer" ] && [ -f $T/generated-sources/aapt/com/velmenia/mobile/R.java ]; then
  exit 0
fi
command -v aapt >/dev/null || { echo "aapt missing: apt-get install aapt android-framework-res" >&2; exit 1; }

rm -rf $T/aar $T/generated-sources/aapt
mkdir -p $T/aar $T/classes $T/test-classes $T/generated-sources/aapt

jetify() { # pre-AndroidX library -> AndroidX copy
  if [ ! -f $T/jetifier-cp.txt ]; then
    mvn -q -f scripts/jetifier/pom.xml dependency:build-classpath -Dmdep.outputFile="$PWD/$T/jetifier-cp.txt" >&2
  fi
  java -cp "$(cat $T/jetifier-cp.txt)" scripts/Jetify.java "$1" "$2"
}

res_dirs=()
packages=()
unpack() { # AAR, classes destination
  local aar=$1 dest=$2 name dir
  name=$(basename "$aar" .aar)
  dir=$T/aar/$name
  case "$aar" in
    */com/birbit/*|*/me/zhanghai/*|*/com/afollestad/*|*/com/daimajia/*|*/com/greysonparrelli/*)
      jetify "$aar" "$T/aar/$name-jetified.aar"; aar=$T/aar/$name-jetified.aar ;;
  esac
  mkdir -p "$dir"
  unzip -qo "$aar" -d "$dir"
  [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d "$dest" -x 'META-INF/*' 2>/dev/null
  for jar in "$dir"/libs/*.jar; do [ -f "$jar" ] && unzip -qo "$jar" -d "$dest" -x 'META-INF/*' 2>/dev/null; done
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    # aapt2-era syntax into the aapt v1 form, same meaning
    find "$dir/res" -path '*/values*' -name '*.xml' -exec sed -i -E \
      -e 's#<id name="([^"]+)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
      -e 's#<attr format="[^"]*" name="(android:[^"]+)"#<attr name="\1"#g' {} +
    find "$dir/res" -name '*.xml' ! -path '*/values*' -exec sed -i -E 's#"@id/#"@+id/#g' {} +
    res_dirs+=(-S "$dir/res")
    packages+=("$(sed -n -E 's/.*package="([^"]+)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
  fi
}

IFS=: read -r -a main_aars <<< "$(cat $T/aars-main.txt)"
for aar in "${main_aars[@]}"; do [ -n "$aar" ] && unpack "$aar" $T/classes; done
if [ -s $T/aars-test.txt ]; then
  IFS=: read -r -a test_aars <<< "$(cat $T/aars-test.txt)"
  for aar in "${test_aars[@]}"; do [ -n "$aar" ] && unpack "$aar" $T/test-classes; done
fi

extra=$(printf '%s\n' "${packages[@]}" | sort -u | grep -v '^com.velmenia.mobile$' | paste -sd: -)
# assets: the project's own, plus mustache.js taken from its package (the PDF page injects it)
rm -rf $T/assets; mkdir -p $T/assets/test
[ -d src/main/assets ] && cp -r src/main/assets/. $T/assets/
unzip -p $T/webjars/mustache-4.2.0.jar META-INF/resources/webjars/mustache/4.2.0/mustache.js > $T/assets/test/mustache.js
cat src/main/js/mustache.velmenia.js >> $T/assets/test/mustache.js
# the page's fonts (PdfActivity hands them to the page): Debian's fonts-open-sans, as base64 text
fonts=/usr/share/fonts/truetype/open-sans
[ -f $fonts/OpenSans-Regular.ttf ] || { echo "fonts missing: apt-get install fonts-open-sans" >&2; exit 1; }
mkdir -p $T/assets/fonts
base64 -w0 $fonts/OpenSans-Light.ttf > $T/assets/fonts/open_sans_light.txt
base64 -w0 $fonts/OpenSans-Regular.ttf > $T/assets/fonts/open_sans_regular.txt
assets=(-A $T/assets)
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -I "$framework" \
  -S src/main/res "${res_dirs[@]}" "${assets[@]}" \
  --extra-packages "$extra" -J $T/generated-sources/aapt \
  --output-text-symbols $T/aar -F $T/resources.ap_

mkdir -p $T/test-classes/com/android/tools
cat > $T/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.ap_
android_custom_package=com.velmenia.mobile
PROPS
touch "$stamp"
