/* Network monitor database (Firebird 3, WIN1251). firebird.sh creates it from this file. */

CREATE ROLE NETMON;
CREATE ROLE GUEST;

/* Logins: USER_ROLE 0 is an administrator; USER_ACCESS (NET_IDs) and USER_MAP_ACCESS (map ids)
   are lists that end in a separator. */
CREATE TABLE USERS (
    USER_LOGIN      VARCHAR(63) NOT NULL PRIMARY KEY,
    USER_NAME       VARCHAR(100) DEFAULT '' NOT NULL,
    USER_ROLE       INTEGER DEFAULT 1 NOT NULL,
    USER_ACCESS     VARCHAR(1000),
    USER_MAP_ACCESS VARCHAR(1000)
);

/* Hosts, groups and servers */

/* Checks and charts */

/* Check states on maps */

/* Alerts and logs */

/* Settings, accounts and tasks */

/* Network maps and netflow */

COMMIT;
