#!/usr/bin/env bash
# Starts the host runner on one request: ./run.sh request.xml com.torravio.ibanking.query.TermQuery[=parameter] ...
set -e
ROOT="$(cd "$(dirname "$0")" && pwd)"
[ -f "$ROOT/002_ibanking/target/classes/com/torravio/ibanking/query/ClientDataFinder.class" ] || mvn -q -B -f "$ROOT/pom.xml" -DskipTests package
CP="$ROOT/stubs/target/classes:$ROOT/001_ibanking/target/classes:$ROOT/002_ibanking/target/classes:$(cat "$ROOT/stubs/target/classpath.txt")"
exec java -Dh2.bindAddress=localhost -cp "$CP" com.torravio.processor.TransactionRunner "$@"
