#!/usr/bin/env bash
# Rebuilds R and target/resources.ap_ as a host app's build would: example/AndroidManifest.xml and
# example/res over the SDK's res and its AARs' res (unpacked by tools/aars.sh). R keeps the SDK's package.
set -euo pipefail
res=() pkgs=()
for d in target/aars-main/*/; do
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    res+=(-S "$d/res")
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n1)")
  fi
done
aapt package -f -m --auto-add-overlay -M example/AndroidManifest.xml -S example/res -S src/main/res "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J target/generated-sources/r -F target/resources.ap_ \
  --custom-package com.zennenix.sdk.core --extra-packages "$(IFS=:; echo "${pkgs[*]}")"
