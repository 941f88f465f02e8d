#!/usr/bin/env bash
# Builds the app and runs its tests: installs the Debian packages the build and the local stream
# server need, starts the stream server (stubs/icecast/), then runs Maven.
set -euo pipefail
cd "$(dirname "$0")"
source stubs/packages.sh
bash stubs/icecast/start.sh
mvn -B test "$@"
