#!/usr/bin/env bash
# Links the app's resources with every AAR's res/ against Debian's framework-res.apk:
# writes R.java (app and library packages) to $out/gen and the linked resources to $out/res.apk.
set -eu
top=$1; libs=$2; out=$3
rm -rf "$out/flat" "$out/gen"; mkdir -p "$out/flat" "$out/gen"
args=(); pkgs=()
for d in "$libs"/*/; do
  name=$(basename "$d")
  [ -f "$d/AndroidManifest.xml" ] || continue
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  [ -n "$pkg" ] && pkgs+=("$pkg")
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    # framework-res here is API 29: drop the few newer framework attributes that libraries' values name
    mkdir -p "$out/libres/$name"; rm -rf "$out/libres/$name/res"; cp -r "$d/res" "$out/libres/$name/res"
    # (android:lStar, API 31: its styleable entry keeps its R field name through a local attr of that name)
    grep -rl 'android:lStar' "$out/libres/$name/res" | xargs -r sed -i -E \
      's|<attr name="android:lStar"/>|<attr name="android_lStar" format="float"/>|; /<item name="android:lStar"/d; s/ android:lStar="[^"]*"//g'
    aapt2 compile --dir "$out/libres/$name/res" -o "$out/flat/$name.zip"
    args+=(-R "$out/flat/$name.zip")
  fi
done
aapt2 compile --dir "$top/src/main/res" -o "$out/flat/app.zip"
extra=$(printf '%s\n' "${pkgs[@]}" $(cat "$top/build/r-packages.txt") | sort -u | paste -sd: -)
aapt2 link -I /usr/share/android-framework-res/framework-res.apk --manifest "$top/src/main/AndroidManifest.xml" \
  "${args[@]}" -R "$out/flat/app.zip" --auto-add-overlay --no-version-vectors \
  $( [ -d "$top/src/main/assets" ] && echo -A "$top/src/main/assets" ) \
  --java "$out/gen" --extra-packages "$extra" -o "$out/res.apk"
