#!/usr/bin/env bash
# Starts the stand-in web service (stubs/server) in the foreground on https://127.0.0.1:443, for
# every host name the app uses. Makes, on first use, its self-signed certificate (keystore.p12),
# the trust store that the app's JVM is given (truststore.jks) and the JVM hosts file (hosts),
# all under target/stub-server. Needs Gson in target/stub-server/lib: `mvn initialize` puts it there.
set -euo pipefail
cd "$(dirname "$0")/.."
out=target/stub-server
names=(leads-server.example leads-service.example leads-portal.example server.example service.example service-host.example uploads.example)
mkdir -p "$out/classes"
javac -nowarn -d "$out/classes" -cp "$out/lib/*" stubs/server/LeadsServer.java
echo "127.0.0.1 localhost ${names[*]}" > "$out/hosts"
if [ ! -f "$out/truststore.jks" ]; then
  san=$(printf 'dns:%s,' localhost "${names[@]}")
  keytool -genkeypair -noprompt -alias stub -keyalg RSA -keysize 2048 -validity 3650 -dname CN=leads-server.example \
    -ext "SAN=${san%,}" -storetype PKCS12 -keystore "$out/keystore.p12" -storepass changeit -keypass changeit
  keytool -exportcert -alias stub -keystore "$out/keystore.p12" -storepass changeit -file "$out/stub.cer"
  keytool -importcert -noprompt -alias stub -file "$out/stub.cer" -keystore "$out/truststore.jks" -storetype JKS -storepass changeit
fi
: > "$out/calls.log"
exec java -cp "$out/classes:$out/lib/*" LeadsServer stubs/server/data.json "$out/keystore.p12" "$out/calls.log"
