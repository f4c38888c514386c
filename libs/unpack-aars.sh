#!/bin/bash
# Unzips each copied AAR: its classes.jar into target/classes, its res/ and manifest into target/aar/<name>/,
# and lists the library packages that have resources (target/aar/packages) for aapt's --extra-packages.
set -e
target=$1
rm -rf "$target/aar"; mkdir -p "$target/aar" "$target/classes"
for aar in "$target"/aars/*.aar; do
  name=$(basename "$aar" .aar)
  dir="$target/aar/$name"
  mkdir -p "$dir"
  unzip -q -o "$aar" -d "$dir"
  [ -f "$dir/classes.jar" ] && unzip -q -o "$dir/classes.jar" -x 'META-INF/*' -d "$target/classes"
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    # old aapt knows no <id name=".."/> tag (aapt2's): write it as <item type="id">
    find "$dir/res" -name '*.xml' -exec sed -i 's|<id name="\([^"]*\)"\s*/>|<item type="id" name="\1"/>|g' {} +
    sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1 >> "$target/aar/packages"
    echo "$dir/res" >> "$target/aar/resdirs"
  fi
done
