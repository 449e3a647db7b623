#!/usr/bin/env bash
# Run by Maven (generate-sources): puts the classes of the copied AARs on the class path, packages
# the manifest and res/ (with Play services' res) into the resource apk with Debian's aapt, writes R,
# and tells Robolectric where the manifest and apk are.
# Arguments: the build directory, the framework-res.apk that aapt links against.
set -euo pipefail
target=$1; framework=$2
root=$(pwd)
aars=$target/aars
work=$target/aar-work
rm -rf "$work"; mkdir -p "$work" "$target/classes" "$target/test-classes" "$target/generated-sources/r"

unpack() { # aar, destination of its classes
  local name dir
  name=$(basename "$1" .aar); dir=$work/$name
  mkdir -p "$dir"; unzip -q -o "$1" 'classes.jar' 'res/*' -d "$dir" 2>/dev/null || true
  [ -f "$dir/classes.jar" ] && unzip -q -o "$dir/classes.jar" -d "$2"
  return 0
}
for aar in "$aars"/main/*.aar; do unpack "$aar" "$target/classes"; done
for aar in "$aars"/all/*.aar; do
  [ -f "$aars/main/$(basename "$aar")" ] || unpack "$aar" "$target/test-classes"
done

res_args=(-S "$root/src/main/res")
for lib in play-services-base play-services-basement; do
  res_args+=(-S "$(ls -d "$work/$lib"-*/res)")
done
aapt package -f -m --auto-add-overlay \
  --extra-packages com.google.android.gms.base:com.google.android.gms.common \
  -M "$root/src/main/AndroidManifest.xml" "${res_args[@]}" -I "$framework" \
  -J "$target/generated-sources/r" -F "$target/resources.ap_"

config=$target/test-classes/com/android/tools
mkdir -p "$config"
cat > "$config/test_config.properties" <<PROPS
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_custom_package=com.special.warship
PROPS
