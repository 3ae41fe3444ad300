#!/usr/bin/env bash
# Start command: builds the app, starts the stand-in server, runs the app in Robolectric
# (launch screen, game screen, login page), prints each screen and writes its PNG to
# target/screens, then stops the stand-in server.
set -euo pipefail
cd "$(dirname "$0")"
PORT="${STANDIN_PORT:-8099}"
mvn -B -q -DskipTests test-compile
java -cp target/classes standin.StandInServer "$PORT" &
SERVER=$!
trap 'kill $SERVER 2>/dev/null' EXIT
sleep 1
mvn -B surefire:test -Dtest=AppLauncher \
    -Darc.server.url="http://127.0.0.1:$PORT" -Dpay.server.url="http://127.0.0.1:$PORT"
