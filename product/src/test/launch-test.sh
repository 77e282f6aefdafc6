#!/usr/bin/env bash
# Launches the assembled program under the current display and checks that its main window opens with CombinedView:
# CombinedView schedules the licence check when its controls are made, and the licence stand-in then refuses, so the
# program must end by itself, with status 0, having logged the refusal.
# The home folder holds a saved last session with one empty window: a fresh start opens a default search tab, which
# stops at level-category names that are hidden (emptied) strings (see the README).
set -euo pipefail
RCP=$(cd "$1" && pwd)
[ -n "${DISPLAY:-}" ] || { echo "launch test skipped: no display"; exit 0; }
WORK=$(mktemp -d)
trap 'rm -rf "$WORK"' EXIT
mkdir -p "$WORK/home/.lannevan/1.0.0/desktop"
echo '<desktop version="1.0.0"><window/></desktop>' > "$WORK/home/.lannevan/1.0.0/desktop/last_session.xml"
printf 'log4j.rootLogger=INFO, c\nlog4j.appender.c=org.apache.log4j.ConsoleAppender\nlog4j.appender.c.layout=org.apache.log4j.PatternLayout\nlog4j.appender.c.layout.ConversionPattern=%%-5p %%c{1} - %%m%%n\n' > "$WORK/log4j.properties"
status=0
JAVA_OPTS="-Duser.home=$WORK/home -Dlog4j.configuration=file:$WORK/log4j.properties" RCP_DATA="$WORK/workspace" \
  timeout 120 "$RCP/run.sh" > "$WORK/out.log" 2>&1 || status=$?
if [ "$status" -ne 0 ] || ! grep -q 'ApplicationLicenseCheck - licence check refused' "$WORK/out.log"; then
  cat "$WORK/out.log"
  echo "launch test FAILED (exit status $status)"
  exit 1
fi
echo "launch test: main window with CombinedView opened; the licence check refused and the program ended"
