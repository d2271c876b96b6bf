#!/usr/bin/env bash
# Starts the local Parse Server backend (parse-server 9.10.0 on PostgreSQL) for the feedback screen.
# Needs Debian's `postgresql` (cluster "15 main"), Node.js 20.19+ with npm, curl; run as root.
# Idempotent: makes sure the cluster runs, creates role and database `kidsworld` when missing,
# installs the node modules when missing, starts the server in the background (log server.log,
# pid server.pid) and waits until http://localhost:1337/parse/health answers. Stop it with stop.sh.
set -eu
cd "$(dirname "${BASH_SOURCE[0]}")"

HEALTH_URL="http://localhost:1337/parse/health"
log() { echo "[parse-server/start.sh] $*"; }
healthy() { curl -fsS --max-time 2 "$HEALTH_URL" 2>/dev/null | grep -q '"status":"ok"'; }
psql_pg() { (cd / && runuser -u postgres -- psql -X -v ON_ERROR_STOP=1 -d postgres -tAq "$@"); }

if healthy; then
  log "Parse Server already answers $HEALTH_URL; nothing to do."
  exit 0
fi

if ! pg_lsclusters -h 15 main | awk '{print $4}' | grep -q '^online'; then
  log "Starting PostgreSQL cluster 15 main"
  pg_ctlcluster 15 main start
fi
for _ in $(seq 1 30); do (cd / && runuser -u postgres -- pg_isready -q) && break; sleep 1; done

if [ "$(psql_pg -c "SELECT 1 FROM pg_roles WHERE rolname = 'kidsworld'")" != 1 ]; then
  log "Creating PostgreSQL role kidsworld"
  psql_pg -c "CREATE ROLE kidsworld LOGIN PASSWORD 'kidsworld'"
fi
if [ "$(psql_pg -c "SELECT 1 FROM pg_database WHERE datname = 'kidsworld'")" != 1 ]; then
  log "Creating PostgreSQL database kidsworld"
  psql_pg -c "CREATE DATABASE kidsworld OWNER kidsworld"
fi

if [ ! -f node_modules/parse-server/bin/parse-server ]; then
  log "Installing node modules (npm ci)"
  npm ci --no-audit --no-fund
fi

log "Starting Parse Server (log: $PWD/server.log)"
# setsid: the server outlives this script; the inner bash writes its pid, then execs node.
setsid bash -c 'echo $$ > server.pid; exec node node_modules/parse-server/bin/parse-server config.json' \
  </dev/null >server.log 2>&1 &
for _ in $(seq 1 50); do [ -s server.pid ] && break; sleep 0.1; done
pid="$(cat server.pid)"

for _ in $(seq 1 120); do
  if healthy; then
    log "Parse Server is up (pid $pid): $HEALTH_URL"
    exit 0
  fi
  if ! kill -0 "$pid" 2>/dev/null; then
    log "ERROR: Parse Server exited. server.log:" >&2
    cat server.log >&2
    rm -f server.pid
    exit 1
  fi
  sleep 0.5
done
log "ERROR: Parse Server did not answer $HEALTH_URL within 60 s. server.log:" >&2
cat server.log >&2
exit 1
