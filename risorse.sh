#!/usr/bin/env bash
# Prepares the Android side of the Maven build (called by pom.xml in generate-sources):
# the AARs' classes into target/classes (test-only AARs into target/test-classes), their res/ and
# the app's own packaged by Debian's aapt, R classes for every AndroidX package, and the
# test_config.properties with which Robolectric finds the manifest and the resource APK.
set -euo pipefail
T="$PWD/target"
FW=/usr/share/android-framework-res/framework-res.apk
rm -rf "$T/aar/x" "$T/generated-sources/r" "$T/merged"
mkdir -p "$T/classes" "$T/test-classes/com/android/tools" "$T/generated-sources/r" "$T/merged" "$T/aar/x"
pacchetti=()
risorse=()
for aar in "$T"/aar/test/*.aar; do
  nome=$(basename "$aar" .aar)
  dest="$T/test-classes"
  [ -f "$T/aar/main/$nome.aar" ] && dest="$T/classes"
  dir="$T/aar/x/$nome"
  unzip -q -o "$aar" -d "$dir"
  [ -f "$dir/classes.jar" ] && unzip -q -o "$dir/classes.jar" -d "$dest"
  for j in "$dir"/libs/*.jar; do [ -f "$j" ] && unzip -q -o "$j" -d "$dest"; done
  pacchetti+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
  if [ -d "$dir/res" ]; then
    # aapt v1 takes neither <id name="x"/> nor android:lStar (API 31).
    find "$dir/res" -name '*.xml' -exec sed -i -e 's/<id name="\([^"]*\)"\s*\/>/<item type="id" name="\1"\/>/g' \
      -e '/<attr name="android:lStar"\/>/d' {} +
    risorse+=(-S "$dir/res")
  fi
done
# Robolectric reads the activities from the manifest: those that the test libraries declare are merged in.
python3 - "$T" <<'PY'
import glob, re, sys
t = sys.argv[1]
app = open("src/main/AndroidManifest.xml").read()
extra = ""
for m in glob.glob(t + "/aar/x/*/AndroidManifest.xml"):
    for a in re.findall(r"<activity\b[^>]*?/>|<activity\b[^>]*>.*?</activity>", open(m).read(), re.S):
        extra += re.sub(r'\s+tools:\w+="[^"]*"', "", a) + "\n"
open(t + "/merged/AndroidManifest.xml", "w").write(app.replace("</application>", extra + "</application>"))
PY
extra=$(printf '%s\n' "${pacchetti[@]}" | grep -v '^it\.pribetra' | sort -u | paste -sd: -)
aapt package -f -m -J "$T/generated-sources/r" -M "$T/merged/AndroidManifest.xml" -S src/main/res "${risorse[@]}" \
  --auto-add-overlay --extra-packages "$extra" -I "$FW" -F "$T/resources.ap_"
# The app's R.java of the first commit stays: aapt's one for the app package is not compiled beside it.
rm -f "$T/generated-sources/r/it/pribetra/newpro/terminale/R.java"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROP
android_merged_manifest=$T/merged/AndroidManifest.xml
android_resource_apk=$T/resources.ap_
android_custom_package=it.pribetra.newpro.terminale
PROP
