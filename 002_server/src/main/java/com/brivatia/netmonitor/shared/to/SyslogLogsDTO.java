package com.brivatia.netmonitor.shared.to;

import com.google.gwt.user.client.rpc.IsSerializable;

import java.util.ArrayList;
import java.util.List;

/**
 * The records of the syslog that match a filter, and the hosts and server names found in the
 * whole log (the choices of the filter).
 */
public class SyslogLogsDTO implements IsSerializable {
	private List<LogSyslogTO> logs = new ArrayList<>();
	private List<String> hosts = new ArrayList<>();
	private List<String> servers = new ArrayList<>();

	public SyslogLogsDTO() {
	}

	public List<LogSyslogTO> getLogs() {
		return logs;
	}

	public List<String> getHosts() {
		return hosts;
	}

	public List<String> getServers() {
		return servers;
	}
}
