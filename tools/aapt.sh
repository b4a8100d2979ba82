#!/usr/bin/env bash
# Android resource step for the Maven build (called by exec-maven-plugin in generate-sources).
#  1. unzips every AAR that maven-dependency-plugin copied to target/aar-files (and
#     target/test-aar-files) into target/aar/<artifactId>/ (target/test-aar/<artifactId>/);
#  2. extracts each AAR's classes.jar (and libs/*.jar) into target/classes (test AARs:
#     target/test-classes) so javac, surefire and exec:exec/exec:java all see them;
#  3. runs Debian's aapt once over the app's res/ and every AAR's res/, writing R.java for
#     the app package and for every AAR package that has an R.txt, plus the resource
#     package target/resources.ap_ (same run, so the ids in R and in the .ap_ agree).
# Usage: tools/aapt.sh <project.basedir> <project.build.directory>
set -euo pipefail

BASEDIR=$(cd "$1" && pwd)
TARGET=$2
AAPT=${AAPT:-aapt}
FRAMEWORK_RES=${FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
MANIFEST=$BASEDIR/src/main/AndroidManifest.xml
APP_RES=$BASEDIR/src/main/res
APP_ASSETS=$BASEDIR/src/main/assets
GEN=$TARGET/generated-sources/r
AP=$TARGET/resources.ap_

command -v "$AAPT" >/dev/null || { echo "aapt not found: apt-get install -y aapt android-framework-res" >&2; exit 1; }
[ -f "$FRAMEWORK_RES" ] || { echo "$FRAMEWORK_RES missing: apt-get install -y android-framework-res" >&2; exit 1; }
command -v unzip >/dev/null || { echo "unzip not found: apt-get install -y unzip" >&2; exit 1; }

# unpack <dir with *.aar> <unpack root> <class output dir>
unpack() {
  local src=$1 root=$2 classes=$3 f name dir j probe fresh
  mkdir -p "$root" "$classes"
  for f in "$src"/*.aar; do
    [ -e "$f" ] || continue
    name=$(basename "$f" .aar)
    dir=$root/$name
    fresh=0
    if [ ! -f "$dir/.unpacked" ] || [ "$f" -nt "$dir/.unpacked" ]; then
      rm -rf "$dir" && mkdir -p "$dir"
      unzip -qo "$f" -d "$dir"
      touch "$dir/.unpacked"
      fresh=1
    fi
    # (re)extract the jar's classes when the AAR was just unpacked or they are missing
    # from the class dir (e.g. after deleting target/classes only)
    for j in "$dir/classes.jar" "$dir"/libs/*.jar; do
      [ -f "$j" ] || continue
      probe=$(unzip -Z1 "$j" | grep -m1 '\.class$' || true)
      if [ "$fresh" = 1 ] || { [ -n "$probe" ] && [ ! -f "$classes/$probe" ]; }; then
        unzip -qo "$j" -d "$classes"
      fi
    done
  done
}
unpack "$TARGET/aar-files" "$TARGET/aar" "$TARGET/classes"
unpack "$TARGET/test-aar-files" "$TARGET/test-aar" "$TARGET/test-classes"

# Skip aapt when nothing it reads changed since the last run (keeps warm builds incremental).
if [ -f "$AP" ] && [ -d "$GEN" ] && [ -z "$(find "$MANIFEST" "$APP_RES" "$TARGET/aar-files" "$0" $( [ -d "$APP_ASSETS" ] && echo "$APP_ASSETS") -newer "$AP" -print -quit)" ]; then
  exit 0
fi

# Resource dirs: app first (wins), then every AAR that has resources.
res_args=(-S "$APP_RES")
extra=()
for dir in "$TARGET"/aar/*/; do
  dir=${dir%/}
  if [ -d "$dir/res" ] && [ -n "$(find "$dir/res" -type f -print -quit)" ]; then
    res_args+=(-S "$dir/res")
  fi
  if [ -s "$dir/R.txt" ]; then   # the AAR's classes reference <its package>.R
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n1)
    [ -n "$pkg" ] && extra+=("$pkg")
  fi
done
extra_csv=$(IFS=:; echo "${extra[*]}")
asset_args=()
[ -d "$APP_ASSETS" ] && asset_args=(-A "$APP_ASSETS")

rm -rf "$GEN" && mkdir -p "$GEN"
# No --non-constant-id: the ids are final, so switch/case on R.id.* compiles.
"$AAPT" package -f -m \
  --auto-add-overlay \
  -M "$MANIFEST" \
  "${res_args[@]}" \
  "${asset_args[@]}" \
  -I "$FRAMEWORK_RES" \
  --extra-packages "$extra_csv" \
  -J "$GEN" \
  -F "$AP"
