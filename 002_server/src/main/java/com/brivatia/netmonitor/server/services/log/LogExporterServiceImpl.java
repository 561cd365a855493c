/*
 * Serves a GET download that exports syslog, alert or SNMP trap log records as a
 * semicolon-separated CSV file. Two GWT-RPC encoded request parameters are decoded first: the
 * filter, whose runtime class chooses which log QueryManager queries, and the locale, which
 * selects the CSVText resource bundle for header labels and code names. Each export builds one
 * header row and one row per record, then returns UTF-8 bytes that processGet sends as an
 * attachment. The bundle and the date formatter are instance fields shared by every request, so
 * the whole export runs under the servlet's monitor.
 */
package com.brivatia.netmonitor.server.services.log;

import com.google.gwt.user.client.rpc.SerializationException;
import com.google.gwt.user.server.rpc.impl.ServerSerializationStreamReader;
import com.google.gwt.user.server.rpc.jakarta.RemoteServiceServlet;
import com.brivatia.netmonitor.server.QueryManager;
import com.brivatia.netmonitor.shared.services.log.LogExporterService;
import com.brivatia.netmonitor.shared.to.AlertLogsDTO;
import com.brivatia.netmonitor.shared.to.LogAlertFilter;
import com.brivatia.netmonitor.shared.to.LogAlertTO;
import com.brivatia.netmonitor.shared.to.LogSyslogFilter;
import com.brivatia.netmonitor.shared.to.LogSyslogTO;
import com.brivatia.netmonitor.shared.to.LogTrapFilter;
import com.brivatia.netmonitor.shared.to.LogTrapTO;
import com.brivatia.netmonitor.shared.to.SyslogLogsDTO;
import com.brivatia.netmonitor.shared.to.TrapLogsDTO;

import jakarta.servlet.ServletException;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.ResourceBundle;

import javax.annotation.ParametersAreNonnullByDefault;

import org.apache.commons.io.IOUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

@ParametersAreNonnullByDefault
public class LogExporterServiceImpl extends RemoteServiceServlet implements LogExporterService
{
    /**
     * Every header cell and data cell is followed by this separator, including the last one in a
     * row, so each line ends with ";\n".
     */
    private static final String CSV_SEP = ";";
    private static final String CSV_LINE_SEP = "\n";
    /**
     * Day.month.year followed by 24-hour time to the second.
     */
    private static final String DATE_TIME_FORMAT = "dd.MM.yyyy HH:mm:ss";
    
    /**
     * SimpleDateFormat holds mutable state and is not thread-safe. This one instance is used by
     * all requests, which is one reason processGet is synchronized. It formats in the JVM default
     * time zone.
     */
    private final SimpleDateFormat dateFormatter = new SimpleDateFormat(DATE_TIME_FORMAT);
    
    private final Logger log = LogManager.getLogger(LogExporterServiceImpl.class.getName());
    
    private static final long serialVersionUID = 9107309941962048452L;
    
    /**
     * Assigned at the start of each processGet call and then read by every header line and
     * code-to-label helper. Those helpers are only valid after processGet has set it for the
     * current request.
     */
    private ResourceBundle bundle;

    @Override
    protected void doGet(HttpServletRequest request, HttpServletResponse response) throws IOException, ServletException
    {

        try
        {
            synchronized (this)
            {
                // These thread-local fields are inherited from RemoteServiceServlet and back its
                // getThreadLocalRequest and getThreadLocalResponse. They are created here if still
                // null, and the lock stops two concurrent first requests from each creating one.
                if (perThreadRequest == null) {
                    perThreadRequest = new ThreadLocal<HttpServletRequest>();
                }

                if (perThreadResponse == null) {
                    perThreadResponse = new ThreadLocal<HttpServletResponse>();
                }

                perThreadRequest.set(request);
                perThreadResponse.set(response);
            }

            processGet(request, response);
        }
        catch (Throwable e) {
            // Any failure, including the ServletExceptions thrown by processGet, is logged by
            // message only and passed to doUnexpectedFailure, which produces the error response.
            // Nothing is rethrown to the container.
            log.warn("exception in do Get " + e.getMessage());
            doUnexpectedFailure(e);
            return;
        }
        finally {
            // This also runs after the return in the catch block, so a pooled thread never keeps a
            // finished request or response in the thread locals.
            perThreadRequest.set(null);
            perThreadResponse.set(null);
        }
    }
    
