#!/bin/sh
# Builds the program, starts the stand-ins from stubs/ and then the program (from the project
# root, where the program finds its images). Optional argument: the simulator's data file.
cd "$(dirname "$0")/.." || exit 1
mvn -q -DskipTests package || exit 1
java -cp target/sts-analyse.jar sim.DataServer 8089 stubs &
DATA=$!
java -cp target/sts-analyse.jar sim.Simulator "${1:-stubs/sim-data.txt}" &
SIM=$!
sleep 1
java -Dhttp.proxyHost=localhost -Dhttp.proxyPort=8089 -jar target/sts-analyse.jar
kill $DATA $SIM 2>/dev/null
