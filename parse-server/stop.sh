#!/usr/bin/env bash
# Stop the Parse Server started by ./start.sh (kills the pid in parse-server/server.pid).
# Leaves PostgreSQL running. Idempotent: does nothing when no server.pid / process exists.
set -eu

DIR="$(cd "$(dirname "${BASH_SOURCE[0]}")" && pwd)"
PIDFILE="$DIR/server.pid"

log() { echo "[parse-server/stop.sh] $*"; }

if [ ! -f "$PIDFILE" ]; then
  log "No server.pid: Parse Server is not running (from start.sh)."
  exit 0
fi
pid="$(cat "$PIDFILE" 2>/dev/null || true)"
if [ -z "$pid" ] || ! kill -0 "$pid" 2>/dev/null; then
  log "Process ${pid:-?} is not running; removing stale server.pid."
  rm -f "$PIDFILE"
  exit 0
fi
if ! tr '\0' ' ' < "/proc/$pid/cmdline" 2>/dev/null | grep -q parse-server; then
  log "pid $pid is not a parse-server process; removing stale server.pid without killing it."
  rm -f "$PIDFILE"
  exit 0
fi

log "Stopping Parse Server (pid $pid)"
kill -TERM "$pid" 2>/dev/null || true
for _ in $(seq 1 100); do
  kill -0 "$pid" 2>/dev/null || break
  sleep 0.1
done
if kill -0 "$pid" 2>/dev/null; then
  log "Still running after 10s; sending SIGKILL"
  kill -KILL "$pid" 2>/dev/null || true
  sleep 0.5
fi
rm -f "$PIDFILE"
log "Stopped."
