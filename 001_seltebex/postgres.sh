#!/usr/bin/env bash
# Installs Debian's PostgreSQL where missing, starts its cluster on localhost:5432 (no systemd) and
# makes the test login and database. Safe to run again.
# Login, password and database can be changed with ALMOX_BD_USUARIO, ALMOX_BD_SENHA, ALMOX_BD_NOME.
set -euo pipefail
usuario="${ALMOX_BD_USUARIO:-almox}"
senha="${ALMOX_BD_SENHA:-almox}"
banco="${ALMOX_BD_NOME:-almoxarifado}"

if ! command -v pg_lsclusters >/dev/null || [ -z "$(pg_lsclusters -h)" ]; then
    export DEBIAN_FRONTEND=noninteractive
    apt-get update -q
    apt-get install -y -q postgresql
fi

read -r versao cluster porta estado _ < <(pg_lsclusters -h | head -n 1)
if [ "$estado" != "online" ]; then
    pg_ctlcluster "$versao" "$cluster" start
fi

psql_pg() { su postgres -c "psql -p $porta -v ON_ERROR_STOP=1 -qtA $*"; }
if [ "$(psql_pg "-c \"SELECT 1 FROM pg_roles WHERE rolname = '$usuario'\"")" != "1" ]; then
    psql_pg "-c \"CREATE ROLE $usuario LOGIN\""
fi
psql_pg "-c \"ALTER ROLE $usuario PASSWORD '$senha'\""
if [ "$(psql_pg "-c \"SELECT 1 FROM pg_database WHERE datname = '$banco'\"")" != "1" ]; then
    psql_pg "-c \"CREATE DATABASE $banco OWNER $usuario\""
fi
echo "PostgreSQL $versao/$cluster on localhost:$porta, database $banco, login $usuario"
