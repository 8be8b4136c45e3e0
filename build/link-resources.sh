#!/usr/bin/env bash
# Build step run by Maven (generate-sources): unpacks the AARs that Maven copied to BUILD/aar-files,
# puts their classes into BUILD/classes, links src/main/res with the libraries' res through Debian's
# aapt 1 into BUILD/resources.ap_ (writing the libraries' R classes), and writes the config through
# which Robolectric finds the app.
set -euo pipefail
BUILD=$1
ROOT=$(cd "$(dirname "$0")/.." && pwd)
AARS=$BUILD/aar
GEN=$BUILD/generated-sources/aapt
TEST_ONLY=" monitor espresso-idling-resource "
mkdir -p "$AARS" "$BUILD/classes" "$GEN" "$BUILD/test-classes/com/android/tools"
res_args=()
pkgs=()
for f in "$BUILD"/aar-files/*.aar; do
  name=$(basename "$f" .aar)
  dir=$AARS/$name
  if [ ! -f "$dir/.unpacked" ] || [ "$f" -nt "$dir/.unpacked" ]; then
    rm -rf "$dir" && mkdir -p "$dir" && unzip -q -o "$f" -d "$dir"
    if [ -d "$dir/res" ]; then
      # aapt 1 refuses three forms that newer tools accept
      find "$dir/res" -path '*/values*/*.xml' -exec perl -pi -e \
        's#<id name="([^"]*)"\s*/>#<item type="id" name="$1"/>#g;
         s#<attr\b([^>]*?)\s+format="[^"]*"([^>]*name="android:[^"]*")#<attr$1$2#g;
         s#<attr\b([^>]*name="android:[^"]*"[^>]*?)\s+format="[^"]*"#<attr$1#g' {} +
      find "$dir/res" -path '*/layout*/*.xml' -exec sed -i 's#"@id/#"@+id/#g' {} +
    fi
    case "$TEST_ONLY" in
      *" $name "*) ;;
      *) for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
           [ -f "$jar" ] && (cd "$BUILD/classes" && unzip -q -o "$jar" -x 'META-INF/*')
         done ;;
    esac
    touch "$dir/.unpacked"
  fi
  case "$TEST_ONLY" in *" $name "*) continue ;; esac
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    res_args+=(-S "$dir/res")
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
  fi
done
# aapt.skip (second argument): classes only, for compiling while res/ is incomplete
[ "${2:-false}" = true ] && exit 0
mkdir -p "$ROOT/src/main/assets"
aapt package -f -m -J "$GEN" -M "$ROOT/src/main/AndroidManifest.xml" -S "$ROOT/src/main/res" "${res_args[@]}" \
  -A "$ROOT/src/main/assets" --auto-add-overlay --extra-packages "$(IFS=:; echo "${pkgs[*]}")" \
  -I /usr/share/android-framework-res/framework-res.apk -F "$BUILD/resources.ap_"
# the app's own R.java is a source of the project and keeps its ids
rm -rf "$GEN/com/drarodor/outfit"
cat > "$BUILD/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$ROOT/src/main/AndroidManifest.xml
android_resource_apk=$BUILD/resources.ap_
android_merged_assets=$ROOT/src/main/assets
android_custom_package=com.drarodor.outfit
PROPS
