#!/usr/bin/env bash
# Start the local Parse Server backend (parse-server 9.10.0 on PostgreSQL) for KidsWorld.
#
# Requires (NOT installed by this script; CI / developers install them beforehand):
#   - Debian package `postgresql` (PostgreSQL 15, cluster "15 main"):  apt-get install -y postgresql
#   - Node.js 20.19+ (or 22.13+ / 24.11+) with npm, and curl
#   - root (or the postgres user / sudo) to start the cluster and create the role/database
#
# What it does (idempotent, works from any cwd):
#   1. if http://localhost:1337/parse/health already answers OK: prints that and exits 0;
#   2. starts the PostgreSQL cluster if it is down (pg_ctlcluster 15 main start);
#   3. creates role `kidsworld` (password kidsworld) and database `kidsworld` when missing;
#   4. runs `npm ci` (or `npm install` without a lock) here when node_modules is missing;
#   5. starts `node node_modules/parse-server/bin/parse-server config.json` in the background,
#      output -> parse-server/server.log, pid -> parse-server/server.pid;
#   6. waits up to $PARSE_START_TIMEOUT seconds (default 60) for /parse/health to answer OK;
#      on failure prints server.log and exits 1.
# Stop it with ./stop.sh.
set -eu

DIR="$(cd "$(dirname "${BASH_SOURCE[0]}")" && pwd)"
cd "$DIR"

PG_VERSION="${PG_VERSION:-15}"
PG_CLUSTER="${PG_CLUSTER:-main}"
DB_NAME=kidsworld
DB_USER=kidsworld
DB_PASS=kidsworld
HEALTH_URL="http://localhost:1337/parse/health"
TIMEOUT="${PARSE_START_TIMEOUT:-60}"
LOG="$DIR/server.log"
PIDFILE="$DIR/server.pid"

log() { echo "[parse-server/start.sh] $*"; }

healthy() {
  curl -fsS --max-time 2 "$HEALTH_URL" 2>/dev/null | grep -q '"status":"ok"'
}

# Run a command as the postgres OS user, from / (avoids "could not change directory" noise).
as_postgres() {
  if [ "$(id -un)" = postgres ]; then
    (cd / && "$@")
  elif [ "$(id -u)" = 0 ]; then
    (cd / && runuser -u postgres -- "$@")
  else
    (cd / && sudo -n -u postgres -- "$@")
  fi
}

# --- 1. already running? -------------------------------------------------------------------
if healthy; then
  log "Parse Server already answers $HEALTH_URL; nothing to do."
  exit 0
fi

# --- 2. PostgreSQL cluster -----------------------------------------------------------------
if ! command -v pg_ctlcluster >/dev/null 2>&1; then
  log "ERROR: pg_ctlcluster not found: install the Debian package 'postgresql' first (apt-get install -y postgresql)." >&2
  exit 1
fi
if ! pg_lsclusters -h "$PG_VERSION" "$PG_CLUSTER" 2>/dev/null | grep -q .; then
  log "ERROR: PostgreSQL cluster '$PG_VERSION $PG_CLUSTER' not found (pg_lsclusters):" >&2
  pg_lsclusters >&2 || true
  exit 1
fi
if ! pg_lsclusters -h "$PG_VERSION" "$PG_CLUSTER" | awk '{print $4}' | grep -q '^online'; then
  log "Starting PostgreSQL cluster $PG_VERSION $PG_CLUSTER"
  pg_ctlcluster "$PG_VERSION" "$PG_CLUSTER" start
fi
for _ in $(seq 1 30); do
  if as_postgres pg_isready -q -p 5432; then break; fi
  sleep 1
done
as_postgres pg_isready -p 5432 >/dev/null

# --- 3. role and database ------------------------------------------------------------------
psql_pg() { as_postgres psql -X -v ON_ERROR_STOP=1 -p 5432 -d postgres -tAq "$@"; }
if [ "$(psql_pg -c "SELECT 1 FROM pg_roles WHERE rolname = '$DB_USER'")" != 1 ]; then
  log "Creating PostgreSQL role $DB_USER"
  psql_pg -c "CREATE ROLE $DB_USER LOGIN PASSWORD '$DB_PASS'"
fi
if [ "$(psql_pg -c "SELECT 1 FROM pg_database WHERE datname = '$DB_NAME'")" != 1 ]; then
  log "Creating PostgreSQL database $DB_NAME"
  psql_pg -c "CREATE DATABASE $DB_NAME OWNER $DB_USER"
fi

# --- 4. node modules -----------------------------------------------------------------------
if [ ! -f node_modules/parse-server/bin/parse-server ]; then
  if [ -f package-lock.json ]; then
    log "Installing node modules (npm ci)"
    npm ci --no-audit --no-fund
  else
    log "Installing node modules (npm install)"
    npm install --no-audit --no-fund
  fi
fi

# --- 5. start the server -------------------------------------------------------------------
if [ -f "$PIDFILE" ]; then
  oldpid="$(cat "$PIDFILE" 2>/dev/null || true)"
  if [ -n "$oldpid" ] && kill -0 "$oldpid" 2>/dev/null \
     && tr '\0' ' ' < "/proc/$oldpid/cmdline" 2>/dev/null | grep -q parse-server; then
    log "Parse Server (pid $oldpid) is running but not healthy yet; waiting for it instead of starting another."
    pid="$oldpid"
  else
    rm -f "$PIDFILE"
  fi
fi
if [ -z "${pid:-}" ]; then
  log "Starting Parse Server (log: $LOG)"
  # setsid: own session, so the server outlives this script and is not hit by the caller's Ctrl-C.
  # The inner bash writes its own pid, then execs node, so server.pid is node's pid.
  # config.json sets "logsFolder": null, so request/error logs go to server.log only; parse-server's
  # module-level default logger still creates ./logs/ (gitignored) for the few start-up warnings.
  # (Do not use PARSE_SERVER_LOGS_FOLDER=null: the CLI then takes it as a folder named "null".)
  setsid bash -c 'echo $$ > "$1"; exec node node_modules/parse-server/bin/parse-server config.json' \
    _ "$PIDFILE" </dev/null >"$LOG" 2>&1 &
  for _ in $(seq 1 50); do [ -s "$PIDFILE" ] && break; sleep 0.1; done
  pid="$(cat "$PIDFILE")"
fi

# --- 6. wait for health --------------------------------------------------------------------
start_ts=$(date +%s)
while :; do
  if healthy; then
    log "Parse Server is up (pid $pid) after $(( $(date +%s) - start_ts ))s: $HEALTH_URL"
    exit 0
  fi
  if ! kill -0 "$pid" 2>/dev/null; then
    log "ERROR: Parse Server (pid $pid) exited. server.log:" >&2
    cat "$LOG" >&2 || true
    if command -v ss >/dev/null 2>&1 && ss -Hltn 'sport = :1337' 2>/dev/null | grep -q .; then
      log "Hint: something else already listens on port 1337:" >&2
      ss -ltnp 'sport = :1337' >&2 || true
    fi
    rm -f "$PIDFILE"
    exit 1
  fi
  if [ $(( $(date +%s) - start_ts )) -ge "$TIMEOUT" ]; then
    log "ERROR: Parse Server did not answer $HEALTH_URL within ${TIMEOUT}s. server.log:" >&2
    cat "$LOG" >&2 || true
    exit 1
  fi
  sleep 0.5
done
