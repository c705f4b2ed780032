#!/usr/bin/env bash
# The Android part of the Maven build, run at generate-sources (see pom.xml):
#  1. links src/main/java into target/java-src, leaving out the two given R.java files (aapt makes
#     every R class);
#  2. takes each AAR (copied into target/aars) in: its classes into target/classes, its res/ into
#     target/aar-res with the rewrites that Debian's aapt needs;
#  3. runs aapt over the app's res and the AARs' res: the R classes and the resource package;
#  4. writes the test_config.properties through which Robolectric finds the app.
# Usage: android-resources.sh FRAMEWORK_RES_APK BUILD_DIR
set -euo pipefail
framework=$1
base=$(cd "$(dirname "$0")/.." && pwd)
target=$2
app_package=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$base/src/main/AndroidManifest.xml" | head -n 1)
own_packages=fi.selbenix.booksappui:fi.selbenix.booklibraryui:fi.selbenix.common

# 1. Sources.
mkdir -p "$target"
rm -rf "$target/java-src"
cp -rs "$base/src/main/java" "$target/java-src"
rm -f "$target/java-src/fi/belraren/kirjat/R.java" "$target/java-src/fi/selbenix/booksappui/R.java"

# 2. AARs.
mkdir -p "$target/classes" "$target/aar-res"
res_args=()
packages=$own_packages
for file in "$target"/aars/*.aar; do
  name=$(basename "$file" .aar)
  aar=$target/aar-res/$name.aar
  if [ ! -e "$target/aar-res/$name.done" ] || [ "$file" -nt "$target/aar-res/$name.done" ]; then
    rm -rf "$aar"
    unzip -qo "$file" -d "$aar"
    [ -f "$aar/classes.jar" ] && unzip -qo "$aar/classes.jar" -d "$target/classes"
    for jar in "$aar"/libs/*.jar; do
      [ -f "$jar" ] && unzip -qo "$jar" -d "$target/classes"
    done
    rm -rf "$target/aar-res/$name"
    if [ -d "$aar/res" ] && [ -n "$(ls -A "$aar/res")" ]; then
      cp -r "$aar/res" "$target/aar-res/$name"
      find "$target/aar-res/$name" -path '*/values*/*.xml' -print0 | xargs -0 -r perl -0pi -e '
        s{<id name="([^"]*)"\s*/>}{<item type="id" name="$1"/>}g;
        s{(<declare-styleable.*?</declare-styleable>)}{ my $s = $1; $s =~ s{(<attr\b[^>]*>)}{ my $t = $1; $t =~ s{\s+format="[^"]*"}{} if $t =~ /name="android:/; $t }ge; $s }gse;
      '
      find "$target/aar-res/$name" -name '*.xml' -not -path '*/values*/*' -exec sed -i 's|"@id/|"@+id/|g' {} +
    fi
    touch "$target/aar-res/$name.done"
  fi
  if [ -d "$target/aar-res/$name" ]; then
    res_args+=(-S "$target/aar-res/$name")
    package=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$aar/AndroidManifest.xml" | head -n 1)
    packages=$packages:$package
  fi
done

# 3. aapt: R classes (non-final ids, like the given R files) and the resource package.
rm -rf "$target/generated-sources/r"
mkdir -p "$target/generated-sources/r"
assets=()
[ -d "$base/src/main/assets" ] && assets=(-A "$base/src/main/assets")
aapt package -f -m --auto-add-overlay --non-constant-id \
  -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" "${res_args[@]}" "${assets[@]}" \
  -I "$framework" -J "$target/generated-sources/r" -F "$target/resources.ap_" \
  --extra-packages "$packages"

# 4. Robolectric's view of the app.
mkdir -p "$target/test-classes/com/android/tools"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_merged_assets=$base/src/main/assets
android_custom_package=$app_package
EOF
