#!/usr/bin/env bash
# Start the program: the stand-in backend on this machine and the launcher activity under Robolectric,
# printing each screen it reaches (co.uk.zaltevel.android.LaunchApp).
set -euo pipefail
cd "$(dirname "$0")"
mvn -q -B -ntp test-compile
mvn -q -B -ntp exec:exec -Dexec.executable=java -Dexec.classpathScope=test \
  -Dexec.args="-Drobolectric.usePreinstrumentedJars=false -Djava.library.path=target/native -cp %classpath co.uk.zaltevel.android.LaunchApp"
