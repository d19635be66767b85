#!/usr/bin/env bash
# Start command: builds the app, starts the stub backend and runs the app from its launcher in
# Robolectric (the Android host here); type commands at its prompt (see src/test/java/com/mitevan/AppStart.java).
set -euo pipefail
cd "$(dirname "$0")/.."
mvn -B -q test-compile dependency:build-classpath -Dmdep.outputFile=target/test.classpath -Dmdep.includeScope=test
java stubs/StubServer.java 8480 &   # its log (with the login PIN) shows here
trap 'kill $!' EXIT
java -cp "target/test-classes:target/classes:$(cat target/test.classpath)" -Drobolectric.usePreinstrumentedJars=false \
  org.junit.runner.JUnitCore com.mitevan.AppStart
