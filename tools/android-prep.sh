#!/usr/bin/env bash
# Run by Maven (exec-maven-plugin, generate-sources) after dependency:copy-dependencies has put
# every AAR of the closure in target/aar/{main,test}/*.aar.  It
#  1. unzips each AAR and its classes.jar onto the class path (target/classes or target/test-classes),
#  2. compiles src/main/res + all library res with aapt into target/android/resources.ap_ and
#     generates R.java for the app and every library package (same ids), compiled into target/classes,
#  3. writes com/android/tools/test_config.properties so Robolectric finds manifest + resources.
set -euo pipefail
T=$PWD/target; A=$T/android; FW=/usr/share/android-framework-res/framework-res.apk
command -v aapt >/dev/null && [ -f $FW ] || { echo "need: apt-get install aapt android-framework-res" >&2; exit 1; }
rm -rf $A; mkdir -p $A/gen $A/assets $T/classes $T/test-classes/com/android/tools
resdirs=(-S src/main/res); pkgs=()
for scope in main test; do
  out=$T/classes; [ $scope = test ] && out=$T/test-classes
  for aar in $T/aar/$scope/*.aar; do
    d=$A/libs/$(basename $aar .aar); mkdir -p $d
    unzip -qo $aar -d $d
    for j in $d/classes.jar $d/libs/*.jar; do [ -f $j ] && unzip -qo $j -d $out; done
    [ -d $d/assets ] && cp -r $d/assets/. $A/assets/
    if [ -d $d/res ] && [ -n "$(ls -A $d/res)" ]; then
      # aapt 1 / framework-res are Android 10 (API 29): drop resources for API 30+ and the
      # android:lStar (API 31) attribute, and rewrite aapt2's <id name=".."/> shorthand
      find $d/res -maxdepth 1 -regextype egrep -regex '.*-v(3[0-9]|[4-9][0-9])' -exec rm -r {} +
      find $d/res -name '*.xml' -exec sed -i -E -e 's#<id name="([^"]+)"\s*/>#<item type="id" name="\1"/>#g' \
        -e '/<attr name="android:lStar"/d' -e 's#android:lStar="[^"]*"##g' {} +
      resdirs+=(-S $d/res)
    fi
    p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml | head -1); [ -n "$p" ] && pkgs+=($p)
  done
done
extra=$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd:)
# Minimal manifest merge: library <application> children (Firebase ComponentDiscoveryService
# registrars, providers, ui-test-manifest's ComponentActivity, ...) are added to the app manifest.
python3 - $A/AndroidManifest.xml src/main/AndroidManifest.xml $A/libs/*/AndroidManifest.xml <<'PY'
import sys, xml.etree.ElementTree as ET
NS = 'http://schemas.android.com/apk/res/android'; TOOLS = 'http://schemas.android.com/tools'
ET.register_namespace('android', NS); ET.register_namespace('tools', TOOLS)
app = ET.parse(sys.argv[2]); root = app.getroot(); pkg = root.get('package'); appl = root.find('application')
key = lambda e: (e.tag, e.get(f'{{{NS}}}name'))
for m in sys.argv[3:]:
    lib = ET.fromstring(open(m).read().replace('${applicationId}', pkg)).find('application')
    for e in (lib if lib is not None else []):
        if e.get(f'{{{TOOLS}}}node') == 'remove': continue
        for x in e.iter():
            for a in [a for a in x.attrib if a.startswith(f'{{{TOOLS}}}')]: del x.attrib[a]
        mine = next((x for x in appl if key(x) == key(e)), None)
        if mine is None: appl.append(e)
        else: mine.extend(c for c in e if key(c) not in {key(y) for y in mine})
app.write(sys.argv[1], encoding='utf-8', xml_declaration=True)
PY
aapt package -f --auto-add-overlay -M $A/AndroidManifest.xml "${resdirs[@]}" -I $FW \
  -F $A/resources.ap_ -m -J $A/gen --extra-packages "$extra"
rm -f $A/gen/flight/mode/R.java   # the ids of src/main/java/flight/mode/R.java stay (pinned by res/values/public.xml)
javac -nowarn -d $T/classes $(find $A/gen -name R.java) src/main/java/flight/mode/R.java
cat > $T/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$A/AndroidManifest.xml
android_resource_apk=$A/resources.ap_
android_merged_assets=$A/assets
android_custom_package=flight.mode
PROPS
