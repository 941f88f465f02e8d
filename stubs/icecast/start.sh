#!/usr/bin/env bash
# Starts the local stream server for runs and tests, unless it already runs: Debian's icecast2 on
# localhost:8000, fed by ezstream with a short MP3 made here by sox and lame and tagged
# "Los Ticos - Pura Vida". The MP3 is also served as the file /track.mp3.
set -euo pipefail
here=$(cd "$(dirname "$0")" && pwd)
dir=${ICECAST_DIR:-/tmp/costarica-icecast}

mounted() { [ "$(curl -s -m 2 -o /dev/null -w '%{http_code}' http://localhost:8000/radio.mp3 || true)" = 200 ]; }
mounted && exit 0

mkdir -p "$dir/web" "$dir/log"
if [ ! -s "$dir/web/track.mp3" ]; then
    sox -q -n -r 44100 -c 2 "$dir/tone.wav" synth 20 sine 440 vol 0.3
    lame --quiet -b 128 --ta "Los Ticos" --tt "Pura Vida" "$dir/tone.wav" "$dir/web/track.mp3"
fi
sed "s|@DIR@|$dir|g" "$here/icecast.xml" > "$dir/icecast.xml"
sed "s|@DIR@|$dir|g" "$here/ezstream.xml" > "$dir/ezstream.xml"
chmod 600 "$dir/ezstream.xml"
chown -R icecast2:icecast "$dir/log" "$dir/web"
chmod 755 "$dir"

if ! curl -s -m 2 -o /dev/null http://localhost:8000/; then
    icecast2 -b -c "$dir/icecast.xml" >"$dir/log/icecast.out" 2>&1
    for _ in $(seq 50); do curl -s -m 2 -o /dev/null http://localhost:8000/ && break; sleep 0.2; done
fi
nohup ezstream -c "$dir/ezstream.xml" >"$dir/log/ezstream.log" 2>&1 &
for _ in $(seq 50); do mounted && exit 0; sleep 0.2; done
echo "the local stream server did not start: see $dir/log" >&2
exit 1
