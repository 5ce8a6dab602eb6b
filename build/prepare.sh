#!/usr/bin/env bash
# Build step run by Maven (generate-sources): puts the AARs' classes on the class paths, makes the libraries'
# R classes and the resource APK with Debian's aapt.
set -euo pipefail
T=target
FW=/usr/share/android-framework-res/framework-res.apk
mkdir -p $T/classes $T/test-classes $T/aar-x $T/generated-sources/r
if [ ! -f $T/aar-x/.done ]; then
  for scope in main test; do
    for aar in $T/aars/$scope/*.aar; do
      name=$(basename "$aar" .aar)
      [ $scope = test ] && [ -f "$T/aars/main/$name.aar" ] && continue
      d=$T/aar-x/$name; out=$T/classes; [ $scope = test ] && out=$T/test-classes
      rm -rf "$d"; mkdir -p "$d"; unzip -q -o "$aar" -d "$d"
      for j in "$d"/classes.jar "$d"/libs/*.jar; do
        [ -f "$j" ] && unzip -q -o "$j" -x 'META-INF/*.SF' 'META-INF/*.RSA' 'META-INF/MANIFEST.MF' 'META-INF/versions/*' -d "$out"
      done
      echo $scope > "$d/.scope"
      if [ -d "$d/res/values" ] || ls -d "$d"/res/values* >/dev/null 2>&1; then
        find "$d/res" -path '*/values*' -name '*.xml' -exec sed -i -E \
          -e 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
          -e 's#<id name="([^"]*)"[[:space:]]*>[^<]*</id>#<item type="id" name="\1"/>#g' \
          -e '/name="android:lStar"/d' -e 's# android:lStar="[^"]*"##g' {} +
      fi
    done
  done
  touch $T/aar-x/.done
fi
resargs=(); pkgs=()
for d in $T/aar-x/*/; do
  [ -d "$d/res" ] && resargs+=(-S "$d/res")
  if [ -s "$d/R.txt" ]; then
    p=$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
    [ -n "$p" ] && pkgs+=("$p")
  fi
done
extra=$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd: -)
aapt package -f --auto-add-overlay --no-version-vectors -M src/main/AndroidManifest.xml -S src/main/res "${resargs[@]}" \
  -I $FW -F $T/resources.ap_ -m -J $T/generated-sources/r --extra-packages "$extra" >/dev/null
rm -rf $T/generated-sources/r/com/aistudio $T/generated-sources/r/com/example
mkdir -p $T/test-classes/com/android/tools
cat > $T/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.ap_
android_custom_package=com.example
PROPS
