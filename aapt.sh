# Unpacks the AARs, puts their classes on the class path and links their resources with the app's own by Debian's aapt.
set -e
cd "$(dirname "$0")"
T=$PWD/target
rm -rf $T/generated-sources/r; mkdir -p $T/generated-sources/r $T/test-classes/com/android/tools $T/classes $T/aars
RES=""; PKGS="ids"
for f in $T/aar-files/*.aar; do
  d=$T/aars/$(basename $f .aar); mkdir -p $d; (cd $d && jar xf $f)
  [ -f $d/classes.jar ] && (cd $T/classes && jar xf $d/classes.jar)
  # old aapt knows no <id> tag of newer AARs: write it as an id item
  [ -d $d/res/values ] && sed -i 's/<id name="\([^"]*\)"\s*\/>/<item type="id" name="\1"\/>/g' $d/res/values/*.xml
  if [ -d $d/res ]; then RES="$RES -S $d/res"; PKGS="$PKGS:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml | head -1)"; fi
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res $RES -I /usr/share/android-framework-res/framework-res.apk -J $T/generated-sources/r -F $T/resources.ap_ --extra-packages "$PKGS" --no-version-vectors
printf 'android_resource_apk=%s\nandroid_merged_manifest=%s\nandroid_custom_package=com.pridevio.Scholars\n' $T/resources.ap_ $PWD/src/main/AndroidManifest.xml > $T/test-classes/com/android/tools/test_config.properties
