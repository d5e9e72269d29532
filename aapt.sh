# Run by the build with the AARs: unpacks them; Debian's aapt makes arc.boot, the app's apk and R.
set -e
t=target fw=/usr/share/android-framework-res/framework-res.apk res= pkgs=
mkdir -p $t/aar $t/arc2 $t/gen $t/assets $t/classes
for aar; do
  d=$t/aar/$(basename $aar .aar)
  unzip -qo $aar -d $d
  unzip -qo $d/classes.jar -d $t/classes -x 'META-INF/*'
  [ -d $d/res ] && res="$res -S $d/res"
  pkgs=$pkgs:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml)
done
aapt package -f -I $fw -M src/main/arc/AndroidManifest.xml -F $t/assets/arc.boot
sed s/versionCode=.1/versionCode=\"2/ src/main/arc/AndroidManifest.xml >$t/arc2/AndroidManifest.xml
aapt package -f -I $fw -M $t/arc2/AndroidManifest.xml -F $t/arc2.apk
aapt package -f -m --auto-add-overlay -I $fw -M src/main/AndroidManifest.xml -S src/main/res $res \
  --extra-packages ${pkgs#:} -J $t/gen -F $t/app.apk -A $t/assets
javac -nowarn -d $t/classes $(find $t/gen -name R.java)
