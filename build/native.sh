#!/usr/bin/env bash
# Builds the JNI stand-in of the audio library (stubs/native) against Debian's FFmpeg libraries.
set -euo pipefail
cd "$(dirname "$0")/.."
T=${1:-$PWD/target}
JH=$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")
mkdir -p "$T/native"
if [ ! -f "$T/native/libaudio_lib.so" ] || [ stubs/native/audio_lib.c -nt "$T/native/libaudio_lib.so" ]; then
  gcc -shared -fPIC -O2 -I"$JH/include" -I"$JH/include/linux" stubs/native/audio_lib.c \
    -o "$T/native/libaudio_lib.so" $(pkg-config --cflags --libs libavformat libavcodec libswresample libavutil)
fi
