#!/usr/bin/env bash
# Android steps of the Maven build (run by the pom at generate-sources, from the project root):
# unpacks the AARs, compiles app and library resources with Debian's aapt into R classes and
# target/resources.ap_, compiles the Kotlin sources with the kotlinx.android.synthetic plugin,
# writes Robolectric's test config and the backend stand-in's certificate and hosts file.
# Arguments: the compile class path and the antrun plugin class path (kotlin-compiler-embeddable).
set -euo pipefail
compile_cp="$1"
plugin_cp="$2"
root=$(pwd)
t="$root/target"
framework=/usr/share/android-framework-res/framework-res.apk

# 1. AARs: classes into the class folders, res/ into a copy per library.
rm -rf "$t/libres" && mkdir -p "$t/libres" "$t/classes" "$t/test-classes" "$t/generated-sources/r"
res_args=()
packages=()
for aar in "$t"/aar/main/*.aar "$t"/aar/test/*.aar; do
  name=$(basename "$aar" .aar)
  lib="$t/libres/$name"
  mkdir -p "$lib"
  unzip -qo "$aar" -d "$lib"
  classes="$t/classes"
  case "$aar" in "$t"/aar/test/*) classes="$t/test-classes" ;; esac
  for jar in "$lib"/classes.jar "$lib"/libs/*.jar; do
    if [ -f "$jar" ]; then unzip -qo "$jar" -d "$classes"; fi
  done
  if [[ "$aar" == "$t"/aar/main/* && -d "$lib/res" && -n "$(ls -A "$lib/res")" ]]; then
    res_args+=(-S "$lib/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$lib/AndroidManifest.xml" | head -1)")
  fi
done

# 2. What Debian's aapt (Android 10) rejects in newer library resources, mended in the copies.
find "$t/libres" -path '*/res/values*' -name '*.xml' -print0 | xargs -0 -r perl -0pi -e '
  s/<id name=("[^"]*")\s*\/>/<item type="id" name=$1\/>/g;
  s/<id name=("[^"]*")\s*>\s*<\/id>/<item type="id" name=$1\/>/g;
  s/(<attr name="android:[^"]*")\s+format="[^"]*"/$1/g;
  s/<attr format="[^"]*" name="android:/<attr name="android:/g;
  s/<attr name="android:lStar"\s*\/>/<attr name="android_lStar" format="float"\/>/g;
  s/<dimen name=("[^"]*")>([^<]*%)<\/dimen>/<item type="dimen" name=$1>$2<\/item>/g;'
find "$t/libres" -path '*/res/layout*' -name '*.xml' -print0 | xargs -0 -r perl -pi -e 's/"\@id\//"\@+id\//g'
macros=$(find "$t/libres" -path '*/res/values*' -name '*.xml' -print0 | xargs -0 -r grep -l '<macro ' || true)
if [ -n "$macros" ]; then
  perl -0ne 'while (/<macro name="([^"]*)">([^<]*)<\/macro>/g) { print "$1\t$2\n" }' $macros > "$t/libres/macros.tsv"
  find "$t/libres" -path '*/res/*' -name '*.xml' -print0 | xargs -0 -r perl -pi -e '
    BEGIN { open(M, "<", "'"$t"'/libres/macros.tsv"); while (<M>) { chomp; my ($k, $v) = split /\t/; $m{$k} = $v } }
    s/<macro name="[^"]*">[^<]*<\/macro>//g; s/\@macro\/(\w+)/$m{$1}/g;'
fi

# 3. Resources: R for the app and every library package, and the compiled package Robolectric loads.
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay --max-res-version 30 \
  -M src/main/AndroidManifest.xml -I "$framework" -J "$t/generated-sources/r" \
  -F "$t/resources.ap_" -S src/main/res "${res_args[@]}" --extra-packages "$extra" > "$t/aapt.log" 2>&1 \
  || { grep -v 'warning' "$t/aapt.log" >&2; exit 1; }

# 4. Kotlin, with kotlinx.android.synthetic, before javac (which then sees the Kotlin classes).
kotlin_cp=""
IFS=: read -ra entries <<< "$compile_cp"
for entry in "${entries[@]}"; do
  case "$entry" in
    *.aar) ;;
    */android-all-*.jar)
      cp "$entry" "$t/android-all-kotlin.jar"
      zip -qd "$t/android-all-kotlin.jar" 'META-INF/*.kotlin_module' >/dev/null || true
      kotlin_cp="$kotlin_cp:$t/android-all-kotlin.jar" ;;
    *) kotlin_cp="$kotlin_cp:$entry" ;;
  esac
done
extensions=$(tr ':' '\n' <<< "$plugin_cp" | grep 'kotlin-android-extensions-' | head -1)
rm -rf "$t/kotlin-classes"
java -cp "$plugin_cp" org.jetbrains.kotlin.cli.jvm.K2JVMCompiler \
  -no-stdlib -no-reflect -jvm-target 1.8 -nowarn \
  -Xnullability-annotations=@android.annotation:warn \
  -Xplugin="$extensions" \
  -P plugin:org.jetbrains.kotlin.android:package=com.torvenia.trophy \
  -P "plugin:org.jetbrains.kotlin.android:variant=main;$root/src/main/res" \
  -classpath "${kotlin_cp#:}" -d "$t/kotlin-classes" \
  src/main/java stubs/android "$t/generated-sources/r"
cp -r "$t/kotlin-classes/." "$t/classes/"

# 5. Robolectric's view of the build, and the backend stand-in's TLS identity for the app's host names.
mkdir -p "$t/test-classes/com/android/tools" "$t/backend"
cat > "$t/test-classes/com/android/tools/test_config.properties" <<EOF
android_resource_apk=$t/resources.ap_
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_custom_package=com.torvenia.trophy
EOF
hosts="backend.example api.example app.example app-backend.example"
printf '127.0.0.1 %s\n' $hosts > "$t/backend/hosts"
if [ ! -f "$t/backend/trust.p12" ]; then
  keytool -genkeypair -alias backend -keyalg RSA -keysize 2048 -validity 3650 -dname CN=backend.example \
    -ext SAN=dns:backend.example,dns:api.example,dns:app.example,dns:app-backend.example,dns:localhost \
    -keystore "$t/backend/server.p12" -storetype PKCS12 -storepass trophy-backend -keypass trophy-backend
  keytool -exportcert -alias backend -keystore "$t/backend/server.p12" -storepass trophy-backend -file "$t/backend/server.crt"
  keytool -importcert -noprompt -alias backend -file "$t/backend/server.crt" \
    -keystore "$t/backend/trust.p12" -storetype PKCS12 -storepass trophy-backend
fi
