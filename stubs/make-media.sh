#!/bin/sh
# Regenerates the placeholder media with ffmpeg: silent tracks for the music host stand-in
# (stubs/music), the splash video (res/raw/splash_anim.mp4) and the solid-colour album covers.
set -e
cd "$(dirname "$0")"
RES=../src/main/res
for f in open_window second_coffee bus_stop_song low_tide lanterns last_ferry; do
  ffmpeg -y -loglevel error -f lavfi -i anullsrc=r=16000:cl=mono -t 3 -c:a libmp3lame -b:a 16k -map_metadata -1 "music/$f.mp3"
done
ffmpeg -y -loglevel error -f lavfi -i color=c=0x1E3A5F:s=160x288:r=15:d=1 -c:v libx264 -profile:v baseline \
  -pix_fmt yuv420p -an -movflags +faststart "$RES/raw/splash_anim.mp4"
ffmpeg -y -loglevel error -f lavfi -i color=c=0xE07A1F:s=64x64 -frames:v 1 -pix_fmt rgb24 "$RES/drawable/cover_morning_lights.png"
ffmpeg -y -loglevel error -f lavfi -i color=c=0x2A6FB0:s=64x64 -frames:v 1 -pix_fmt rgb24 "$RES/drawable/cover_quiet_harbour.png"
