#!/usr/bin/env bash
# Build step run by Maven (antrun, generate-sources): puts the classes of every AAR on the class
# path (compile ones in target/classes, test ones in target/test-classes) and compiles the app's
# resources, with those of the AARs, into R.java and target/resources.ap_ with Debian's aapt.
# Usage: android-prepare.sh <project dir> <target dir> <framework-res.apk>
set -euo pipefail
base=$1 target=$2 framework=$3

unpack() { # <aar folder> <classes folder>
  mkdir -p "$2"
  for aar in "$1"/*/*.aar; do
    [ -e "$aar" ] || continue
    dir=${aar%.aar}
    [ -d "$dir" ] || unzip -q -o "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
      if [ -e "$jar" ]; then unzip -q -o "$jar" -d "$2"; fi
    done
  done
}
unpack "$target/aar/compile" "$target/classes"
unpack "$target/aar/test" "$target/test-classes"

args=(package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" -I "$framework"
      -S "$base/src/main/res")
while IFS= read -r res; do
  args+=(-S "$res")
done < <(find "$target/aar/compile" -mindepth 3 -maxdepth 3 -type d -name res | LC_ALL=C sort)
[ -d "$base/src/main/assets" ] && args+=(-A "$base/src/main/assets")
mkdir -p "$target/generated-sources/r"
args+=(--extra-packages android.support.v7.appcompat:android.support.design:android.support.transition:android.support.v7.recyclerview:me.drakeet.materialdialog:com.rengwuxian.materialedittext
       -J "$target/generated-sources/r" -F "$target/resources.ap_")
aapt "${args[@]}"
