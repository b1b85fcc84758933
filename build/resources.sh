#!/usr/bin/env bash
# Links the app's resources with the libraries' (Debian's aapt2) and puts the AAR classes on the
# class path: target/resources.ap_, R sources in target/generated-sources/r, classes in target/classes.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
mkdir -p $T/aar $T/flat $T/classes $T/generated-sources/r

# Unpack each AAR once: its classes onto the class path, its res/ ready to compile.
packages=()
for aar in $T/aars/*.aar; do
  name=$(basename "$aar" .aar)
  dir=$T/aar/$name
  if [ ! -f "$dir/.done" ]; then
    rm -rf "$dir" && mkdir -p "$dir"
    unzip -q -o "$aar" -d "$dir"
    mkdir -p "$dir/classes"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
      if [ -f "$jar" ]; then unzip -q -o "$jar" -d "$dir/classes"; fi
    done
    rm -rf "$dir/classes/META-INF"
    # Resource folders for API 31 and later: aapt2 here links against API 29.
    rm -rf "$dir"/res/*-v3[1-9]*
    # aapt2 here doesn't know the macro type: put each macro's value where it is referenced.
    [ -d "$dir/res" ] && python3 - "$dir/res" <<'EOF'
import pathlib, re, sys
files = list(pathlib.Path(sys.argv[1]).rglob("*.xml"))
macro = re.compile(r'\s*<macro name="([^"]+)">([^<]*)</macro>')
values = {}
for f in files:
    text = f.read_text(encoding="utf-8")
    if "<macro " in text:
        values.update(macro.findall(text))
        f.write_text(macro.sub("", text), encoding="utf-8")
if values:
    for f in files:
        text = f.read_text(encoding="utf-8")
        if "@macro/" in text:
            f.write_text(re.sub(r'@macro/([\w.]+)', lambda m: values[m.group(1)], text), encoding="utf-8")
EOF
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
      aapt2 compile --dir "$dir/res" -o "$T/flat/$name.zip"
    fi
    touch "$dir/.done"
  fi
  cp -r "$dir/classes/." $T/classes/
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
  if [ -f "$T/flat/$name.zip" ] && grep -rqlF "${pkg//.//}/R\$" "$dir/classes" 2>/dev/null; then
    packages+=("$pkg")
  fi
done

# android:attr/lStar (API 31), named by core's ColorStateListItem: a one-attribute framework apk.
if [ ! -f $T/lstar/lstar.apk ]; then
  mkdir -p $T/lstar/res/values
  echo '<manifest xmlns:android="http://schemas.android.com/apk/res/android" package="android"/>' > $T/lstar/AndroidManifest.xml
  cat > $T/lstar/res/values/lstar.xml <<'EOF'
<resources>
  <attr name="lStar" format="float"/>
  <public type="attr" name="lStar" id="0x01010647"/>
</resources>
EOF
  aapt2 compile $T/lstar/res/values/lstar.xml -o $T/lstar
  aapt2 link -o $T/lstar/lstar.apk --manifest $T/lstar/AndroidManifest.xml $T/lstar/values_lstar.arsc.flat
fi

rm -f $T/flat/app.zip
aapt2 compile --dir src/main/res -o $T/flat/app.zip
libs=()
for zip in $T/flat/*.zip; do
  [ "$zip" != $T/flat/app.zip ] && libs+=(-R "$zip")
done
extra=$(IFS=:; echo "${packages[*]}")
rm -rf $T/generated-sources/r && mkdir -p $T/generated-sources/r
aapt2 link -o $T/resources.ap_ -I $FRAMEWORK -I $T/lstar/lstar.apk --manifest src/main/AndroidManifest.xml \
  "${libs[@]}" -R $T/flat/app.zip --auto-add-overlay --no-version-vectors \
  --java $T/generated-sources/r --extra-packages "$extra"
