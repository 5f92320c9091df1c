#!/usr/bin/env bash
# Run by Maven in generate-sources: puts the classes of every AAR on the class path,
# builds R for the app and its libraries with Debian's aapt, and tells Robolectric
# where the manifest and resources are.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
rm -rf "$T/aar" "$T/generated-sources/r"
mkdir -p "$T/aar" "$T/classes" "$T/test-classes/com/android/tools" "$T/generated-sources/r"

jar_into() { unzip -qo "$1" -d "$2" -x 'META-INF/*' >/dev/null 2>&1 || [ $? -eq 11 ]; }

unpack() { # aar, class folder
  local aar=$1 out=$2 dir="$T/aar/$(basename "$1" .aar)"
  mkdir -p "$dir"
  unzip -qo "$aar" -d "$dir"
  if [ -f "$dir/classes.jar" ]; then jar_into "$dir/classes.jar" "$out"; fi
  for j in "$dir"/libs/*.jar; do if [ -f "$j" ]; then jar_into "$j" "$out"; fi; done
  return 0
}

res_args=() ; packages=(com.qihoo.dr com.qihoo.dr.community com.qihoo.dr.resources com.qihoo.dr.utils
  com.qihoo.seat com.qihoo.seat.childseatlib com.qihoo.seat.kidutilslib com.qihoo.seat.kidwidgetlib)
for aar in "$T"/aars/main/*.aar; do
  unpack "$aar" "$T/classes"
  dir="$T/aar/$(basename "$aar" .aar)"
  [ -d "$dir/res" ] && res_args+=(-S "$dir/res")
  if [ -s "$dir/R.txt" ]; then
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
  fi
done
for aar in "$T"/aars/test/*.aar; do
  [ -f "$T/aars/main/$(basename "$aar")" ] || unpack "$aar" "$T/test-classes"
done

extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M src/main/AndroidManifest.xml -S src/main/res -A src/main/assets "${res_args[@]}" \
  -I "$FRAMEWORK" -J "$T/generated-sources/r" -F "$T/resources.ap_" \
  --extra-packages "$extra"

root=$(pwd)
cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_resource_apk=$root/$T/resources.ap_
android_merged_assets=$root/src/main/assets
android_custom_package=com.qihoo.drive
PROPS

# The cloud stand-in's certificate (stubs/com/qihoo/dr/cloud/standin/CloudStandIn.java), naming the
# cloud host names that src/test/resources/hosts resolves to this machine. One PKCS12 file is the
# stand-in's key (javax.net.ssl.keyStore) and the phone's trust store (javax.net.ssl.trustStore).
hosts=$(sed -n 's/^127\.0\.0\.1 localhost //p' src/test/resources/hosts)
rm -f "$T/cloud.p12" "$T/cloud.cer"
keytool -genkeypair -alias cloud -keyalg RSA -keysize 2048 -validity 3650 -dname "CN=cloud stand-in" \
  -ext "SAN=$(echo $hosts | sed 's/\([^ ]*\)/dns:\1/g; s/ /,/g')" \
  -keystore "$T/cloud.p12" -storetype PKCS12 -storepass standin -keypass standin 2>/dev/null
keytool -exportcert -alias cloud -keystore "$T/cloud.p12" -storepass standin -file "$T/cloud.cer" 2>/dev/null
keytool -importcert -noprompt -alias cloud-trusted -file "$T/cloud.cer" -keystore "$T/cloud.p12" \
  -storepass standin 2>/dev/null
