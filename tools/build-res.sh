#!/bin/bash
# Called by exec-maven-plugin in generate-sources.
# 1) unzips every AAR copied by maven-dependency-plugin (target/aar-files/{main,test}/*.aar) into target/aars/<name>/
# 2) extracts each AAR's classes.jar (+ libs/*.jar) into target/classes (main) or target/test-classes (test-only AARs)
# 3) compiles app + AAR res with Debian aapt v1 -> target/resources.ap_ and R.java for app + every AAR package
# 4) writes target/test-classes/com/android/tools/test_config.properties for Robolectric
set -euo pipefail
cd "$(dirname "$0")/.."
T=$PWD/target
FW=/usr/share/android-framework-res/framework-res.apk
APP_PKG=com.ralvolin.printer
RES_ARGS=(-S src/main/res)
PKGS=()
mkdir -p "$T"
exec 9>"$T/.build-res.lock"; flock 9
mkdir -p "$T/aars" "$T/classes" "$T/test-classes/com/android/tools" "$T/generated-sources/r"
# Jetifier: SmartRefreshLayout 2.0.5 (io.github.scwang90) AARs are compiled against android.support.*;
# rewrite them to androidx like AGP's android.enableJetifier=true does.
java -cp "$T/tools/jetifier/*" tools/Jetify.java "$T/aar-jetified" "$T"/aar-files/main/*.aar
for scope in main test; do
  dest=$T/classes; [ $scope = test ] && dest=$T/test-classes
  for aar in "$T"/aar-files/$scope/*.aar; do
    [ -f "$aar" ] || continue
    name=$(basename "$aar" .aar)
    # copy-dependencies' excludeScope does not filter the test copy: skip AARs already handled as main
    [ $scope = test ] && [ -f "$T/aar-files/main/$name.aar" ] && continue
    [ -f "$T/aar-jetified/$name.aar" ] && aar=$T/aar-jetified/$name.aar
    d=$T/aars/$name
    if [ ! -d "$d" ] || [ "$aar" -nt "$d" ]; then
      rm -rf "$d"; mkdir -p "$d"; (cd "$d" && jar xf "$aar")
      # aapt2-built AARs use <id name="x"/> in values; aapt v1 only understands <item type="id" name="x"/>
      find "$d" -path '*/res/values*' -name '*.xml' -exec sed -i -E 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' {} +
    fi
    for j in "$d"/classes.jar "$d"/libs/*.jar; do
      [ -f "$j" ] && (cd "$dest" && jar xf "$j")
    done
    rm -rf "$dest/META-INF/MANIFEST.MF"
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
    if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
      RES_ARGS+=(-S "$d/res")
    fi
    # an R class is generated for every AAR that has resources of its own or (transitively) lists some in R.txt
    if { [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; } || [ -s "$d/R.txt" ]; then
      [ "$pkg" != "$APP_PKG" ] && PKGS+=("$pkg")
    fi
  done
done
EXTRA=$(IFS=:; echo "${PKGS[*]}")
CMD=(aapt package -f -m --auto-add-overlay --no-version-vectors
  -M src/main/AndroidManifest.xml -I "$FW" "${RES_ARGS[@]}"
  -J "$T/generated-sources/r" -F "$T/resources.ap_" --extra-packages "$EXTRA")
echo "${CMD[@]}" > "$T/aapt-cmd.txt"
"${CMD[@]}"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$T/resources.ap_
android_custom_package=$APP_PKG
PROPS
