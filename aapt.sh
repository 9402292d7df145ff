#!/usr/bin/env bash
# Makes R.java and target/resources.ap_ with Debian's aapt. The AARs that Maven copied to target/aar
# give their classes.jar to target/classes (on the compile and test class paths) and their res/ to
# aapt as overlays; aapt writes an R class for the app and for every library package with resources.
set -euo pipefail
shopt -s nullglob
T=target; GEN=$T/generated-sources/r; FW=${FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
mkdir -p "$T/classes" "$GEN"
res=(); pk=()
for aar in "$T"/aar/*.aar; do
	d=${aar%.aar}; rm -rf "$d"; mkdir -p "$d"
	unzip -qo "$aar" 'classes.jar' 'res/*' 'AndroidManifest.xml' 'R.txt' -d "$d" 2>/dev/null || true
	[ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d "$T/classes"
	[ -d "$d/res" ] && res+=(-S "$d/res")
	[ -s "$d/R.txt" ] && pk+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
done
extra=$(printf '%s\n' "${pk[@]}" | sort -u | paste -sd: -)
aapt package -f -m --auto-add-overlay ${extra:+--extra-packages "$extra"} \
	-J "$GEN" -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" -A src/main/assets \
	-I "$FW" -F "$T/resources.ap_"
find "$GEN" -name Manifest.java -delete