    // synchronized: every request shares the bundle and dateFormatter fields
    protected synchronized void processGet(HttpServletRequest request, HttpServletResponse response) 
            throws IOException, ServletException {
        
        // The reader resolves classes through the context class loader and uses this servlet as
        // its serialization policy provider. Both request parameters must be GWT-RPC payload
        // strings, or prepareToRead fails with SerializationException.
        ServerSerializationStreamReader streamReader = new ServerSerializationStreamReader(
                Thread.currentThread().getContextClassLoader(), this);
        String locale = "en";
        Object filter;
        try {
            streamReader.prepareToRead(request.getParameter("filter"));
            // The filter is read as a plain object. Its runtime class decides below which log is
            // exported and under which file name.
            filter = streamReader.readObject();
        } catch (SerializationException e) {
            throw new ServletException("Unable to deserialize parameters", e);
        }
        
        try {
            // The same reader is prepared again for the second, separate payload carrying the
            // locale string.
            streamReader.prepareToRead(request.getParameter("locale"));
            locale = streamReader.readString();
        } catch (SerializationException e) {
            throw new ServletException("Unable to deserialize parameters", e);
        }

        // The client sends "default" when no locale was chosen. It is mapped to English before the
        // bundle lookup.
        if (locale.equals("default"))
            locale = "en";
               
        // If no bundle matches the tag, getBundle falls back along its candidate locales to the
        // base CSVText bundle. If even that bundle is missing, the exception reaches doGet's
        // catch.
        bundle = ResourceBundle.getBundle("CSVText", Locale.forLanguageTag(locale));
        
        byte[] resContent = null;
        
        // "trapLog.csv" is the default because the trap branch below never sets a name.
        String filename = "trapLog.csv";

        if (filter instanceof LogSyslogFilter) {
            resContent = getSyslogContent((LogSyslogFilter) filter);
            filename = "syslog.csv";
        } else if (filter instanceof LogAlertFilter) {
            resContent = getAlertLogContent((LogAlertFilter) filter);
            filename = "alertLog.csv";
        }
        
        // This is a separate if rather than another else branch, so a trap export keeps the
        // default file name set above.
        if (filter instanceof LogTrapFilter)
            resContent = getTrapLogContent((LogTrapFilter) filter);
         
        response.setContentType("text/plain;charset=utf-8");
        // The length is counted in UTF-8 bytes, not characters. For example, the six-letter
        // Cyrillic word "Ошибка" adds 12 bytes.
        response.setContentLength(resContent.length);
        response.setHeader("Content-Disposition", "attachment; filename=" + filename);
        IOUtils.write(resContent, response.getOutputStream());
    }
    
    /**
     * Produces the syslog CSV in six columns: date, sender IP, severity label, facility label,
     * source and message text.
     */
    protected byte[] getSyslogContent(LogSyslogFilter filter) throws ServletException {
        StringBuilder sb = new StringBuilder();
        // Заголовок таблицы
        sb.append(bundle.getString("logTab_table_dateColumn") + CSV_SEP);
        sb.append(bundle.getString("logSyslogTable_colums_senderIPColumn") + CSV_SEP);
        sb.append(bundle.getString("logSyslogTable_colums_severityColumn") + CSV_SEP);
        sb.append(bundle.getString("logSyslogTable_colums_facilityColumn") + CSV_SEP);
        sb.append(bundle.getString("logSyslogTable_colums_sourceColumn") + CSV_SEP);
        sb.append(bundle.getString("logSyslogTable_colums_messageTextColumn") + CSV_SEP + CSV_LINE_SEP);
        // Данные
        SyslogLogsDTO syslog = null;
        try {
            // Only ClassNotFoundException is wrapped here. Runtime exceptions from the query pass
            // straight up to doGet.
            syslog = QueryManager.getInstance().getSyslogLog(filter);
        } catch (ClassNotFoundException e) {
            throw new ServletException("ClassNotFoundException getSyslogLog", e);
        }
        for (LogSyslogTO syslogTO : syslog.getLogs()) {
        	// Date cells skip csvValue because the formatted pattern cannot contain a separator, a
        	// quote or a line break.
        	sb.append(dateFormatter.format(syslogTO.getDateTime()) + CSV_SEP);
        	sb.append(csvValue(syslogTO.getSenderIp()) + CSV_SEP);
        	sb.append(descrSeverity(syslogTO.getSeverity()) + CSV_SEP);
        	sb.append(descrFacility(syslogTO.getFacility()) + CSV_SEP);
        	sb.append(csvValue(syslogTO.getSource()) + CSV_SEP);
        	sb.append(csvValue(syslogTO.getMessageText()) + CSV_SEP + CSV_LINE_SEP);
        }
        
        // The result lists are emptied only after the loop has copied every row into the builder.
        // Moving this above the loop would export an empty table.
        syslog.getLogs().clear();
        syslog.getHosts().clear();
        syslog.getServers().clear();
        
        return sb.toString().getBytes(StandardCharsets.UTF_8);
    }
    
