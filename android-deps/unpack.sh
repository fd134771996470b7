#!/usr/bin/env bash
# Unzips the AARs that maven-dependency-plugin copied to target/aars: their classes (classes.jar,
# libs/*.jar) into target/classes, their resources into target/aar. Then Debian's aapt compiles the
# library's manifest, resources and assets with the AARs' resources into target/resources.ap_, and
# writes R for the library and for each AAR's package into target/generated-sources/r.
set -euo pipefail
cd "$(dirname "$0")"
src=../src/main
out=target
rm -rf "$out/aar" "$out/generated-sources/r"
mkdir -p "$out/classes" "$out/aar" "$out/generated-sources/r"

res=()
packages=()
for aar in "$out"/aars/*.aar; do
    dir="$out/aar/$(basename "$aar" .aar)"
    unzip -qo "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        if [ -f "$jar" ]; then unzip -qo "$jar" -d "$out/classes"; fi
    done
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        # Debian's aapt (Android 10) reads neither <id name=".."/> nor android:lStar (API 31).
        find "$dir/res" -path '*/values*' -name '*.xml' -exec sed -i \
            -e 's#<id name="\([^"]*\)"\s*/>#<item type="id" name="\1"/>#g' \
            -e '/<attr name="android:lStar"\s*\/>/d' {} +
        res+=(-S "$dir/res")
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
    fi
done

aapt package -f -m --auto-add-overlay \
    -M "$src/AndroidManifest.xml" -S "$src/res" "${res[@]}" -A "$src/assets" \
    -I /usr/share/android-framework-res/framework-res.apk \
    --extra-packages "$(IFS=:; echo "${packages[*]}")" \
    -J "$out/generated-sources/r" -F "$out/resources.ap_"

# appcompat reads R.styleable.ColorStateListItem_android_lStar, whose attr was deleted above.
find "$out/generated-sources/r" -name R.java -exec sed -i \
    's#^\(\s*\)public static \(final \)\?int ColorStateListItem_lStar\s*=\s*\([0-9]*\);#&\n\1public static \2int ColorStateListItem_android_lStar=\3;#' {} +
