#!/usr/bin/env bash
# Builds the app and starts a station screen in Robolectric, as the launcher starts it, against the
# local stream server: prints what the screen shows and writes a PNG picture of it.
# Usage: ./start.sh [StationClass] [picture.png]  (default: the first station in the manifest)
set -euo pipefail
cd "$(dirname "$0")"
source stubs/packages.sh
bash stubs/icecast/start.sh
station=${1:-$(grep -o 'activity android:name="\.[^"]*"' src/main/AndroidManifest.xml | head -1 | sed 's/.*"\.\(.*\)"/\1/')}
mvn -B -q test -Dtest=StationLauncher -Dsurefire.failIfNoSpecifiedTests=false \
    -Dstation="$station" -Dpicture="$(realpath -m "${2:-station.png}")"