    /**
     * Maps a syslog severity number (0 emergency through 7 debug) to its localized label from the
     * current bundle.
     */
    protected String descrSeverity(int value) {
        switch (value) {
        case 0:
            // Emergency
            return bundle.getString("syslogConditionParams_levelListBox_Emergency");
        case 1:
            // Alert
            return bundle.getString("syslogConditionParams_levelListBox_Alert");
        case 2:
            // Critical
            return bundle.getString("syslogConditionParams_levelListBox_Critical");
        case 3:
            // Error
            return bundle.getString("syslogConditionParams_levelListBox_Error");
        case 4:
            // Warning
            return bundle.getString("syslogConditionParams_levelListBox_Warning");
        case 5:
            // Notice
            return bundle.getString("syslogConditionParams_levelListBox_Notice");
        case 6:
            // Informational
            return bundle.getString("syslogConditionParams_levelListBox_Informational");
        case 7:
            // Debug
            return bundle.getString("syslogConditionParams_levelListBox_Debug");
        case 8:
            return bundle.getString("syslogConditionParams_processListBox_Kernel");
        // Any value outside 0 to 8 gives an empty cell rather than an error.
        default:
            return "";
        }
        
    }
        
    /**
     * Maps syslog facility numbers 0 to 23 to localized labels, for example 16 to the
     * "LocalUserZero" key. The value -2 maps to the unknown label. Any other number, including -1,
     * falls out of the switch and returns an empty string.
     */
    protected String descrFacility(int value) {
        switch (value) {
        case -2:
            return bundle.getString("syslogConditionParams_processListBox_Unknown");
        case 0:
            // Kernel messages
            return bundle.getString("syslogConditionParams_processListBox_Kernel");
        case 1:
            // User-level messages
            return bundle.getString("syslogConditionParams_processListBox_UserLevel");
        case 2:
            // Mail system
            return bundle.getString("syslogConditionParams_processListBox_MailSystem");
        case 3:
            // System daemons
            return bundle.getString("syslogConditionParams_processListBox_SystemDaemon");
        case 4:
            // Security/authorization messages
            return bundle.getString("syslogConditionParams_processListBox_SecurityOne");
        case 5:
            // Messages generated internally by syslog daemon
            return bundle.getString("syslogConditionParams_processListBox_SysLogInternal");
        case 6:
            // Line printer subsystem
            return bundle.getString("syslogConditionParams_processListBox_LPR");
        case 7:
            // Network news subsystem
            return bundle.getString("syslogConditionParams_processListBox_NNTP");
        case 8:
            // Clock daemon
            return bundle.getString("syslogConditionParams_processListBox_ClockDaemonOne");
        case 9:
            // UUCP subsystem
            return bundle.getString("syslogConditionParams_processListBox_UUCP");
        case 10:
            // Security/authorization messages
            return bundle.getString("syslogConditionParams_processListBox_SecurityTwo");
        case 11:
            // FTP daemon
            return bundle.getString("syslogConditionParams_processListBox_FTPDaemon");
        case 12:
            // NTP subsystem
            return bundle.getString("syslogConditionParams_processListBox_NTP");
        case 13:
            // Log audit
            return bundle.getString("syslogConditionParams_processListBox_LogAudit");
        case 14:
            // Log alert
            return bundle.getString("syslogConditionParams_processListBox_LogAlert");
        case 15:
            // Clock daemon
            return bundle.getString("syslogConditionParams_processListBox_ClockDaemonTwo");
        case 16:
            // Local use 0 
            return bundle.getString("syslogConditionParams_processListBox_LocalUserZero");
        case 17:
            // Local use 1
            return bundle.getString("syslogConditionParams_processListBox_LocalUserOne");
        case 18:
            // Local use 2
            return bundle.getString("syslogConditionParams_processListBox_LocalUserTwo");
        case 19:
            // Local use 3
            return bundle.getString("syslogConditionParams_processListBox_LocalUserThree");
        case 20:
            // Local use 4
            return bundle.getString("syslogConditionParams_processListBox_LocalUserFour");
        case 21:
            // Local use 5
            return bundle.getString("syslogConditionParams_processListBox_LocalUserFive");
        case 22:
            // Local use 6
            return bundle.getString("syslogConditionParams_processListBox_LocalUserSix");
        case 23:
            // Local use 7
            return bundle.getString("syslogConditionParams_processListBox_LocalUserSeven");
 
        }
        return "";
    }


