#!/usr/bin/env bash
# Installs Firebird 3 where it is missing, starts it on localhost:3050 and creates the database
# from src/main/resources/db/schema.sql, with one admin and one user login (see README).
set -euo pipefail
cd "$(dirname "$0")"

SYSDBA_PASSWORD=${FB_SYSDBA_PASSWORD:-masterkey}
DB=${FB_DB:-/var/lib/firebird/3.0/data/netmonitor.fdb}
SECURITY_DB=/var/lib/firebird/3.0/system/security3.fdb

if ! command -v fbguard >/dev/null && [ ! -x /usr/sbin/fbguard ]; then
    apt-get update -q
    DEBIAN_FRONTEND=noninteractive apt-get install -y -q firebird3.0-server firebird3.0-utils
fi

listening() { (exec 3<>/dev/tcp/127.0.0.1/3050) 2>/dev/null; }

if ! listening; then
    # Embedded access to the security database works only while the server is down.
    echo "ALTER USER SYSDBA PASSWORD '$SYSDBA_PASSWORD';" \
        | runuser -u firebird -- isql-fb -q -user SYSDBA "$SECURITY_DB"
    mkdir -p /run/firebird3.0
    chown firebird:firebird /run/firebird3.0
    runuser -u firebird -- /usr/sbin/fbguard -daemon -forever
    for _ in $(seq 1 50); do listening && break; sleep 0.2; done
fi

isql() { isql-fb -q -user SYSDBA -password "$SYSDBA_PASSWORD" "$@"; }

if [ -f "$DB" ]; then
    printf 'DELETE FROM MON$ATTACHMENTS WHERE MON$ATTACHMENT_ID <> CURRENT_CONNECTION;\nCOMMIT;\nDROP DATABASE;\n' \
        | isql "localhost:$DB"
fi
echo "CREATE DATABASE 'localhost:$DB' DEFAULT CHARACTER SET WIN1251;" | isql
isql "localhost:$DB" -i src/main/resources/db/schema.sql

# Both roles may use every table and sequence of the schema.
isql "localhost:$DB" <<'SQL'
SET TERM ^;
EXECUTE BLOCK AS
DECLARE n VARCHAR(63);
BEGIN
    FOR SELECT TRIM(RDB$RELATION_NAME) FROM RDB$RELATIONS WHERE RDB$SYSTEM_FLAG = 0 INTO :n DO
        EXECUTE STATEMENT 'GRANT ALL ON "' || n || '" TO ROLE NETMON, ROLE GUEST';
    FOR SELECT TRIM(RDB$GENERATOR_NAME) FROM RDB$GENERATORS WHERE RDB$SYSTEM_FLAG = 0 INTO :n DO
        EXECUTE STATEMENT 'GRANT USAGE ON SEQUENCE "' || n || '" TO ROLE NETMON, ROLE GUEST';
END^
SET TERM ;^
COMMIT;
SQL

isql "localhost:$DB" <<SQL
CREATE OR ALTER USER "admin" PASSWORD 'admin';
CREATE OR ALTER USER "user" PASSWORD 'user';
GRANT NETMON TO "admin";
GRANT GUEST TO "admin";
GRANT GUEST TO "user";
INSERT INTO USERS (USER_LOGIN, USER_NAME, USER_ROLE, USER_ACCESS, USER_MAP_ACCESS)
    VALUES ('admin', 'Administrator', 0, '1,', '');
INSERT INTO USERS (USER_LOGIN, USER_NAME, USER_ROLE, USER_ACCESS, USER_MAP_ACCESS)
    VALUES ('user', 'Operator', 1, '1,', '');
COMMIT;
SQL
echo "Firebird ready: localhost:$DB"
