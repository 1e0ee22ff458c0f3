#!/bin/bash
# The start command (README): brings the program up under Robolectric. Given a calls file, or "-" to read
# the calls from standard input, it then plays them through the React host as JS would. Further arguments
# (-Dshot=DIR, -Dwait=SECONDS) go to Maven.
set -euo pipefail
cd "$(dirname "$0")"
export JAVA_HOME=${JAVA_HOME:-/usr/lib/jvm/temurin-25-jdk-amd64}
calls=${1:-}
if [[ $calls == - ]]; then
  calls=$(mktemp)
  cat > "$calls"
fi
exec mvn -q test -Dtest=Start ${calls:+-Dcalls=$(realpath "$calls")} "${@:2}"
