#!/usr/bin/env bash
# Makes R for every package of the app and of the support library, and the resources apk that Robolectric reads.
set -euo pipefail
base=$1 aars=$2 target=$3 framework=$4
res=()
for lib in design appcompat-v7 recyclerview-v7 cardview-v7 transition coordinatorlayout support-media-compat support-compat; do
  res+=(-S "$aars/x/com.android.support.$lib/res")
done
res+=(-S "$aars/x/com.mcxiaoke.viewpagerindicator.library/res")
mkdir -p "$target/generated-sources/r" "$target/test-config/com/android/tools"
aapt package -f -m --auto-add-overlay \
  -M "$base/src/main/AndroidManifest.xml" -I "$framework" -S "$base/src/main/res" "${res[@]}" \
  --extra-packages com.valnelin:com.valnelin.sms:com.valnelin.ad:android.support.v7.appcompat:android.support.design:android.support.v7.recyclerview:android.support.v7.cardview:android.support.transition:android.support.coordinatorlayout:android.support.compat:android.support.mediacompat:com.viewpagerindicator \
  -J "$target/generated-sources/r" -F "$target/resources.ap_"
cat > "$target/test-config/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_custom_package=com.valnelin.sms.free
PROPS