    /**
     * Produces the alert log CSV. Each row holds host name, date, host address, message, server
     * name and check type label, in that order, under the six header cells.
     */
    protected byte[] getAlertLogContent(LogAlertFilter filter) throws ServletException {
        StringBuilder sb = new StringBuilder();
        // Заголовок таблицы
        
        sb.append(bundle.getString("logAlertTable_colums_hostId") + CSV_SEP);
        sb.append(bundle.getString("logTab_table_dateColumn") + CSV_SEP);
        sb.append(bundle.getString("alertLogTab_filter_hostCheckName") + CSV_SEP);
        sb.append(bundle.getString("logAlertTable_colums_message") + CSV_SEP);
        sb.append(bundle.getString("logAlertTable_colums_netId") + CSV_SEP);
        sb.append(bundle.getString("logAlertTable_colums_checkId") + CSV_SEP + CSV_LINE_SEP);
        // Данные
        AlertLogsDTO alertLog = null;
        try {
            alertLog = QueryManager.getInstance().getAlertLog(filter);
        } catch (ClassNotFoundException e) {
            throw new ServletException("ClassNotFoundException getSyslogLog", e);
        }
        for (LogAlertTO lato : alertLog.getLogs()) {
        	sb.append(csvValue(lato.getHostName()) + CSV_SEP);
        	sb.append(dateFormatter.format(lato.getDateTime()) + CSV_SEP);
        	
        	sb.append(csvValue(lato.getHostAddr()) + CSV_SEP);
        	sb.append(csvValue(lato.getMessage()) + CSV_SEP);
        	sb.append(csvValue(lato.getServerName()) + CSV_SEP);
        	// The numeric check type id is replaced by its localized name, so this cell is never
        	// quoted.
        	sb.append(getCheckTypeName(lato.getCheckTypeId()) + CSV_SEP + CSV_LINE_SEP);
        }
        
        alertLog.getLogs().clear();
        alertLog.getHosts().clear();
        alertLog.getServers().clear();
        
        return sb.toString().getBytes(StandardCharsets.UTF_8);
    }
    
    /**
     * Maps a check type id to a localized label. Ids 0 to 36 each have their own key, and ids 231
     * to 233 share the WMI label.
     */
    private String getCheckTypeName(int type) {
        switch (type) {
            case 0:
                return bundle.getString("newCheckWizardUi_check_icmp_ping");
            case 1:
                return bundle.getString("newCheckWizardUi_check_tcp_port");
            case 2:
                return bundle.getString("newCheckWizardUi_check_folder_existence");
            case 3:
                return bundle.getString("newCheckWizardUi_check_file_existence");
            case 4:
                return bundle.getString("newCheckWizardUi_check_file_size");
            case 5:
                return bundle.getString("newCheckWizardUi_check_free_disk_space");
            case 6:
                return bundle.getString("newCheckWizardUi_check_dns");
            case 7:
                return bundle.getString("newCheckWizardUi_check_arp");
            case 8:
                return bundle.getString("newCheckWizardUi_check_snmp");
            case 9:
                return bundle.getString("newCheckWizardUi_check_netbios");
            case 10:
                return bundle.getString("newCheckWizardUi_check_state_of_service");
            case 11:
                return bundle.getString("newCheckWizardUi_check_process_existence");
            case 12:
                return bundle.getString("newCheckWizardUi_check_ftp");
            case 13:
                return bundle.getString("newCheckWizardUi_check_www_html");
            case 14:
                return bundle.getString("newCheckWizardUi_check_switch_port");
            case 15:
                return bundle.getString("newCheckWizardUi_check_external_application");
            case 16:
                return bundle.getString("newCheckWizardUi_check_vbscript");
            case 17:
                return bundle.getString("newCheckWizardUi_check_java_script");
            case 18:
                return bundle.getString("newCheckWizardUi_check_ms_sql_server");
            case 19:
                return bundle.getString("newCheckWizardUi_check_mysql");
            case 20:
                return bundle.getString("newCheckWizardUi_check_database_server_odbc");
            case 21:
                return bundle.getString("newCheckWizardUi_check_sowftware_audit");
            case 22:
                return bundle.getString("newCheckWizardUi_check_printer_state");
            case 23:
                return bundle.getString("newCheckWizardUi_check_wmi");
            case 24:
                return bundle.getString("newCheckWizardUi_check_mapped_drive");
            case 25:
                return bundle.getString("newCheckWizardUi_check_event_log");
            case 26:
                return bundle.getString("newCheckWizardUi_check_file_age");
            case 27:
                return bundle.getString("newCheckWizardUi_check_performance");
            case 28:
                return bundle.getString("newCheckWizardUi_check_smart");
            case 29:
                return bundle.getString("newCheckWizardUi_check_temperature_and_other_sensors");
            case 30:
                return bundle.getString("sshCheck_Title");
            case 31:
                return bundle.getString("networkInterfaceStatusCheck_Title");
            case 32:
                return bundle.getString("networkPrinterTonerCheck_Title");
            case 33:
                return bundle.getString("netflowCheck_Title");
            case 34:
                return bundle.getString("comCheckView_Title");
            case 35:
                return bundle.getString("formCheckView_Title");
            case 36:
                return bundle.getString("speedNetInt_Title");
            
            case 231:
                return bundle.getString("newCheckWizardUi_check_wmi");
            case 232:
                return bundle.getString("newCheckWizardUi_check_wmi");
            case 233:
                return bundle.getString("newCheckWizardUi_check_wmi");

            // An unmapped id, for example 37 or any negative value, gives an empty cell.
            default:
                return "";
        }
    }
    
