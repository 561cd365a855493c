/*
 * Declares the GWT RPC interface, at the relative path log, for the alert, syslog and trap logs.
 * Each log has a filtered read that returns its own DTO, a count and a clear.
 */
package com.brivatia.netmonitor.shared.services;

import com.brivatia.netmonitor.shared.to.AlertLogsDTO;
import com.brivatia.netmonitor.shared.to.LogAlertFilter;
import com.brivatia.netmonitor.shared.to.LogSyslogFilter;
import com.brivatia.netmonitor.shared.to.LogTrapFilter;
import com.brivatia.netmonitor.shared.to.SyslogLogsDTO;
import com.brivatia.netmonitor.shared.to.TrapLogsDTO;
import com.google.gwt.user.client.rpc.RemoteService;
import com.google.gwt.user.client.rpc.RemoteServiceRelativePath;

@RemoteServiceRelativePath("log")
public interface LogService extends RemoteService {
	AlertLogsDTO getAlertLog(LogAlertFilter filter);

	SyslogLogsDTO getSyslogLog(LogSyslogFilter filter);

	TrapLogsDTO getTrapLog(LogTrapFilter filter);

	/**
	 * Returns a boxed Long, while the trap and syslog counts return a primitive long.
	 */
	Long logAlertCount();

	void clearLogAlert();

	void clearLogSyslog();

	void clearLogTrap();

	long trapLogCount();

	long syslogCount();
}
