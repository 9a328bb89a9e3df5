# Links src/main/res with the resources of the AARs: writes R.java for the app and every library
# package, the resource table that Robolectric loads, and puts the AAR classes on the class path.
set -e
mkdir -p target/android-libs target/test-classes/com/android/tools target/generated-sources/r
res=""; pkgs=""
for aar in target/aars/*.aar; do
  d=${aar%.aar}
  unzip -qo "$aar" classes.jar 'res/*' AndroidManifest.xml -d "$d" 2>/dev/null || true
  [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d target/android-libs -x 'META-INF/*.MF' >/dev/null 2>&1
  if [ -d "$d/res" ]; then
    # aapt1 wants @+id for an id used before its view, <item type="id"> for the newer <id> tag, and no
    # format on a framework attr that a library redeclares.
    find "$d/res" -name '*.xml' -exec sed -i -E 's/"@id\//"@+id\//g; s/<id name="([^"]*)"\/>/<item type="id" name="\1"\/>/g; s/<attr format="[a-z|]*" name="(android:[A-Za-z]*)"\/>/<attr name="\1"\/>/g' {} +
    res="$res -S $d/res"
  fi
  pkgs="$pkgs:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)"
done
aapt package -f -m --auto-add-overlay --extra-packages "nl.vallelix.quatra$pkgs" -M src/main/AndroidManifest.xml -S src/main/res $res \
  -I /usr/share/android-framework-res/framework-res.apk -J target/generated-sources/r -F target/resources.ap_
cat > target/test-classes/com/android/tools/test_config.properties <<END
android_resource_apk=$PWD/target/resources.ap_
android_custom_package=nl.vallelix.vallelix
END
