#!/usr/bin/env bash
# Links src/main/res, the pull-to-refresh library's res/ and src/main/assets into
# target/resources.ap_ (the resource apk Robolectric loads), keeping every id the committed
# R.java gives, and writes the library's R class (com.handmark.pulltorefresh.library.R) with
# those same ids. The committed R.java files stay the only R of the app's own packages.
set -euo pipefail
target=$1
ptr=$2
framework=/usr/share/android-framework-res/framework-res.apk
work=$target/aapt
rm -rf "$work"
mkdir -p "$work/gen" "$target/generated-sources/ptr-r/com/handmark/pulltorefresh/library"

# One line a resource of the committed R.java (styleable arrays and indices aside).
awk '/static final class /{type=$5} /public static final int [A-Za-z_0-9]+ = [0-9]+;/ && type!="styleable" {
        sub(";","",$7); printf "com.obdemex.main:%s/%s = 0x%08x\n", type, $5, $7 }' \
    src/main/java/com/obdemex/main/R.java > "$work/stable-ids.txt"

aapt2 compile --dir "$ptr/res" -o "$work/ptr.zip"
aapt2 compile --dir src/main/res -o "$work/app.zip"
aapt2 link -o "$target/resources.ap_" -I "$framework" --manifest src/main/AndroidManifest.xml \
    -A src/main/assets --stable-ids "$work/stable-ids.txt" --auto-add-overlay \
    --java "$work/gen" --extra-packages com.handmark.pulltorefresh.library \
    "$work/ptr.zip" "$work/app.zip"
cp "$work/gen/com/handmark/pulltorefresh/library/R.java" "$target/generated-sources/ptr-r/com/handmark/pulltorefresh/library/"
