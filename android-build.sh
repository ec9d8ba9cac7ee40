#!/usr/bin/env bash
# Run by the pom in generate-sources: puts the AARs' classes on the class paths, makes R and the
# resource APK with aapt, and builds the native-lib stand-in. Argument: the JDK's java.home.
set -euo pipefail
cd "$(dirname "$0")"
T=target
rm -rf $T/aar/unpacked && mkdir -p $T/aar/unpacked $T/classes $T/test-classes $T/generated-sources/r $T/native
res=() packages=()
for kind in main test; do
    out=$T/classes; [ $kind = test ] && out=$T/test-classes
    for aar in $T/aar/$kind/*.aar; do
        [ -e "$aar" ] || continue
        dir=$T/aar/unpacked/$(basename "$aar" .aar)
        unzip -qo "$aar" -d "$dir"
        [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d $out
        [ $kind = main ] || continue
        [ -n "$(ls -A "$dir/res" 2>/dev/null)" ] && res+=(-S "$dir/res")
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
    done
done
extra=$(printf '%s\n' "${packages[@]}" | sort -u | paste -sd:)
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk --extra-packages "$extra" \
    -J $T/generated-sources/r -F $T/resources.ap_
gcc -shared -fPIC -I"$1/include" -I"$1/include/linux" stubs/native-lib.c -o $T/native/libnative-lib.so
