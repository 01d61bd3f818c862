#!/usr/bin/env bash
# Starts the backend stand-in on a loopback port, then the host stand-in showing the plug-in,
# whose JVM reaches the stand-in's hosts (*.pelvolin.test) through the proxy properties.
set -euo pipefail
cd "$(dirname "$0")"
PORT="${STANDIN_PORT:-8089}"
mvn -q -B -DskipTests package dependency:build-classpath -Dmdep.outputFile=target/classpath.txt
CP="target/classes:$(cat target/classpath.txt)"
java -cp "$CP" standin.server.BackendServer "$PORT" &
SERVER=$!
trap 'kill $SERVER' EXIT
java -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort="$PORT" \
  -Dpelvolin.templatesUrl=http://samples.pelvolin.test/templates.json \
  -cp "$CP" com.jetbrains.gateway.host.HostMain
