#!/usr/bin/env bash
# Starts BackendStub (the stand-in for the app's backend and WeChat's OAuth server, see
# BackendStub.java) in the foreground with Java's single-file launch.
# usage: stubs/server/run.sh <workdir> [address]   (address defaults to 127.0.0.1)
# It prints "BackendStub ready" and writes <workdir>/ready once it listens on <address>:443.
set -euo pipefail
here="$(cd "$(dirname "$0")" && pwd)"
gson="${GSON_JAR:-$HOME/.m2/repository/com/google/code/gson/gson/2.10.1/gson-2.10.1.jar}"
exec java -Dstub.address="${2:-127.0.0.1}" -Dfile.encoding=UTF-8 -cp "$gson" "$here/BackendStub.java" "$1"
