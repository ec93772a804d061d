#!/usr/bin/env bash
# aapt.sh: compile src/main/res + the res/ of every AAR unpacked in build/android-libs/target/aars
# with aapt v1 (Debian) against the API 29 framework.
# Out: target/generated-sources/r-app (the app's R.java), target/generated-sources/r (R.java of every
#      library package, same ids), target/resources.ap_ (resources.arsc + compiled res, for Robolectric)
set -euo pipefail
cd "$(dirname "$0")/.."
T=target; AARS=build/android-libs/target/aars
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
command -v aapt >/dev/null && [ -f "$FRAMEWORK" ] || { echo "need: apt-get install -y aapt android-framework-res" >&2; exit 1; }
R_OUT=$T/generated-sources/r; R_APP=$T/generated-sources/r-app
rm -rf "$R_OUT" "$R_APP"; mkdir -p "$R_OUT"
res_args=(-S src/main/res)
pkgs=()
for d in "$AARS"/*/; do
  d=${d%/}
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then res_args+=(-S "$d/res"); fi
  if [ -s "$d/R.txt" ]; then
    pkg=$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
    [ -n "$pkg" ] && pkgs+=("$pkg")
  fi
done
extra=$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd: -)
aapt package -f -m --auto-add-overlay \
  -M src/main/AndroidManifest.xml -A src/main/assets "${res_args[@]}" \
  -I "$FRAMEWORK" -J "$R_OUT" --extra-packages "$extra" \
  -F "$T/resources.ap_"
# the app's R alone goes to its own source root: kapt only needs it (the library R files are ~40 MB)
app_pkg=$(grep -o 'package="[^"]*"' src/main/AndroidManifest.xml | head -1 | cut -d'"' -f2)
app_dir=${app_pkg//./\/}
mkdir -p "$R_APP/$app_dir" && mv "$R_OUT/$app_dir/R.java" "$R_APP/$app_dir/R.java"
echo "aapt: $(( ${#res_args[@]} / 2 )) res dirs, R for $(echo "$extra" | tr ':' '\n' | wc -l) library packages"
