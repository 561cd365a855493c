package com.brivatia.netmonitor.shared.services.log;

import com.brivatia.netmonitor.shared.to.LogAlertFilter;
import com.brivatia.netmonitor.shared.to.LogSyslogFilter;
import com.brivatia.netmonitor.shared.to.LogTrapFilter;
import com.google.gwt.user.client.rpc.RemoteService;
import com.google.gwt.user.client.rpc.RemoteServiceRelativePath;

/**
 * The CSV export of the logs is a GET of this service's URL with the parameters "filter" (a
 * LogTrapFilter, LogAlertFilter or LogSyslogFilter) and "locale" (a String), each serialized as
 * the GWT client serializes RPC values.
 */
@RemoteServiceRelativePath("logExporter")
public interface LogExporterService extends RemoteService {
	void save(LogTrapFilter trapFilter, LogAlertFilter logAlertFilter, LogSyslogFilter syslogFilter, String locale);
}
