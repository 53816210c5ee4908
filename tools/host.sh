#!/usr/bin/env bash
# Starts the app in its host (Robolectric): tools/host.sh FOLDER, commands on standard input.
set -euo pipefail
cd "$(dirname "$0")/.."
media=""
[ $# -gt 0 ] && media=$(realpath "$1")
mvn -B -q test-compile dependency:build-classpath -Dmdep.includeScope=test \
    -Dmdep.outputFile=target/test-classpath.txt </dev/null >&2
exec java --add-opens java.base/java.io=ALL-UNNAMED --add-opens java.base/java.lang=ALL-UNNAMED \
    -Drobolectric.usePreinstrumentedJars=false \
    -cp "target/test-classes:target/classes:$(cat target/test-classpath.txt)" \
    com.alremex.tvphoto.host.Host "$media"
