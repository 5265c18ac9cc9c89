#!/usr/bin/env bash
# Makes the TLS files for the open-API stand-in (https in stub.server.ApiServer) and the tests:
# target/tls/server.p12 (key and certificate for the app's API host, api.weibo.com and
# api.weixin.qq.com) and target/tls/trust.p12 (that certificate, trusted); password "changeit".
# $1: the JDK home.
set -euo pipefail
d=target/tls kt="$1/bin/keytool"
[ -f $d/trust.p12 ] && "$kt" -list -v -keystore $d/trust.p12 -storepass changeit | grep -q api2.app.videoapp.example && exit 0
rm -rf $d; mkdir -p $d
"$kt" -genkeypair -alias stub -keyalg RSA -keysize 2048 -validity 3650 -dname CN=api.weibo.com \
  -ext SAN=dns:api2.app.videoapp.example,dns:api.weibo.com,dns:api.weixin.qq.com -storetype PKCS12 -keystore $d/server.p12 -storepass changeit
"$kt" -exportcert -alias stub -keystore $d/server.p12 -storepass changeit -file $d/server.cer
"$kt" -importcert -noprompt -alias stub -file $d/server.cer -storetype PKCS12 -keystore $d/trust.p12 -storepass changeit
