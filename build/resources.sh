#!/usr/bin/env bash
# Runs from Maven before compile (see pom.xml). It unpacks every AAR library that
# maven-dependency-plugin copied to TARGET/aar, puts its classes on the class path (TARGET/classes), then links
# the app's resources with every library's res through Debian's aapt: the generated R classes
# (the app's and each library's package) are generated in TARGET/generated-sources/r and compiled into
# TARGET/classes (the first commit's own R.java stays out of the compile), the resource package goes
# to TARGET/resources.ap_, and Robolectric finds both through com/android/tools/test_config.properties.
set -euo pipefail
root=$(cd "$(dirname "$0")/.." && pwd)
target=$1
cd "$root"
mkdir -p "$target/classes" "$target/test-classes/com/android/tools" "$target/generated-sources/r"
res=(); pkgs=()
for aar in "$target"/aar/*.aar; do
  [ -d "${aar%.aar}" ] || unzip -qo "$aar" -d "${aar%.aar}"
done
# a class that stubs/ stands in for (natives-backed) is not taken from its library
own=(); while IFS= read -r f; do own+=("${f%.java}.class" "${f%.java}\$*.class"); done < <(cd stubs && find . -name '*.java' | sed 's#^\./##')
while IFS= read -r dir; do
  for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
    [ -f "$jar" ] && { unzip -qo "$jar" -d "$target/classes" -x "${own[@]}" 2>/dev/null || [ $? = 11 ]; }
  done
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    res+=(-S "$dir/res")
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
  fi
done < <(find "$target/aar" -name AndroidManifest.xml -printf '%h\n' | sort)
extra=(); [ ${#pkgs[@]} -gt 0 ] && extra=(--extra-packages "$(IFS=:; echo "${pkgs[*]}")")
bash "$root/build/npm-assets.sh" "$target"
assets=(); [ -d src/main/assets ] && assets=(-A src/main/assets)
aapt package -f -m --auto-add-overlay -J "$target/generated-sources/r" -M src/main/AndroidManifest.xml \
  -S src/main/res "${res[@]}" "${extra[@]}" "${assets[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -F "$target/resources.ap_"
find "$target/generated-sources/r" -name R.java > "$target/r-sources.txt"
javac -nowarn -encoding UTF-8 -d "$target/classes" @"$target/r-sources.txt"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_merged_assets=$root/src/main/assets
android_resource_apk=$(cd "$target" && pwd)/resources.ap_
android_custom_package=com.qualaza.epaper
PROPS
bash "$root/build/stub-hosts.sh" "$target"
