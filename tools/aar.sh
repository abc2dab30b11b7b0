#!/usr/bin/env bash
# Build step run by Maven (pom.xml, generate-sources): unpacks the AARs that maven-dependency-plugin
# copied to $1/aar, puts their classes on the class path and compiles the app's resources with theirs
# into $1/resources.ap_ and the R classes into $1/generated-sources/r.
set -euo pipefail
t=$1
res=(-S src/main/res)
pkgs=()
mkdir -p "$t/classes" "$t/test-classes" "$t/generated-sources/r"
for side in main test; do
  for a in "$t"/aar/$side/*.aar; do
    [ -e "$a" ] || continue
    d=${a%.aar}
    rm -rf "$d" && unzip -qo "$a" -d "$d"
    out=$t/classes; [ $side = test ] && out=$t/test-classes
    [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d "$out" -x 'META-INF/*'
    if [ $side = main ]; then
      pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
      if [ -d "$d/res" ]; then
        # aapt v1 rejects the <id name="x"/> shorthand
        find "$d/res" -name '*.xml' -exec sed -i 's/<id name=/<item type="id" name=/g' {} +
        res+=(-S "$d/res")
      fi
    fi
  done
done
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
  -I /usr/share/android-framework-res/framework-res.apk "${res[@]}" \
  -J "$t/generated-sources/r" --extra-packages "$extra" -F "$t/resources.ap_"
