/*
 * GWT RPC servlet that reads, counts and clears the alert, syslog and trap logs. The read methods
 * pass a filter DTO to the QueryManager singleton, and the trap and syslog counts go straight to
 * their repositories. Failed reads and counts are logged and return an empty DTO or 0. Failed
 * clears are rethrown wrapped in an unchecked exception.
 */
package com.brivatia.netmonitor.server;

import com.google.gwt.user.server.rpc.jakarta.RemoteServiceServlet;
import com.brivatia.netmonitor.server.services.log.SyslogRepository;
import com.brivatia.netmonitor.server.services.log.TrapRepository;
import com.brivatia.netmonitor.shared.services.LogService;
import com.brivatia.netmonitor.shared.to.AlertLogsDTO;
import com.brivatia.netmonitor.shared.to.LogAlertFilter;
import com.brivatia.netmonitor.shared.to.LogSyslogFilter;
import com.brivatia.netmonitor.shared.to.LogTrapFilter;
import com.brivatia.netmonitor.shared.to.SyslogLogsDTO;
import com.brivatia.netmonitor.shared.to.TrapLogsDTO;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

@SuppressWarnings("serial")
public class LogServiceImpl extends RemoteServiceServlet implements LogService {
    private static final Logger log = LogManager.getLogger(LogServiceImpl.class.getName());

    public AlertLogsDTO getAlertLog(LogAlertFilter filter) {
        // If the query throws, the empty DTO is the reply and only the message is logged.
        AlertLogsDTO result = new AlertLogsDTO();
        try {
            result = QueryManager.getInstance().getAlertLog(filter);
        } catch (Exception e) {
            log.warn(e.getMessage());
        }
        return result;
    }

    @Override
    public SyslogLogsDTO getSyslogLog(LogSyslogFilter filter) {
        SyslogLogsDTO result = new SyslogLogsDTO();
        try {
            result = QueryManager.getInstance().getSyslogLog(filter);
        } catch (Exception e) {
            log.warn(e.getMessage());
        }
        return result;
    }

    @Override
    public TrapLogsDTO getTrapLog(LogTrapFilter filter) {
        TrapLogsDTO result = new TrapLogsDTO();
        try {
            result = QueryManager.getInstance().getTrapLog(filter);
        } catch (Exception e) {
            log.warn(e.getMessage());
        }
        return result;
    }

    @Override
    public Long logAlertCount() {
        // Falls back to 0 when the count fails, and logs the full exception.
        Long result = 0l;
        try {
            result = QueryManager.getInstance().logAlertCount();
        } catch (Exception e) {
            log.warn(e.getMessage(), e);
        }
        return result;
    }

    /**
     * A failure goes to the client as an exception, so it can tell the log was not cleared.
     */
    @Override
    public void clearLogAlert() {
        try {
            QueryManager.getInstance().clearLogAlert();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public void clearLogSyslog() {
        try {
            // Wrapped as in clearLogAlert. IllegalStateException is unchecked, so it can carry
            // checked exceptions out of a method that declares none.
            QueryManager.getInstance().clearLogSyslog();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public void clearLogTrap() {
        try {
            QueryManager.getInstance().clearLogTrap();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public long trapLogCount() {
        Long result = 0l;
        try {
            // Counts through TrapRepository rather than QueryManager; 0 is returned if counting
            // fails.
            result = new TrapRepository().getRecordCount();
        } catch (Exception e) {
            log.warn(e.getMessage(), e);
        }
        return result;
    }

    @Override
    public long syslogCount() {
        Long result = 0l;
        try {
            // Same approach as trapLogCount, using SyslogRepository.
            result = new SyslogRepository().getRecordCount();
        } catch (Exception e) {
            log.warn(e.getMessage(), e);
        }
        return result;
    }
}
