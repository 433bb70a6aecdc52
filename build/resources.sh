#!/usr/bin/env bash
# Puts the AARs' classes on the class paths and makes R and the resource apk with Debian's aapt.
# Argument: the build folder (target). Run by exec-maven-plugin in generate-sources.
set -euo pipefail
target=$1
top=$(cd "$(dirname "$0")/.." && pwd)
work=$target/aar/unpacked
gen=$target/generated-sources/r
rm -rf "$work" "$gen"
mkdir -p "$work" "$gen" "$target/classes" "$target/test-classes" "$target/test-config/com/android/tools"

unpack() { # $1 aar folder, $2 class output
  for aar in "$1"/*.aar; do
    [ -e "$aar" ] || continue
    name=$(basename "$aar" .aar)
    mkdir -p "$work/$name"
    (cd "$work/$name" && unzip -qo "$aar")
    for jar in "$work/$name"/classes.jar "$work/$name"/libs/*.jar; do
      if [ -e "$jar" ]; then (cd "$2" && unzip -qo "$jar" -x 'META-INF/*' 2>/dev/null || [ $? = 11 ]); fi
    done
  done
}
unpack "$target/aar/main" "$target/classes"
unpack "$target/aar/test" "$target/test-classes"

res=(-S "$top/src/main/res")
packages=()
for aar in "$target"/aar/main/*.aar; do
  name=$(basename "$aar" .aar)
  dir=$work/$name
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    res+=(-S "$dir/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
  elif [ -s "$dir/R.txt" ]; then
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
  fi
done
assets=()
[ -d "$top/src/main/assets" ] && assets=(-A "$top/src/main/assets")
extra=$(IFS=:; echo "${packages[*]}")

aapt package -f -m --auto-add-overlay \
  -M "$top/src/main/AndroidManifest.xml" \
  -I /usr/share/android-framework-res/framework-res.apk \
  "${res[@]}" "${assets[@]}" \
  --extra-packages "$extra" \
  -J "$gen" -F "$target/resources.ap_"
# the app's own permission names are in src (com/valrevia/vericard/Manifest.java)
rm -f "$gen/com/valrevia/vericard/Manifest.java"

cat > "$target/test-config/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$top/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_custom_package=com.valrevia.vericard
PROPS
