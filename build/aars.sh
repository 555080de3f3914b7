#!/bin/bash
# Unpacks the AARs that Maven copied (target/aars/{main,test}) onto the class path,
# then runs aapt over the app's and the AARs' resources: target/resources.ap_ for
# Robolectric and R.java for the app and every library package.
set -e
T="$1"; FRAMEWORK="$2"; BASE="$(cd "$(dirname "$0")/.." && pwd)"
mkdir -p "$T/classes" "$T/test-classes" "$T/generated-sources/r"
for scope in main test; do
  dest="$T/classes"; [ $scope = test ] && dest="$T/test-classes"
  for aar in "$T/aars/$scope"/*.aar; do
    [ -e "$aar" ] || continue
    [ $scope = test ] && [ -e "$T/aars/main/$(basename "$aar")" ] && continue
    dir="${aar%.aar}"
    if [ ! -d "$dir" ] || [ "$aar" -nt "$dir" ]; then
      rm -rf "$dir"; mkdir -p "$dir"; unzip -qo "$aar" -d "$dir"
      for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
        [ -e "$jar" ] && { unzip -qo "$jar" -d "$dest" -x "META-INF/*" || [ $? = 11 ]; }
      done
    fi
  done
done
RES=(); PKGS=()
for dir in "$T/aars/main"/*/; do
  [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ] && RES+=(-S "$dir/res")
  pkg=$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
  [ -n "$pkg" ] && PKGS+=("$pkg")
done
# packages of the project's libraries that read their own R
PKGS+=(com.belteza.search com.belteza.localemanager com.belteza.mediaplayer com.belteza.pdfviewer com.belteza.unicodeviewer)
EXTRA=$(IFS=:; echo "${PKGS[*]}")
ASSETS=(); [ -d "$BASE/src/main/assets" ] && ASSETS=(-A "$BASE/src/main/assets")
aapt package -f -m --auto-add-overlay --no-crunch --no-version-vectors \
  -M "$BASE/src/main/AndroidManifest.xml" -S "$BASE/src/main/res" "${RES[@]}" "${ASSETS[@]}" \
  -I "$FRAMEWORK" -J "$T/generated-sources/r" -F "$T/resources.ap_" --extra-packages "$EXTRA"
# The same table under the names the code reads it by
G="$T/generated-sources/r/com"
sed -e 's/public final class R /public final class AppResources /' "$G/hl/ello/R.java" > "$G/hl/ello/AppResources.java"
sed -e 's/public final class R /public final class ResourceIds /' -e 's/class layout /class BlockType /' \
    -e 's/class string /class strings /' -e 's/class integer /class integers /' \
    "$G/belteza/unicodeviewer/R.java" > "$G/belteza/unicodeviewer/ResourceIds.java"