    /**
     * Produces the trap log CSV in eight columns: date, destination IP, sender IP, enterprise,
     * generic, specific, uptime and variable list.
     */
    protected byte[] getTrapLogContent(LogTrapFilter filter) throws ServletException {
        StringBuilder sb = new StringBuilder();
        // Заголовок таблицы
        sb.append(bundle.getString("logTab_table_dateColumn") + CSV_SEP);
        sb.append(bundle.getString("trapLogTable_columns_destIpColumn") + CSV_SEP);
        sb.append(bundle.getString("trapLogTable_columns_senderIpColumn") + CSV_SEP);
        sb.append(bundle.getString("trapLogTable_Enterprice") + CSV_SEP);
        sb.append(bundle.getString("trapLogTable_Generic") + CSV_SEP);
        sb.append(bundle.getString("trapLogTable_Specific") + CSV_SEP);
        sb.append(bundle.getString("trapLogTable_Uptime") + CSV_SEP);
        sb.append(bundle.getString("trapLogTable_columns_varListColumn") + CSV_SEP + CSV_LINE_SEP);
        // Данные
        TrapLogsDTO trapLog = null;
        try {
            trapLog = QueryManager.getInstance().getTrapLog(filter);
        } catch (ClassNotFoundException e) {
            throw new ServletException("ClassNotFoundException getSyslogLog", e);
        }
        for (LogTrapTO trapTO : trapLog.getLogs()) {
        	sb.append(dateFormatter.format(trapTO.getDateTime()) + CSV_SEP);
        	sb.append(csvValue(trapTO.getDestIp()) + CSV_SEP);
        	sb.append(csvValue(trapTO.getSenderIp()) + CSV_SEP);
        	sb.append(csvValue(trapTO.getEnterprise()) + CSV_SEP);
        	// Generic, specific and uptime are joined through string concatenation without
        	// csvValue, so they are written exactly as their string form.
        	sb.append(trapTO.getGeneric() + CSV_SEP);
        	sb.append(trapTO.getSpecific() + CSV_SEP);
        	sb.append(trapTO.getUptime() + CSV_SEP);
        	// The variable list goes through csvValue, since it may contain separators, quotes or
        	// line breaks.
        	sb.append(csvValue(trapTO.getVarList()) + CSV_SEP + CSV_LINE_SEP);
        }
        
        trapLog.getLogs().clear();
        trapLog.getHosts().clear();
        trapLog.getServers().clear();
        
        return sb.toString().getBytes(StandardCharsets.UTF_8);
    }

    /**
     * A value with a separator, a quote or a line break is quoted, with its quotes doubled. Any
     * other value is written as it is.
     */
    private static String csvValue(Object value) {
        // A null value becomes the four-letter text "null" rather than an empty cell.
        String text = String.valueOf(value);
        // The (?s) flag lets the dot match line breaks, so multi-line text is tested as a whole.
        // For example, a;b becomes "a;b", and x"y becomes "x""y".
        return text.matches("(?s).*[;\"\r\n].*") ? "\"" + text.replace("\"", "\"\"") + "\"" : text;
    }

	@Override
	public void save(LogTrapFilter trapFilter, LogAlertFilter logAlertFilter, LogSyslogFilter syslogFilter,
			String locale) {
	}
    
}
