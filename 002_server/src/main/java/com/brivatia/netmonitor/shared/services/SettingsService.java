/*
 * Declares the GWT RPC interface, at the relative path settings, for general, SNMP trap and syslog
 * settings. It also covers login checks, statistics upkeep, the interface language, and the
 * account and SSH account lists. Each settings kind is read and saved as its own TO, and the three
 * settings saves answer with a Boolean.
 */
package com.brivatia.netmonitor.shared.services;

import com.brivatia.netmonitor.shared.Lang;
import com.brivatia.netmonitor.shared.to.AccountsTO;
import com.brivatia.netmonitor.shared.to.SSHAccountTO;
import com.brivatia.netmonitor.shared.to.SettingsTO;
import com.brivatia.netmonitor.shared.to.SyslogSettingsTO;
import com.brivatia.netmonitor.shared.to.TrapSettingsTO;
import com.google.gwt.user.client.rpc.RemoteService;
import com.google.gwt.user.client.rpc.RemoteServiceRelativePath;

import java.util.List;

@RemoteServiceRelativePath("settings")
public interface SettingsService extends RemoteService {
	SettingsTO getSettings();

	Boolean saveSettings(SettingsTO settingsTO);

	Boolean saveTrapSettings(TrapSettingsTO settingsTO);

	Boolean saveSyslogSettings(SyslogSettingsTO settingsTO);

	TrapSettingsTO getSnmpTrapSettings();

	SyslogSettingsTO getSyslogSettings();

	Boolean auth(String login, String password);

	Long statCount();

	void delStat(List<Integer> hostsIds);

	void backupStat();

	Lang getLang();

	List<AccountsTO> getAccounts();

	/**
	 * Unlike saveSSHAccounts this returns nothing, so the client learns of a failure only when the
	 * RPC call itself fails.
	 */
	void saveAccounts(List<AccountsTO> list);

	List<SSHAccountTO> getSSHAccounts();

	Boolean saveSSHAccounts(List<SSHAccountTO> list);
}
