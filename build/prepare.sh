#!/usr/bin/env bash
# Run by Maven in generate-sources: unpacks the AAR packages, makes R with aapt from the app's and the
# AARs' resources, links the sources that are not on build/left-out.txt into target/app-src, and writes
# the file through which Robolectric finds the app's resources.
set -euo pipefail
top=$(cd "$(dirname "$0")/.." && pwd)
cd "$top"
t=$(realpath -m "${1:-target}")
left_out=${2:-build/left-out.txt}
mkdir -p $t/aar $t/classes $t/test-classes/com/android/tools

# AARs: classes and libs into target/classes, res and manifest kept per package for aapt
res_args=(); pkgs=()
for j in $t/aars/*.jar; do [ -f "$t/aar/$(basename "$j")" ] || { (cd $t/classes && jar xf "$j"); touch "$t/aar/$(basename "$j")"; }; done
for a in $t/aars/*.aar; do
  n=$(basename "$a" .aar); d=$t/aar/$n
  if [ ! -d "$d" ]; then
    mkdir -p "$d"; (cd "$d" && jar xf "$a")
    [ -d "$d/res/values" ] && sed -E -i 's#<id name=("[^"]*")( */>|></id>)#<item type="id" name=\1/>#g' "$d"/res/values*/values*.xml
    for j in "$d/classes.jar" "$d"/libs/*.jar; do [ -f "$j" ] && (cd $t/classes && jar xf "$j"); done
    find $t/classes/META-INF -type f ! -name "*.kotlin_module" -delete 2>/dev/null || true
  fi
  [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ] && res_args+=(-S "$d/res")
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  [ -n "$p" ] && pkgs+=("$p")
done

# sources: everything under src/main/java but the files left out for now
# (files are only added or removed where they changed, so that builds running side by side agree)
mkdir -p $t/app-src
want=$( (find src/main/java stubs/src -type f \( -name '*.java' -o -name '*.kt' \) 2>/dev/null || true) | sort \
  | grep -vxF -f <(grep -v '^#' "$left_out") || true)
while read -r f; do
  [ -n "$f" ] || continue
  l=$t/app-src/${f#*/java/}; [ "$f" = "${f#stubs/src/}" ] || l=$t/app-src/${f#stubs/src/}
  [ -L "$l" ] || { mkdir -p "$(dirname "$l")"; ln -s "$top/$f" "$l"; }
  echo "$l"
done <<< "$want" | sort > $t/app-src.list
find $t/app-src -type l | sort | comm -23 - $t/app-src.list | xargs -r rm -f

extra=$(printf '%s\n' "${pkgs[@]}" | sort -u | grep -vx com.mitevan | paste -sd: -)
rm -rf $t/r-gen; mkdir -p $t/r-gen
aapt package -f -m --auto-add-overlay -J $t/r-gen -M src/main/AndroidManifest.xml -A src/main/assets -S src/main/res "${res_args[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk --extra-packages "$extra" -F $t/resources.ap_.new
mv $t/resources.ap_.new $t/resources.ap_
(cd $t/r-gen && find . -name R.java) | while read -r r; do
  [ -L "$t/app-src/$r" ] && rm "$t/app-src/$r"   # aapt's R replaces a committed copy; never write through a link
  cmp -s "$t/r-gen/$r" "$t/app-src/$r" || { mkdir -p "$(dirname "$t/app-src/$r")"; cp "$t/r-gen/$r" "$t/app-src/$r"; }
done

cat > $t/test-classes/com/android/tools/test_config.properties <<P
android_merged_manifest=$top/src/main/AndroidManifest.xml
android_resource_apk=$t/resources.ap_
android_merged_assets=$top/src/main/assets
android_custom_package=com.mitevan
P
