#!/usr/bin/env bash
# Build step (pom.xml): unpacks the AARs that Maven copied to $1/main and $1/test, puts their classes
# in $2/classes and $2/test-classes, and makes R and $2/resources.ap_ with Debian's aapt.
set -euo pipefail
aars=$1 target=$2
res=() packages=()
for scope in main test; do
    out=$target/classes
    if [ $scope = test ]; then out=$target/test-classes; fi
    for aar in "$aars/$scope"/*.aar; do
        dir=${aar%.aar}
        rm -rf "$dir" && unzip -qo "$aar" -d "$dir"
        for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
            if [ -f "$jar" ]; then unzip -qo "$jar" -d "$out"; fi
        done
        if [ $scope = main ]; then
            packages+=("$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -1 | cut -d'"' -f2)")
            # androidx res are twins of the support library's, which aapt refuses twice
            if [[ $(basename "$dir") != androidx.* && -d "$dir/res" ]]; then res+=(-S "$dir/res"); fi
        fi
    done
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
    -I /usr/share/android-framework-res/framework-res.apk -S src/main/res "${res[@]}" \
    --extra-packages "$(printf '%s\n' "${packages[@]}" | sort -u | paste -sd:)" \
    -J "$target/generated-sources/r" -F "$target/resources.ap_"
