#!/usr/bin/env bash
# Start command: builds the app, starts the stand-in server, runs the app in Robolectric and one
# flow in it (default "start": launch screen, game screen, login page), prints each screen and
# writes its PNG to target/screens, then stops the stand-in server.
# Usage: bash run.sh [start|copy|obb|guest|email ADDRESS PASSWORD|saved|home|pay [SKU [ORDER]]|logout]
set -euo pipefail
cd "$(dirname "$0")"
PORT="${STANDIN_PORT:-8099}"
mvn -B -q -DskipTests test-compile
java -cp target/classes standin.StandInServer "$PORT" &
SERVER=$!
trap 'kill $SERVER 2>/dev/null' EXIT
sleep 1
FLOW="${1:-start}"
shift || true
mvn -B surefire:test -Dtest=AppLauncher -Dflow="$FLOW" -Dflow.args="$*" \
    -Darc.server.url="http://127.0.0.1:$PORT" -Dpay.server.url="http://127.0.0.1:$PORT"
