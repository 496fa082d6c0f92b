#!/usr/bin/env bash
# Unzips the AARs that Maven copied to target/aars, then links the app's and the libraries' resources
# with Debian's aapt: R classes to target/generated-sources/r and the resource package
# target/resources.ap_ that Robolectric loads (see src/test/resources/com/android/tools).
set -euo pipefail
target=$1
base=$(cd "$(dirname "$0")/.." && pwd)
framework=/usr/share/android-framework-res/framework-res.apk

for scope in main test; do
  for aar in "$target/aars/$scope"/*.aar; do
    out="$target/aar/$scope/$(basename "$aar" .aar)"
    [ -d "$out" ] && continue
    mkdir -p "$out" && unzip -q -o "$aar" -d "$out"
    # aapt 1 reads <item type="id" name="x"/> but not <id name="x"/>.
    find "$out/res" -name '*.xml' -path '*/values*' -exec sed -i -E 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g; s#<id name="([^"]*)"[[:space:]]*>[[:space:]]*</id>#<item type="id" name="\1"/>#g' {} + 2>/dev/null || true
  done
done

# androidx.core uses android:lStar, which the framework-res of Debian (API 29) lacks: a tiny package
# "android" declares it at its real id.
lstar="$target/lstar"
if [ ! -f "$lstar/lstar.apk" ]; then
  mkdir -p "$lstar/res/values"
  echo '<manifest xmlns:android="http://schemas.android.com/apk/res/android" package="android"/>' > "$lstar/AndroidManifest.xml"
  cat > "$lstar/res/values/attrs.xml" <<'XML'
<resources>
  <attr name="lStar" format="float"/>
  <public type="attr" name="lStar" id="0x01010647"/>
</resources>
XML
  aapt package -f -x -M "$lstar/AndroidManifest.xml" -S "$lstar/res" -I "$framework" -F "$lstar/lstar.apk"
fi

res=(-S "$base/src/main/res")
packages=()
for dir in "$target"/aar/main/*/; do
  [ -d "$dir/res" ] && res+=(-S "$dir/res")
  if [ -s "$dir/R.txt" ]; then
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
  fi
done
extra=$(printf '%s\n' "${packages[@]}" | sort -u | paste -sd: -)

rm -rf "$target/generated-sources/r" && mkdir -p "$target/generated-sources/r"
assets=()
[ -d "$base/src/main/assets" ] && assets=(-A "$base/src/main/assets")
aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" "${res[@]}" "${assets[@]}" \
  --extra-packages "$extra" -I "$framework" -I "$lstar/lstar.apk" \
  -J "$target/generated-sources/r" -F "$target/resources.ap_"
# The app's own R stays the hand-written src/main/java/com/lannevo/tv/R.java, whose ids res/values/public.xml pins.
rm -f "$target/generated-sources/r/com/lannevo/tv/R.java"
