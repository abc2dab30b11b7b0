#!/usr/bin/env bash
# Starts stubs/server.py (unless something listens on its port already), then the app under
# Robolectric from its manifest's launcher activity, pointed at the stub by the JVM's proxy and
# trust-store settings, and prints what its first screen shows.
set -euo pipefail
cd "$(dirname "$0")/.."
port=${STUB_PORT:-8899}
up() { (exec 3<>/dev/tcp/127.0.0.1/$port) 2>/dev/null; }
if ! up; then
  mkdir -p stubs/.run
  python3 stubs/server.py "$port" > stubs/.run/server.log 2>&1 &
  for _ in $(seq 100); do up && break; sleep 0.2; done
fi
net="-Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=$port -Dhttps.proxyHost=127.0.0.1 -Dhttps.proxyPort=$port"
net="$net -Djavax.net.ssl.trustStore=$PWD/stubs/.run/trust.p12 -Djavax.net.ssl.trustStorePassword=changeit"
mvn -B test -Dtest=Launch -Dsurefire.failIfNoSpecifiedTests=false "-Dapp.net=$net"
