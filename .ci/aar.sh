#!/bin/sh
# Run by Maven in generate-sources: unpacks the AARs that maven-dependency-plugin copied to target/aar/<scope>,
# puts their classes on the class path (target/classes, or target/test-classes for test AARs),
# and makes R for the app and every AAR with Debian's aapt.
set -e
T=target; X=$T/aar-x
if [ -f $T/app.ap_ ] && [ -z "$(find pom.xml .ci/aar.sh src/main/AndroidManifest.xml src/main/res -newer $T/app.ap_)" ]; then exit 0; fi
rm -rf $X $T/r; mkdir -p $X $T/r $T/classes $T/test-classes
RES=""; PKGS=""
for a in $T/aar/compile/*.aar $T/aar/test/*.aar; do
  d=$X/$(basename $a .aar); out=$T/classes
  case $a in $T/aar/test/*) out=$T/test-classes;; esac
  unzip -qo $a -d $d
  for j in $d/classes.jar $d/libs/*.jar; do if [ -f $j ]; then unzip -qo $j -d $out; fi; done
  if [ -d $d/res ] && [ $out = $T/classes ]; then
    find $d/res -name '*.xml' -path '*values*' -exec sed -i -e 's/<id name=/<item type="id" name=/g' \
      -e 's#<attr name="android:lStar"/>#<attr name="android_lStar" format="float"/>#g' {} +
    RES="$RES -S $d/res"
    PKGS="$PKGS:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml | head -n 1)"
  fi
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res $RES \
  -I /usr/share/android-framework-res/framework-res.apk -F $T/app.ap_ -J $T/r --extra-packages "${PKGS#:}"
javac -nowarn -d $T/classes $(find $T/r -name '*.java')
