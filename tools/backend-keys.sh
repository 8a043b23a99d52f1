#!/usr/bin/env bash
# Makes the backend stand-in's self-signed key store, for every host in its hosts file,
# and a trust store that holds its certificate, for the JVM that runs the app.
# usage: backend-keys.sh <hosts file> <out folder>
set -euo pipefail
hosts=$1 out=$2
san=$(awk '!/^#/ && NF == 2 && $2 != "localhost" {printf "%sdns:%s", sep, $2; sep=","}' "$hosts")
mkdir -p "$out"; rm -f "$out/keystore.p12" "$out/truststore.p12" "$out/backend.cer"
keytool -genkeypair -alias backend -keyalg RSA -keysize 2048 -validity 3650 -dname CN=backend-stand-in \
  -ext "SAN=$san" -keystore "$out/keystore.p12" -storetype PKCS12 -storepass changeit -keypass changeit >/dev/null 2>&1
keytool -exportcert -alias backend -keystore "$out/keystore.p12" -storepass changeit -file "$out/backend.cer" >/dev/null 2>&1
keytool -importcert -noprompt -alias backend -file "$out/backend.cer" -keystore "$out/truststore.p12" \
  -storetype PKCS12 -storepass changeit >/dev/null 2>&1
