#!/usr/bin/env bash
# The start: builds the app and boots it under Robolectric at its LAUNCHER activity, as a phone
# would; then the phone's screen, touch, keys and devices are commands on standard input
# (README lists them). Usage: bash scripts/start.sh
set -euo pipefail
cd "$(dirname "$0")/.."
mvn -q test-compile dependency:build-classpath -Dmdep.includeScope=test \
  -Dmdep.outputFile=target/test-classpath.txt < /dev/null >&2
repo=$(mvn -B -q help:evaluate -Dexpression=settings.localRepository -DforceStdout -Dstyle.color=never < /dev/null 2>/dev/null | sed "s/\x1b\[[0-9;]*m//g" || echo "$HOME/.m2/repository")
flags=(--add-opens java.base/java.io=ALL-UNNAMED -Drobolectric.usePreinstrumentedJars=false -Drobolectric.offline=true
       -Drobolectric.dependency.dir="$repo/org/robolectric/android-all/15-robolectric-14663667-2")
case "$(uname -m)" in
  x86_64|amd64) flags+=(-Drobolectric.graphicsMode=NATIVE) ;;  # pictures of the screen: x86 only
esac
exec java "${flags[@]}" -cp "target/test-classes:target/classes:$(cat target/test-classpath.txt)" \
  com.velmenia.mobile.host.AppHost
