#!/usr/bin/env bash
# Build step run by Maven at generate-sources: unpacks the AARs (classes into target/classes, resources
# rewritten for Debian's aapt v1), makes R and the resource package with aapt, builds the app's JNI
# library native-lib with gcc, and writes the config through which Robolectric finds the resources.
set -euo pipefail
FRAMEWORK=$1
ROOT=$(cd "$(dirname "$0")/.." && pwd)
T=$ROOT/target
mkdir -p "$T/classes" "$T/test-classes/com/android/tools" "$T/generated-sources/r" "$T/native" "$T/aar-res"
pkgs=()
resdirs=()
for aar in "$T"/aar/*.aar; do
  name=$(basename "$aar" .aar)
  out=$T/aar-x/$name
  if [ ! -d "$out" ]; then
    mkdir -p "$out"
    unzip -q -o "$aar" -d "$out"
    [ -f "$out/classes.jar" ] && unzip -qq -o "$out/classes.jar" -d "$T/classes" -x 'META-INF/*'
    for j in "$out"/libs/*.jar; do [ -f "$j" ] && unzip -qq -o "$j" -d "$T/classes" -x "META-INF/*" 2>/dev/null || true; done
    if [ -d "$out/res" ]; then
      # aapt v1 does not know what the newer AARs' resources use: rewrite it
      find "$out/res" -path '*values*' -name '*.xml' -exec sed -i -E \
        -e 's|<id name="([^"]*)"\s*/>|<item type="id" name="\1"/>|g' \
        -e '/<macro /d' -e '/<attr name="android:lStar"\s*\/>/d' \
        -e 's|(<attr [^>]*name="android:[^"]*")\s+format="[^"]*"|\1|g' \
        -e 's|(<attr )format="[^"]*"\s+(name="android:[^"]*")|\1\2|g' {} +
      find "$out/res" -path '*layout*' -name '*.xml' -exec sed -i -E 's|"@id/|"@+id/|g' {} +
      find "$out/res" -path '*color*' -name '*.xml' -exec sed -i -E 's|android:lStar="[^"]*"||g' {} +
    fi
  fi
  if [ -d "$out/res" ] && [ -n "$(ls -A "$out/res")" ]; then
    resdirs+=(-S "$out/res")
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$out/AndroidManifest.xml" | head -1)")
  fi
done
extra=$(IFS=:; echo "${pkgs[*]}")
assets=()
[ -d "$ROOT/src/main/assets" ] && assets=(-A "$ROOT/src/main/assets")
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$ROOT/src/main/AndroidManifest.xml" -S "$ROOT/src/main/res" "${resdirs[@]}" \
  -I "$FRAMEWORK" -J "$T/generated-sources/r" --extra-packages "$extra" "${assets[@]}" \
  -F "$T/resources.ap_"
JAVA_HOME=${JAVA_HOME:-$(dirname "$(dirname "$(readlink -f "$(which javac)")")")}
gcc -shared -fPIC -O2 -I"$JAVA_HOME/include" -I"$JAVA_HOME/include/linux" \
  "$ROOT"/src/main/cpp/*.c -o "$T/native/libnative-lib.so"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$ROOT/src/main/AndroidManifest.xml
android_resource_apk=$T/resources.ap_
android_merged_assets=$ROOT/src/main/assets
android_custom_package=com.minolia.ottobuddy
PROPS
