#!/bin/sh
# Stand-in for the app's music host (the real one can't be had here): serves the silent
# placeholder tracks in stubs/music on loopback, at the URLs skabo_link.json names
# (http://127.0.0.1:8765/<file>.mp3). Regenerate the tracks with make-media.sh.
exec python3 -m http.server 8765 --bind 127.0.0.1 --directory "$(dirname "$0")/music"
