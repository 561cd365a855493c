/*
 * Drives the settings RPC service through an admin session from WebApp and checks each result two
 * ways: through the service's own getters and directly in the database via Db. Each test sets up
 * rows or transfer objects, calls the service by method name, then reads back, so the order of
 * steps inside a test matters. The tests share one database, so row counts are taken before a
 * change and compared after it rather than against absolute totals.
 */
package com.brivatia.netmonitor.server.settings;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.brivatia.netmonitor.server.Db;
import com.brivatia.netmonitor.server.WebApp;
import com.brivatia.netmonitor.shared.Lang;
import com.brivatia.netmonitor.shared.services.SettingsService;
import com.brivatia.netmonitor.shared.to.AccountsTO;
import com.brivatia.netmonitor.shared.to.SSHAccountTO;
import com.brivatia.netmonitor.shared.to.SettingsTO;
import com.brivatia.netmonitor.shared.to.SyslogSettingsTO;
import com.brivatia.netmonitor.shared.to.TrapSettingsTO;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class SettingsTest {

	@Test
	void settingsTrapAndSyslogSettingsAreSavedAndReadBackEachUnderItsOwnKey() {
		WebApp app = WebApp.admin();
		SettingsTO settings = new SettingsTO();
		settings.setLang(Lang.EN);
		settings.setStatDays(45);
		assertTrue(app.<Boolean>rpc(SettingsService.class, "saveSettings", settings));
		// Reading back through getSettings shows the values reached storage rather than only being
		// acknowledged by the save call.
		SettingsTO read = app.rpc(SettingsService.class, "getSettings");
		assertEquals(Lang.EN, read.getLang());
		assertEquals(45, read.getStatDays());

		TrapSettingsTO trap = new TrapSettingsTO();
		trap.setEnabled(true);
		trap.setPort(1162);
		trap.setStoreDays(7);
		assertTrue(app.<Boolean>rpc(SettingsService.class, "saveTrapSettings", trap));
		SyslogSettingsTO syslog = new SyslogSettingsTO();
		syslog.setPort(1514);
		syslog.setStoreDays(9);
		// Syslog enabled is never set here; the later read expecting false shows the trap's
		// enabled flag, saved just before, was not written under the syslog key.
		assertTrue(app.<Boolean>rpc(SettingsService.class, "saveSyslogSettings", syslog));

		TrapSettingsTO trapRead = app.rpc(SettingsService.class, "getSnmpTrapSettings");
		assertEquals(List.of(true, 1162, 7), List.of(trapRead.isEnabled(), trapRead.getPort(), trapRead.getStoreDays()));
		SyslogSettingsTO syslogRead = app.rpc(SettingsService.class, "getSyslogSettings");
		assertEquals(List.of(false, 1514, 9), List.of(syslogRead.isEnabled(), syslogRead.getPort(), syslogRead.getStoreDays()));
	}

	@Test
	void authAnswersTrueForTheRightPasswordOnlyEvenForAnotherLogin() {
		WebApp app = WebApp.admin();
		assertTrue(app.<Boolean>rpc(SettingsService.class, "auth", "admin", "admin"));
		assertFalse(app.<Boolean>rpc(SettingsService.class, "auth", "admin", "wrong"));
		// A second login, user/user, also passes, so auth checks the pair it is given rather than
		// only the session's own login.
		assertTrue(app.<Boolean>rpc(SettingsService.class, "auth", "user", "user"));
		// The nanoTime suffix gives a login that no row can match, so this false covers an unknown
		// user and not just a wrong password.
		assertFalse(app.<Boolean>rpc(SettingsService.class, "auth", "nobody" + System.nanoTime(), "x"));
	}

	@Test
	void statisticsAreCountedDeletedForTheChosenHostsAndABackupIsRequested() throws Exception {
		WebApp app = WebApp.admin();
		// Other tests write to the same statistics tables, so later counts are compared against
		// this baseline.
		long before = app.<Long>rpc(SettingsService.class, "statCount");
		int hostA = id("INSERT INTO NM_HOSTS (REMOTE_NAME, NET_ID) VALUES ('stat-a', 1) RETURNING HOST_ID");
		int hostB = id("INSERT INTO NM_HOSTS (REMOTE_NAME, NET_ID) VALUES ('stat-b', 1) RETURNING HOST_ID");
		int checkA = id("INSERT INTO NM_CHECKS (HOSTS_HOST_ID) VALUES (?) RETURNING CHECK_ID", hostA);
		int checkB = id("INSERT INTO NM_CHECKS (HOSTS_HOST_ID) VALUES (?) RETURNING CHECK_ID", hostB);
		// Check A gets two response-time rows and check B one; with the single VAR_STATS row
		// below, statCount must grow by 4 (3 + 1), which shows it counts both tables.
		for (int check : new int[] {checkA, checkA, checkB}) {
			Db.exec("INSERT INTO RT_STATS (CHECKS_CHECK_ID, DATE_TIME, RT_VALUE, STATUS) VALUES (?, CURRENT_TIMESTAMP, 5, 1)", check);
		}
		Db.exec("INSERT INTO VAR_STATS (CHECKS_CHECK_ID, DATE_TIME, VAR_VALUE, STATUS) VALUES (?, CURRENT_TIMESTAMP, 7, 1)", checkA);
		assertEquals(before + 4, app.<Long>rpc(SettingsService.class, "statCount"));

		// Deleting by host A must remove every statistic of its check from both tables: the 4
		// added rows minus A's 3 leave the baseline plus B's single row.
		app.rpc(SettingsService.class, "delStat", new ArrayList<>(List.of(hostA)));
		assertEquals(before + 1, app.<Long>rpc(SettingsService.class, "statCount"));
		assertEquals(0, Db.query("SELECT 1 FROM RT_STATS WHERE CHECKS_CHECK_ID = ? UNION ALL"
				+ " SELECT 1 FROM VAR_STATS WHERE CHECKS_CHECK_ID = ?", checkA, checkA).size());
		assertEquals(1, Db.query("SELECT 1 FROM RT_STATS WHERE CHECKS_CHECK_ID = ?", checkB).size());

		// backupStat is observed only as one more ACTIONS row with this id for net 1, so the count
		// before and after the call is compared.
		int backups = Db.query("SELECT 1 FROM ACTIONS WHERE ACTION_ID = 35 AND NET_ID = 1").size();
		app.rpc(SettingsService.class, "backupStat");
		assertEquals(backups + 1, Db.query("SELECT 1 FROM ACTIONS WHERE ACTION_ID = 35 AND NET_ID = 1").size());
	}

	/**
	 * Runs an INSERT ... RETURNING and takes the first column of the first row, casting through
	 * Number so any integer type the query returns is accepted.
	 */
	private static int id(String sql, Object... params) throws Exception {
		return ((Number) Db.query(sql, params).get(0)[0]).intValue();
	}

	@Test
	void languageIsReadFromTheSettingsRow() throws Exception {
		// A plain user session is used, so getLang must be reachable without admin rights.
		WebApp app = WebApp.login("user", "user");
		// Changing the row directly and reading after each change shows getLang reads SETTINGS row
		// 1 at call time rather than keeping a value from login.
		Db.exec("UPDATE SETTINGS SET LANG = 'EN' WHERE ID = 1");
		assertEquals(Lang.EN, app.rpc(SettingsService.class, "getLang"));
		Db.exec("UPDATE SETTINGS SET LANG = 'RU' WHERE ID = 1");
		assertEquals(Lang.RU, app.rpc(SettingsService.class, "getLang"));
	}

	@Test
	void windowsAndSshAccountsAreReplacedAndReadBackWithTheSshPasswordsStoredEncoded() throws Exception {
		WebApp app = WebApp.admin();
		// A stale row is seeded first, so the single account read below proves saveAccounts
		// replaces the table rather than appending to it.
		Db.exec("INSERT INTO ACCOUNTS (HOST_ADDRESS, USER_LOGIN, USER_PASSWORD) VALUES ('old', 'old', 'old')");
		AccountsTO account = new AccountsTO();
		account.setComputerName("pc-1");
		account.setUser("DOMAIN\\ivanov");
		account.setPassword("secret");
		app.rpc(SettingsService.class, "saveAccounts", new ArrayList<>(List.of(account)));
		// The Windows password comes back exactly as given, and so does the backslash in the user
		// name.
		List<AccountsTO> accounts = app.rpc(SettingsService.class, "getAccounts");
		assertEquals(1, accounts.size());
		assertEquals(List.of("pc-1", "DOMAIN\\ivanov", "secret"),
				List.of(accounts.get(0).getComputerName(), accounts.get(0).getUser(), accounts.get(0).getPassword()));

		Db.exec("INSERT INTO SSH_ACCOUNTS (SSH_ACCOUNT_NAME) VALUES ('old')");
		SSHAccountTO ssh = new SSHAccountTO();
		ssh.setAccountName("router");
		ssh.setPort(2222);
		ssh.setTimeOut(5000);
		ssh.setUsername("admin");
		// The password mixes ASCII, a space and Cyrillic, so the round trip at the end checks that
		// encoding and decoding keep non-ASCII text.
		ssh.setPassword("p@ss Пароль");
		ssh.setAdminLogin("root");
		ssh.setAdminPassword("enable");
		ssh.setPrivKeyFile("id_rsa");
		assertTrue(app.<Boolean>rpc(SettingsService.class, "saveSSHAccounts", new ArrayList<>(List.of(ssh))));

		List<Object[]> rows = Db.query("SELECT SSH_PASSWORD, SSH_ADMIN_PASSWORD FROM SSH_ACCOUNTS");
		assertEquals(1, rows.size());
		// The raw column must differ from the plain text and must not even contain its "ss"
		// fragment; the stored value is passed as the failure message.
		assertNotEquals("p@ss Пароль", rows.get(0)[0]);
		assertFalse(((String) rows.get(0)[0]).contains("ss"), (String) rows.get(0)[0]);
		assertNotEquals("enable", rows.get(0)[1]);

		// an account that can't be stored: a failure, and the stored SSH accounts stay as they were
		AccountsTO tooLong = new AccountsTO();
		tooLong.setComputerName("x".repeat(300));
		// A 300-character name can't be stored: saveAccounts throws, while saveSSHAccounts reports
		// the same failure as false.
		assertThrows(IllegalStateException.class, () -> app.rpc(SettingsService.class, "saveAccounts", new ArrayList<>(List.of(tooLong))));
		SSHAccountTO sshTooLong = new SSHAccountTO();
		sshTooLong.setAccountName("x".repeat(300));
		assertFalse(app.<Boolean>rpc(SettingsService.class, "saveSSHAccounts", new ArrayList<>(List.of(ssh, sshTooLong))));

		// Read afterwards, the stored SSH accounts must still be the one router row from the
		// earlier save, with both passwords decoded back to their plain values.
		List<SSHAccountTO> read = app.rpc(SettingsService.class, "getSSHAccounts");
		assertEquals(1, read.size());
		SSHAccountTO r = read.get(0);
		assertEquals(List.of("router", 2222, 5000, "admin", "p@ss Пароль", "root", "enable", "id_rsa"),
				List.of(r.getAccountName(), r.getPort(), r.getTimeOut(), r.getUsername(), r.getPassword(),
						r.getAdminLogin(), r.getAdminPassword(), r.getPrivKeyFile()));
	}
}
