#!/bin/sh
# Starts the program in the Eclipse runtime the build assembled (program/target/eclipse), on the
# current display, or under Xvfb when there is none. Extra arguments go to the launcher.
cd "$(dirname "$0")/program/target/eclipse" || { echo "build first: mvn -B package -DskipTests"; exit 1; }
ws="${WORKSPACE:-$HOME/flexide-workspace}"
set -- java --add-exports java.xml/com.sun.org.apache.xml.internal.serialize=ALL-UNNAMED --add-exports java.xml/com.sun.org.apache.xml.internal.utils=ALL-UNNAMED --add-exports java.base/sun.security.provider.certpath=ALL-UNNAMED -Djava.library.path="$(pwd)/native" -jar "$(cat launcher.txt)" -configuration configuration -data "$ws" -consoleLog "$@"
if [ -z "$DISPLAY" ]; then
  exec xvfb-run -a -s "-screen 0 1280x1024x24" "$@"
fi
exec "$@"
