#!/usr/bin/env bash
# Run by Maven (exec-maven-plugin, phase generate-sources) before aapt-link.sh.
# kotlin-maven-plugin has no excludes, so both compilers read a copy of src/main/java (and of the
# stand-ins in stubs/android/java) without the files named in build-excluded.txt: the first
# commit's files that are not in the build yet (a line ending in / names a whole folder).
# usage: select-sources.sh <project basedir> <project build dir>
set -euo pipefail
base=$1
out=$2/src-main
rm -rf "$out" && mkdir -p "$out"
cp -r "$base/src/main/java/." "$out/"
[ -d "$base/stubs/android/java" ] && cp -r "$base/stubs/android/java/." "$out/"
grep -vE '^\s*(#|$)' "$base/build-excluded.txt" | while read -r path; do rm -rf "${out:?}/$path"; done
echo "select-sources.sh: $(find "$out" -name '*.java' -o -name '*.kt' | wc -l) source files in the build"

# BuildConfig, as the Android build would write it (build type, flavour and the debug backend)
if [ $# -ge 5 ]; then
  mkdir -p "$out/co/uk/zaltevel/android"
  cat > "$out/co/uk/zaltevel/android/BuildConfig.java" <<JAVA
package co.uk.zaltevel.android;

public final class BuildConfig {
  public static final String APPLICATION_ID = "co.uk.zaltevel.android";
  public static final String BUILD_TYPE = "$3";
  public static final String FLAVOR = "$4";
  public static final boolean DEBUG = "debug".equals(BUILD_TYPE);
  /** Where the debug environment finds the backend (the stand-in in stubs/ on this machine). */
  public static final String BACKEND_URL = "$5";
}
JAVA
fi
