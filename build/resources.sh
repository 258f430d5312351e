#!/usr/bin/env bash
# Unpacks the AARs that Maven copied to target/aars, puts their classes on the class path
# (target/classes) and makes R with Debian's aapt from src/main/res and the AARs' res/.
set -euo pipefail
cd "$(dirname "$0")/.."
T=${1:-$PWD/target}
mkdir -p "$T/aar" "$T/classes" "$T/test-classes" "$T/generated-sources/r"
if [ ! -f "$T/aar/.done" ] || [ -n "$(find "$T/aars" -newer "$T/aar/.done" -name '*.aar')" ]; then
  rm -rf "$T/aar"; mkdir -p "$T/aar"
  for a in "$T"/aars/*.aar; do
    d="$T/aar/$(basename "$a" .aar)"
    mkdir -p "$d"; (cd "$d" && jar xf "$a")
    if [ -f "$d/classes.jar" ]; then (cd "$T/classes" && jar xf "$d/classes.jar"); fi
    for l in "$d"/libs/*.jar; do [ -f "$l" ] && (cd "$T/classes" && jar xf "$l"); done
    rm -rf "$T/classes/META-INF"
    if [ -d "$d/res" ]; then
      # aapt 1 rejects three forms that newer AAR resources use
      find "$d/res" -path '*/values*' -name '*.xml' -exec sed -i -E \
        -e 's#<id name="([^"]+)"\s*/>#<item type="id" name="\1"/>#g' \
        -e 's#<attr format="[^"]*" name="(android:[^"]+)"#<attr name="\1"#g' {} +
      find "$d/res" -path '*/layout*' -name '*.xml' -exec sed -i -e 's#"@id/#"@+id/#g' {} +
    fi
  done
  # AARs that only the tests use (Robolectric's androidx.test) go on the test class path
  for a in "$T"/aars-test/*.aar; do
    [ -f "$T/aars/$(basename "$a")" ] && continue
    d=$(mktemp -d); (cd "$d" && jar xf "$a")
    [ -f "$d/classes.jar" ] && (cd "$T/test-classes" && jar xf "$d/classes.jar")
    rm -rf "$d" "$T/test-classes/META-INF"
  done
  touch "$T/aar/.done"
fi
resdirs=(); pkgs=()
for d in "$T"/aar/*/; do
  [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ] && resdirs+=(-S "$d/res")
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  [ -n "$p" ] && pkgs+=("$p")
done
rm -rf "$T/generated-sources/r"; mkdir -p "$T/generated-sources/r"
aapt package -f -m --auto-add-overlay --no-version-vectors --non-constant-id \
  -M src/main/AndroidManifest.xml -S src/main/res "${resdirs[@]}" -A src/main/assets \
  -I /usr/share/android-framework-res/framework-res.apk \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}")" \
  -J "$T/generated-sources/r" -F "$T/texttospeech.ap_"
mkdir -p "$T/test-classes/com/android/tools"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<P
android_resource_apk=$T/texttospeech.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=com.mivonia.texttospeech
P
