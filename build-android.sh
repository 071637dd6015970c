#!/usr/bin/env bash
# Run by Maven in generate-sources: puts the classes of each AAR on the class path (target/classes),
# links the app's and the libraries' resources with aapt into R classes and target/resources.ap_,
# writes Robolectric's test_config.properties, and makes the API stand-in's TLS certificate.
set -euo pipefail
cd "$(dirname "$0")"
framework_res=$1
target=target
work=$target/aar-unpacked
rm -rf "$work" "$target/generated-sources/r" "$target/generated-sources/r-app" "$target/generated-sources/r-libs"
mkdir -p "$work" "$target/classes" "$target/generated-sources/r" "$target/generated-test-resources/com/android/tools"

res_args=(-S src/main/res)
packages=()
for aar in "$target"/aars/*.aar; do
    dir=$work/$(basename "$aar" .aar)
    unzip -q -o "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        [ -f "$jar" ] && unzip -q -o "$jar" -d "$target/classes"
    done
    if [ -d "$dir/res" ]; then
        # aapt1 reads neither <id name=".."/>, format= on android: attributes in declare-styleable,
        # nor "@id/" references to ids that are declared nowhere else.
        find "$dir/res" -path '*/values*' -name '*.xml' -exec sed -i -E \
            -e 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
            -e 's#(<attr name="android:[^"]*")[[:space:]]+format="[^"]*"#\1#g' \
            -e 's#<attr format="[^"]*"[[:space:]]+(name="android:[^"]*")#<attr \1#g' {} +
        find "$dir/res" -name '*.xml' ! -path '*/values*' -exec sed -i -e 's#"@id/#"@+id/#g' {} +
        res_args+=(-S "$dir/res")
    fi
    pkg=$(sed -n -E 's/.*package="([^"]+)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
    [ -n "$pkg" ] && packages+=("$pkg")
done

rm -f "$target/classes/META-INF/MANIFEST.MF"

extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -I "$framework_res" \
    "${res_args[@]}" -A src/main/assets -J "$target/generated-sources/r" \
    --extra-packages "$extra" -F "$target/resources.ap_"

# Only the app's R goes to kotlinc; javac alone compiles the (large) library R classes.
mkdir -p "$target/generated-sources/r-app/jp/talrevan/fgo"
mv "$target/generated-sources/r/jp/talrevan/fgo/R.java" "$target/generated-sources/r-app/jp/talrevan/fgo/"
mv "$target/generated-sources/r" "$target/generated-sources/r-libs"

cat > "$target/generated-test-resources/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$target/resources.ap_
android_custom_package=jp.talrevan.fgo
EOF

# The API stand-in's certificate for app-server.example, and a trust store that holds only it.
tls=$target/stub-tls
if [ ! -f "$tls/truststore.p12" ]; then
    mkdir -p "$tls"
    keytool -genkeypair -alias stub -keyalg RSA -keysize 2048 -validity 3650 \
        -dname CN=app-server.example -ext SAN=dns:app-server.example \
        -keystore "$tls/server.p12" -storetype PKCS12 -storepass changeit -keypass changeit >/dev/null 2>&1
    keytool -exportcert -alias stub -keystore "$tls/server.p12" -storepass changeit -file "$tls/stub.crt" >/dev/null 2>&1
    keytool -importcert -noprompt -alias stub -file "$tls/stub.crt" \
        -keystore "$tls/truststore.p12" -storetype PKCS12 -storepass changeit >/dev/null 2>&1
fi
