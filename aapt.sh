# Resource step (run by Maven in generate-sources): unpacks the AARs, puts their classes on the class
# path, links src/main/res with their resources through Debian's aapt, and writes Robolectric's config.
set -e
T=target
for a in $T/aar/*.aar; do n=${a%.aar}; rm -rf $n; mkdir -p $n; unzip -qo $a -d $n; [ -f $n/classes.jar ] && unzip -qo $n/classes.jar -d $T/classes -x "META-INF/*"; done
rm -rf $T/generated-sources/r; mkdir -p $T/generated-sources/r
for d in $T/aar/*/res; do
  [ -d $d ] || continue
  grep -rl "<id name=" $d | xargs -r sed -i 's/<id name="\([^"]*\)"\s*\/>/<item type="id" name="\1"\/>/g'
  find $d -name '*.xml' | xargs -r sed -i 's/<attr format="[^"]*" name="android:/<attr name="android:/g'
  find $d -path '*layout*' -name '*.xml' | xargs -r sed -i 's/"@id\//"@+id\//g'
done
RES=""; for d in $T/aar/*/res; do [ -n "$(ls $d 2>/dev/null)" ] && RES="$RES -S $d"; done
PK=$(for d in $T/aar/*; do [ -s $d/R.txt ] && grep -o 'package="[^"]*"' $d/AndroidManifest.xml | cut -d'"' -f2; done | sort -u | paste -sd:)
ASSETS=""; [ -d src/main/assets ] && ASSETS="-A src/main/assets"
# aapt1 aborts ("First type is not attr!") when type 0x01 holds anything but attr, and R.java puts attr
# at 0x03; so every type gets a pinned id, the library-only ones here (ids R.java leaves free), and
# 0x01 stays empty
mkdir -p $T/pin/values; cat > $T/pin/values/pin_types.xml <<'EOF'
<resources>
    <public type="anim" name="abc_fade_in" id="0x7f020000" />
    <public type="bool" name="abc_action_bar_embed_tabs" id="0x7f040000" />
    <public type="integer" name="abc_config_activityDefaultDur" id="0x7f090000" />
    <public type="interpolator" name="btn_checkbox_checked_mtrl_animation_interpolator_0" id="0x7f0a0000" />
    <public type="animator" name="fragment_close_enter" id="0x7f0c0000" />
    <public type="plurals" name="mtrl_badge_content_description" id="0x7f0f0000" />
</resources>
EOF
RES="$RES -S $T/pin"
aapt package -f -m -M src/main/AndroidManifest.xml -S src/main/res $RES $ASSETS --auto-add-overlay \
  -I /usr/share/android-framework-res/framework-res.apk -J $T/generated-sources/r -F $T/resources.ap_ --extra-packages $PK
# the committed src/main/java/com/telnotia/android/R.java is the app's R
rm -f $T/generated-sources/r/com/telnotia/android/R.java
mkdir -p $T/test-classes/com/android/tools
printf 'android_resource_apk=%s\nandroid_merged_manifest=%s\nandroid_merged_assets=%s\n' "$PWD/$T/resources.ap_" \
  "$PWD/src/main/AndroidManifest.xml" "$PWD/src/main/assets" > $T/test-classes/com/android/tools/test_config.properties
