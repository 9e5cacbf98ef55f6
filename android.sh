#!/bin/bash
# Gradle's Android plugin, in short: AAR classes on the class path; aapt links all resources and
# assets into the apk that Robolectric reads, and writes the libraries' R classes.
set -e
cd target
cap=../node_modules/@capacitor/android/capacitor/src/main
res="-S ../src/main/res -S $cap/res"
for a in dependency/*.aar; do
    d=${a%.aar}
    unzip -qo $a -d $d
    unzip -qo $d/classes.jar -d classes
    [ -d $d/res ] && res="$res -S $d/res"
    pkgs=$pkgs:$(grep -o 'package="[^"]*' $d/AndroidManifest.xml | cut -d'"' -f2)
done
sed -i 's/<id name=/<item type="id" name=/' dependency/*/res/values/values.xml
mkdir -p r assets classes/com/android/tools
cp -r ../src/main/assets/. $cap/assets/. assets
aapt package -f --auto-add-overlay -M ../src/main/AndroidManifest.xml -I dependency/android-all-*.jar $res -A assets \
    -F app.apk -m -J r --custom-package com.getcapacitor.android --extra-packages ${pkgs#:}
echo "android_merged_manifest=$PWD/../src/main/AndroidManifest.xml
android_resource_apk=$PWD/app.apk" > classes/com/android/tools/test_config.properties
