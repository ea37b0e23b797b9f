#!/usr/bin/env bash
# Makes R (the app's and each Android library's) and the binary resources that Robolectric reads,
# with Debian's aapt, from src/main/res and the res/ of every aar copied to <build dir>/aars, and
# puts the aars' classes in the build output (test-only aars' in <build dir>/test-aar-classes, which the
# tests' class path holds), as an APK holds them.
set -euo pipefail
mkdir -p "${1:-target}" && build=$(cd "${1:-target}" && pwd)
gen="$build/generated-sources/r"
rm -rf "$gen" && mkdir -p "$gen" "$build/classes" "$build/test-aar-classes"
res=(-S src/main/res)
packages=()
unpack() { # unpack <aar> <class output>
  local dir="$build/aars-unpacked/$(basename "$1" .aar)"
  local stamp="$2/.$(basename "$1")"
  [ -d "$dir" ] || (mkdir -p "$dir" && cd "$dir" && jar xf "$1")
  [ -e "$stamp" ] || (cd "$2" && jar xf "$dir/classes.jar" && rm -rf META-INF && touch "$stamp")
  [ -d "$dir/res" ] && res+=(-S "$dir/res")
  if [ -s "$dir/R.txt" ]; then
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
  fi
}
for aar in "$build"/aars/*.aar; do unpack "$aar" "$build/classes"; done
for aar in "$build"/test-aars/*.aar; do
  [ -e "$build/aars/$(basename "$aar")" ] || unpack "$aar" "$build/test-aar-classes"
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${res[@]}" -A src/main/assets \
  -I /usr/share/android-framework-res/framework-res.apk -J "$gen" -F "$build/resources.ap_" \
  --extra-packages "$extra"
