#!/bin/sh
# Launch the assembled program. plugins/ = all bundles + framework + launcher; configuration/config.ini lists the bundles.
# The equinox launcher needs -Dosgi.framework because Maven names the jar org.eclipse.osgi-V.jar (it only finds org.eclipse.osgi_V.jar).
cd "$(dirname "$0")"
FW=$(ls plugins/org.eclipse.osgi-[0-9]*.jar)
LAUNCHER=$(ls plugins/org.eclipse.equinox.launcher-[0-9]*.jar)
exec java --add-opens java.base/java.lang=ALL-UNNAMED ${JAVA_OPTS} -Dosgi.framework="file:$PWD/$FW" -jar "$LAUNCHER" \
  -configuration "$PWD/configuration" -data "${RCP_DATA:-$PWD/workspace}" -consoleLog -nosplash "$@"
