#!/usr/bin/env bash
# Build step run by Maven (generate-sources): unpacks the AARs that Maven resolved and compiles the
# app's resources with Debian's aapt into R.java (for the app and every library package) and the
# resource package that Robolectric loads.
# Usage: android-resources.sh <target dir> <runtime AAR list> <test-only AAR list>
set -euo pipefail
target=$1
framework=/usr/share/android-framework-res/framework-res.apk
work="$target/aar"
rm -rf "$work" "$target/aapt"
mkdir -p "$work" "$target/classes" "$target/test-classes" "$target/android" "$target/aapt" "$target/generated-sources/aapt"

res_args=()
packages=()
count=0
# unpack <list file> <classes dir>: each AAR's classes.jar and libs/*.jar go into the classes dir.
unpack() {
    [ -s "$1" ] || return 0
    local aars
    IFS=: read -ra aars < "$1" || true  # the list has no final newline
    for aar in "${aars[@]}"; do
        # Two AARs share the name library-2.4.aar, hence the running number.
        count=$((count + 1))
        local dir="$work/$count-$(basename "$aar" .aar)"
        unzip -qo "$aar" -d "$dir"
        for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
            [ -f "$jar" ] && unzip -qo "$jar" -d "$2"
        done
        rm -rf "$2/META-INF"
        if [ "$2" = "$target/classes" ]; then
            [ -d "$dir/res" ] && res_args+=(-S "$dir/res")
            packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
        fi
    done
}
unpack "$2" "$target/classes"
unpack "$3" "$target/test-classes"

extra=$(printf '%s\n' "${packages[@]}" | sort -u | paste -sd: -)
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -I "$framework" \
    -S src/main/res "${res_args[@]}" -A src/main/assets --extra-packages "$extra" \
    -J "$target/aapt" -F "$target/android/resources.ap_"

# Copy R.java over only when it changed, so an unchanged build does not recompile.
(cd "$target/aapt" && find . -name R.java) | while read -r file; do
    out="$target/generated-sources/aapt/$file"
    if ! cmp -s "$target/aapt/$file" "$out"; then
        mkdir -p "$(dirname "$out")"
        cp "$target/aapt/$file" "$out"
    fi
done
