# Installs the Debian packages that the build and the local stream server need, where missing:
# aapt and the framework resources it links against, Icecast and ezstream, sox and lame.
packages="aapt android-framework-res icecast2 ezstream sox libsox-fmt-mp3 lame"
missing=""
for p in $packages; do dpkg -s "$p" >/dev/null 2>&1 || missing="$missing $p"; done
if [ -n "$missing" ]; then
    apt-get update -qq
    DEBIAN_FRONTEND=noninteractive apt-get install -y -qq $missing >/dev/null
fi
