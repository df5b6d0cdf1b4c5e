#!/usr/bin/env bash
# Makes the backend stand-in's self-signed certificate for every host in stubs/hosts
# (target/tls/backend.p12) and the trust store that the app's JVM is given (target/tls/truststore.p12).
set -eu
d=target/tls
[ -f "$d/truststore.p12" ] && [ "$d/truststore.p12" -nt stubs/hosts ] && exit 0
rm -rf "$d"; mkdir -p "$d"
san=$(awk '!/^#/ && NF>1 {for (i=2; i<=NF; i++) printf "%sdns:%s", (n++ ? "," : ""), $i}' stubs/hosts)
keytool -genkeypair -alias backend -keyalg RSA -keysize 2048 -validity 3650 -dname CN=localhost \
  -ext "SAN=$san,ip:127.0.0.1" -storetype PKCS12 -keystore "$d/backend.p12" -storepass changeit -keypass changeit
keytool -exportcert -alias backend -keystore "$d/backend.p12" -storepass changeit -file "$d/backend.cer"
keytool -importcert -noprompt -alias backend -file "$d/backend.cer" -storetype PKCS12 \
  -keystore "$d/truststore.p12" -storepass changeit
