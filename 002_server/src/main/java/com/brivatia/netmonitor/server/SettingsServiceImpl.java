/*
 * GWT RPC servlet behind the settings screens. Settings, statistics, login checks and language go
 * to the QueryManager singleton, while account lists go through a new AccountsRepository on each
 * call. Each QueryManager call catches any exception, logs it at warn level and returns a fallback
 * value (null, false, 0L or Lang.RU), so the client sees a failure as an empty or negative answer,
 * not an RPC error. Only delStat rethrows. The account methods have no catch at all, so their
 * exceptions reach the client.
 */
package com.brivatia.netmonitor.server;

import com.google.gwt.user.server.rpc.jakarta.RemoteServiceServlet;
import com.brivatia.netmonitor.server.services.accounts.AccountsRepository;
import com.brivatia.netmonitor.shared.Lang;
import com.brivatia.netmonitor.shared.SettingsKeysType;
import com.brivatia.netmonitor.shared.services.SettingsService;
import com.brivatia.netmonitor.shared.to.AccountsTO;
import com.brivatia.netmonitor.shared.to.SSHAccountTO;
import com.brivatia.netmonitor.shared.to.SettingsTO;
import com.brivatia.netmonitor.shared.to.SyslogSettingsTO;
import com.brivatia.netmonitor.shared.to.TrapSettingsTO;

import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class SettingsServiceImpl extends RemoteServiceServlet implements SettingsService {

    private Logger log = LogManager.getLogger(SettingsServiceImpl.class.getName());

    @Override
    public SettingsTO getSettings() {
        // Null reaches the client when the query fails, so callers must read null as "no settings
        // loaded".
        SettingsTO settingsTO = null;
        try {
            settingsTO = QueryManager.getInstance().getSettings();
        } catch (Exception e){
            log.warn(e.getMessage());
        }
        return settingsTO;
    }

    @Override
    public Boolean saveSettings(SettingsTO settingsTO) {
        // Starts at false, so a thrown exception reports the save as not done.
        Boolean result = false;
        try {
            result = QueryManager.getInstance().saveSettings(settingsTO);
        } catch (Exception e) {
            log.warn(e.getMessage());
        }
        return result;
    }


    @Override
    public Boolean saveTrapSettings(TrapSettingsTO settingsTO) {
        Boolean result = false;
        try {
            // Trap and syslog settings share saveParamsSettings, and only the SettingsKeysType
            // argument tells the two apart, so swapping trap and syslog here would store one group
            // under the other's keys.
            result = QueryManager.getInstance().saveParamsSettings(settingsTO, SettingsKeysType.trap);
        } catch (Exception e) {
            log.warn(e.getMessage());
        }
        return result;
    }

    @Override
    public Boolean saveSyslogSettings(SyslogSettingsTO settingsTO) {
        Boolean result = false;
        try {
            result = QueryManager.getInstance().saveParamsSettings(settingsTO, SettingsKeysType.syslog);
        } catch (Exception e) {
            log.warn(e.getMessage());
        }
        return result;
    }

    @Override
    public TrapSettingsTO getSnmpTrapSettings() {
        TrapSettingsTO snmpTrapSettingsTO = null;
        try {
            snmpTrapSettingsTO = QueryManager.getInstance().getSnmpTrapSettings();
        } catch (Exception e) {
            // Unlike the save methods, the getters log the stack trace as well as the message.
            log.warn(e.getMessage(), e);
        }
        return snmpTrapSettingsTO;
    }

    @Override
    public SyslogSettingsTO getSyslogSettings() {
        SyslogSettingsTO syslogSettingsTO = null;
        try {
            syslogSettingsTO = QueryManager.getInstance().getSyslogSettings();
        } catch (Exception e) {
            log.warn(e.getMessage(), e);
        }
        return syslogSettingsTO;
    }

    @Override
    public Boolean auth(String login, String password) {
        Boolean result = false;
        try {
            result = QueryManager.getInstance().auth(login, password);
        } catch (Exception e) {
            log.warn(e.getMessage());
        }
        return result;
    }

    @Override
    public Long statCount() {
        // 0L is also the answer on failure, so an empty statistics table and a failed count look
        // the same to the client.
        Long result = 0L;
        try {
            result = QueryManager.getInstance().statCount();
        } catch (Exception e) {
            log.warn(e.getMessage(), e);
        }
        return result;
    }

    @Override
    public void delStat(List<Integer> hostsIds) {
        try {
            QueryManager.getInstance().delStat(hostsIds);
        } catch (Exception e) {
            // Wrapping instead of logging makes the RPC call fail, so the client learns the
            // deletion did not happen; the original exception is kept as the cause.
            throw new IllegalStateException(e);
        }
    }

    @Override
    public void backupStat() {
        try {
            QueryManager.getInstance().backupStat();
        } catch (Exception e) {
            log.warn(e.getMessage(), e);
        }
    }

    @Override
    public Lang getLang() {
        // Lang.RU is the language returned when the stored one cannot be read.
        Lang lang = Lang.RU;
        try{
            lang = QueryManager.getInstance().getLang();
        }catch (Exception e){
            log.warn(e.getMessage(), e);
        }
        return lang;
    }

    @Override
    public List<AccountsTO> getAccounts() {
        // No try here: repository exceptions go straight to the RPC layer, unlike the QueryManager
        // calls above.
        AccountsRepository accountsRepository = new AccountsRepository();
        return accountsRepository.getAccounts();
    }

    @Override
    public void saveAccounts(List<AccountsTO> list) {
        AccountsRepository accountsRepository = new AccountsRepository();
        accountsRepository.saveAccounts(list);
    }

    @Override
    public List<SSHAccountTO> getSSHAccounts() {
        AccountsRepository accountsRepository = new AccountsRepository();
        return accountsRepository.getSSHAccounts();
    }

    @Override
    public Boolean saveSSHAccounts(List<SSHAccountTO> list) {
        AccountsRepository accountsRepository = new AccountsRepository();
        return accountsRepository.saveSSHAccounts(list);
    }
}
