#!/usr/bin/env bash
# Run by build/resources.sh. Writes TARGET/stub-hosts, the hosts file of the test JVM (-Djdk.net.hosts.file):
# stubs/server/hosts and every other host named in a URL of the code, its assets or the stand-in's data, all
# pointed at this machine where the backend stand-in (stubs/server) runs; and TARGET/stub-keystore.p12, the
# stand-in's self-signed HTTPS key for all of those hosts, which the test JVM trusts.
set -euo pipefail
target=$1
hosts=$(cd "$target" && pwd)/stub-hosts
{ grep -v '^#' stubs/server/hosts | awk 'NF {print $2}'
  grep -rhoE "https?://[A-Za-z0-9.-]+\.[A-Za-z]+" src/main/java src/main/assets stubs/server/data | sed -E 's#https?://##'
} | sort -u | sed 's/^/127.0.0.1 /' > "$hosts.new"
if ! cmp -s "$hosts.new" "$hosts" || [ ! -f "$target/stub-keystore.p12" ]; then
  rm -f "$target/stub-keystore.p12"
  keytool -genkeypair -alias backend -keyalg RSA -keysize 2048 -validity 3650 -dname "CN=backend stand-in" \
    -ext "SAN=$(awk '{print "dns:" $2}' "$hosts.new" | paste -sd, -)" \
    -keystore "$target/stub-keystore.p12" -storetype PKCS12 -storepass changeit -keypass changeit 2>/dev/null
fi
mv "$hosts.new" "$hosts"
