#!/usr/bin/env bash
# Start command: builds the app, starts the stub backend and runs the app from its launcher in
# Robolectric (the Android host here); type commands at its prompt (see src/test/java/com/mitevan/AppStart.java).
set -euo pipefail
cd "$(dirname "$0")/.."
mvn -B -q test-compile dependency:build-classpath -Dmdep.outputFile=target/test.classpath -Dmdep.includeScope=test
port=${STUB_PORT:-8480}   # another port keeps two checkouts apart
java stubs/StubServer.java $port &   # its log (with the login PIN) shows here
trap 'kill $!' EXIT
java -cp "target/test-classes:target/classes:$(cat target/test.classpath)" -Drobolectric.usePreinstrumentedJars=false --add-opens=java.base/java.io=ALL-UNNAMED \
  -Dmitevan.api.server=http://127.0.0.1:$port/ -Dmitevan.file.server=127.0.0.1:$port \
  org.junit.runner.JUnitCore com.mitevan.AppStart
