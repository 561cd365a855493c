/*
 * Reads checks with their latest state, map line colours, RTSP pictures, one-day charts and poll
 * statistics for the check services. Each reading method takes its own connection from
 * DbConnection and fills the %s of a constant query with QueryManager.marks placeholders for its
 * id list. It binds the ids and then any extra values in placeholder order, and maps each row to a
 * transfer object. The result set, statement and connection are closed in that order in finally.
 * An SQLException is only logged, so the caller gets the rows read before the error, or an empty
 * list.
 */
package com.brivatia.netmonitor.server.services.check;

import com.brivatia.netmonitor.server.QueryManager;
import com.brivatia.netmonitor.server.SafeResultSet;
import com.brivatia.netmonitor.server.db.DbConnection;
import com.brivatia.netmonitor.server.services.chart.ChartRepository;
import com.brivatia.netmonitor.shared.services.check.Check;
import com.brivatia.netmonitor.shared.services.check.DashboardCheck;
import com.brivatia.netmonitor.shared.services.check.MapCheck;
import com.brivatia.netmonitor.shared.services.check.RTSPCheck;
import com.brivatia.netmonitor.shared.to.ChartTO;
import com.brivatia.netmonitor.shared.to.DownCheckTO;
import com.brivatia.netmonitor.shared.to.MeterType;
import com.brivatia.netmonitor.shared.to.PollingStatsTO;
import com.brivatia.netmonitor.shared.to.ValueStateTO;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.List;

import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

import lombok.extern.java.Log;

/**
 * Reads the checks and their poll statistics (RT_STATS) for the check services.
 */
@ParametersAreNonnullByDefault
@Log
public class CheckRepository {

    /**
     * FAIL_COUNT counts STATUS 0. The time aggregates see RT_VALUE only on STATUS 1 rows, because
     * iif yields null otherwise and the aggregates skip nulls. The bounds are exclusive on both
     * ends. A check with no rows in the interval forms no group and is missing from the result.
     */
    private static final String SELECT_POLLING_STATS = "select CHECKS_CHECK_ID, count(*) as POLL_COUNT," +
            " sum(iif(STATUS = 0, 1, 0)) as FAIL_COUNT," +
            " min(iif(STATUS = 1, RT_VALUE, null)) as MIN_TIME," +
            " avg(iif(STATUS = 1, RT_VALUE, null)) as AVG_TIME," +
            " max(iif(STATUS = 1, RT_VALUE, null)) as MAX_TIME" +
            " from RT_STATS where CHECKS_CHECK_ID in (%s) and DATE_TIME > ? and DATE_TIME < ? and STATUS >= 0" +
            " group by CHECKS_CHECK_ID order by CHECKS_CHECK_ID";

    /**
     * The checks that were down in the period for at least sec seconds at a time, with the number
     * and total length of those downtimes.
     */
    public List<DownCheckTO> findDownChecks(List<Integer> checkIds, Date since, Date till, int sec) {
        List<DownCheckTO> result = new ArrayList<>();
        for (ChartTO chart : new ChartRepository().getChartDowntimeValues(checkIds, since, till, sec)) {
            // Only charts with at least one value are kept; each gives the count of its values and
            // its getSumDate total.
            if (!chart.getValues().isEmpty()) {
                result.add(new DownCheckTO(chart.getCheck_id(), chart.getValues().size(), chart.getSumDate()));
            }
        }
        return result;
    }

    /**
     * Polls of each check in the period (not-checked points left out); the response times only
     * when full is set.
     */
    public List<PollingStatsTO> getPollingStats(List<Integer> checkIds, Date since, Date till, boolean full) {
        List<PollingStatsTO> result = new ArrayList<>();
        // With no ids the in-list would have no placeholders, so the database is not asked at all.
        if (checkIds.isEmpty()) {
            return result;
        }
        Connection connection = null;
        PreparedStatement statement = null;
        SafeResultSet rs = null;
        try {
            connection = DbConnection.getConnection();
            statement = connection.prepareStatement(String.format(SELECT_POLLING_STATS, QueryManager.marks(checkIds.size())));
            // The bind order must follow the placeholders: check ids fill the in-list first, then
            // since and till. With 3 ids, the two timestamps land at parameters 4 and 5.
            List<Object> params = new ArrayList<>(checkIds);
            params.add(new Timestamp(since.getTime()));
            params.add(new Timestamp(till.getTime()));
            QueryManager.setParams(statement, params.toArray());
            rs = new SafeResultSet(statement.executeQuery());
            while (rs.next()) {
                PollingStatsTO stats = new PollingStatsTO();
                stats.setCheck_id(rs.getInt("CHECKS_CHECK_ID"));
                stats.setPollCount(rs.getInt("POLL_COUNT"));
                stats.setFailCount(rs.getInt("FAIL_COUNT"));
                // Multiplying by 100.0 first forces floating-point division; in ints, 190 / 200
                // would be 0. For example, POLL_COUNT 200 and FAIL_COUNT 10 give 100.0 * 190 / 200
                // = 95.0. Each returned group has at least one row, so the divisor is never zero.
                stats.setAvailability(100.0 * (stats.getPollCount() - stats.getFailCount()) / stats.getPollCount());
                // If every poll of a check failed, the time columns are SQL NULL and getDouble
                // reads them as 0.0.
                if (full) {
                    stats.setMinTime(rs.getDouble("MIN_TIME"));
                    stats.setAvgTime(rs.getDouble("AVG_TIME"));
                    stats.setMaxTime(rs.getDouble("MAX_TIME"));
                }
                result.add(stats);
            }
        } catch (SQLException e) {
            log.warning(e.getMessage());
        } finally {
            QueryManager.closeResultSet(rs);
            QueryManager.closeStatement(statement);
            QueryManager.closeConnection(connection);
        }
        return result;
    }

    /**
     * The state row is matched on the host's NET_ID and joined left. A check with no state row is
     * still listed, with null LASTSTATE, LASTMESSAGE and LASTVALUE. The host-then-check ordering
     * gives paging a fixed order.
     */
    private static final String SELECT_CHECKS_BY_HOSTS = "select C.CHECK_ID, C.HOSTS_HOST_ID, C.CHECK_TYPE," +
            " D.LASTSTATE, D.LASTMESSAGE, D.LASTVALUE" +
            " from NM_CHECKS C join NM_HOSTS H on H.HOST_ID = C.HOSTS_HOST_ID" +
            " left join NM_CHECKS_DYN D on D.CHECKS_CHECK_ID = C.CHECK_ID and D.NET_ID = H.NET_ID" +
            " where C.HOSTS_HOST_ID in (%s) and C.IS_DELETED is null and C.CHECK_ON > 0" +
            " order by C.HOSTS_HOST_ID, C.CHECK_ID";
    /**
     * A check with several LINE_COLORS rows appears once per row.
     */
    private static final String SELECT_LINE_COLORS = "select L.CHECKS_CHECK_ID, L.LINE_COLOR from LINE_COLORS L" +
            " join NM_CHECKS C on C.CHECK_ID = L.CHECKS_CHECK_ID where C.IS_DELETED is null" +
            " order by L.CHECKS_CHECK_ID";
    /**
     * The %s takes a whole condition that already holds its placeholders, so one query serves both
     * the by-host and the by-id lookups.
     */
    private static final String SELECT_DASHBOARD_CHECKS = "select C.*, D.LASTSTATE, D.LASTVALUE, D.LASTCHECKTIME" +
            " from NM_CHECKS C join NM_HOSTS H on H.HOST_ID = C.HOSTS_HOST_ID" +
            " left join NM_CHECKS_DYN D on D.CHECKS_CHECK_ID = C.CHECK_ID and D.NET_ID = H.NET_ID" +
            " where C.IS_DELETED is null and %s order by C.HOSTS_HOST_ID, C.CHECK_ID";
    /**
     * Both joins are left joins. RTSP_URL is null when the check has no such parameter row, and
     * IMAGE_BIN is null when no picture is stored. The %s condition picks the check ids or host
     * ids.
     */
    private static final String SELECT_RTSP_CHECKS = "select C.CHECK_ID, C.HOSTS_HOST_ID, P.PARAM_VALUE as RTSP_URL, I.IMAGE_BIN" +
            " from NM_CHECKS C" +
            " left join NM_CHECK_PARAMS P on P.CHECKS_CHECK_ID = C.CHECK_ID and P.PARAM_NAME = 'RTSP_URL'" +
            " left join RTSP_IMAGES I on I.CHECKS_CHECK_ID = C.CHECK_ID" +
            " where C.CHECK_TYPE = 41 and C.IS_DELETED is null and %s order by C.HOSTS_HOST_ID, C.CHECK_ID";
    /**
     * The one-day window is measured from the database's current_timestamp, not from the server's
     * clock.
     */
    private static final String SELECT_CHART_VALUES = "select DATE_TIME, VAR_VALUE, STATUS from VAR_STATS" +
            " where CHECKS_CHECK_ID = ? and DATE_TIME > dateadd(-1 day to current_timestamp) order by DATE_TIME";

    /**
     * The enabled checks of the hosts with their last state, by host and check id; pageSize 0
     * gives them all, otherwise pageSize of them from startIndex.
     */
    public List<Check> findChecksByHosts(List<Integer> hostIds, int startIndex, int pageSize) {
        List<Check> result = new ArrayList<>();
        if (hostIds.isEmpty()) {
            return result;
        }
        String sql = String.format(SELECT_CHECKS_BY_HOSTS, QueryManager.marks(hostIds.size()));
        // The offset/fetch clause comes after the order by, so each page is a slice of the
        // host-then-check ordering.
        if (pageSize > 0) {
            sql += " offset ? rows fetch next ? rows only";
        }
        Connection connection = null;
        PreparedStatement statement = null;
        SafeResultSet rs = null;
        try {
            connection = DbConnection.getConnection();
            statement = connection.prepareStatement(sql);
            QueryManager.setParams(statement, hostIds.toArray());
            if (pageSize > 0) {
                // The paging values follow the host ids in placeholder order. With 3 hosts, the
                // offset binds to parameter 4 and the row count to parameter 5.
                statement.setInt(hostIds.size() + 1, startIndex);
                statement.setInt(hostIds.size() + 2, pageSize);
            }
            rs = new SafeResultSet(statement.executeQuery());
            while (rs.next()) {
                Check check = new Check();
                check.setId(rs.getInt("CHECK_ID"));
                check.setHostId(rs.getInt("HOSTS_HOST_ID"));
                check.setType(rs.getInt("CHECK_TYPE"));
                check.setState(state(rs.getString("LASTSTATE")));
                String message = rs.getString("LASTMESSAGE");
                // A missing message becomes an empty string, while the last value may stay null.
                check.setLastMessage(message == null ? "" : message);
                check.setLastValue(rs.getString("LASTVALUE"));
                result.add(check);
            }
        } catch (SQLException e) {
            log.warning(e.getMessage());
        } finally {
            QueryManager.closeResultSet(rs);
            QueryManager.closeStatement(statement);
            QueryManager.closeConnection(connection);
        }
        return result;
    }

    /** The current colour of the map lines of each check that has one. */
    public List<MapCheck> getCurrentLineColors() {
        List<MapCheck> result = new ArrayList<>();
        Connection connection = null;
        PreparedStatement statement = null;
        SafeResultSet rs = null;
        try {
            connection = DbConnection.getConnection();
            statement = connection.prepareStatement(SELECT_LINE_COLORS);
            rs = new SafeResultSet(statement.executeQuery());
            while (rs.next()) {
                result.add(new MapCheck(rs.getInt("CHECKS_CHECK_ID"), rs.getString("LINE_COLOR")));
            }
        } catch (SQLException e) {
            log.warning(e.getMessage());
        } finally {
            QueryManager.closeResultSet(rs);
            QueryManager.closeStatement(statement);
            QueryManager.closeConnection(connection);
        }
        return result;
    }

    /** The checks of the hosts that have a meter. */
    public List<DashboardCheck> findDashboardChecksByHosts(List<Integer> hostIds) {
        // Only checks with a meter type are listed per host. The by-id lookup has no such filter,
        // so it can also return checks whose meter type stays unset.
        return findDashboardChecks("C.METER_TYPE is not null and C.HOSTS_HOST_ID in (%s)", hostIds);
    }

    public List<DashboardCheck> findDashboardChecksByChecksID(List<Integer> checkIds) {
        return findDashboardChecks("C.CHECK_ID in (%s)", checkIds);
    }

    private List<DashboardCheck> findDashboardChecks(String where, List<Integer> ids) {
        List<DashboardCheck> result = new ArrayList<>();
        if (ids.isEmpty()) {
            return result;
        }
        Connection connection = null;
        PreparedStatement statement = null;
        SafeResultSet rs = null;
        try {
            connection = DbConnection.getConnection();
            statement = connection.prepareStatement(String.format(SELECT_DASHBOARD_CHECKS,
                    String.format(where, QueryManager.marks(ids.size()))));
            QueryManager.setParams(statement, ids.toArray());
            rs = new SafeResultSet(statement.executeQuery());
            while (rs.next()) {
                DashboardCheck check = new DashboardCheck();
                check.setId(rs.getInt("CHECK_ID"));
                check.setHostId(rs.getInt("HOSTS_HOST_ID"));
                check.setType(rs.getInt("CHECK_TYPE"));
                check.setDescription(rs.getString("DESCRIPTION"));
                check.setUnits(rs.getString("UNITS"));
                check.setMinValue(rs.getDouble("MIN_VALUE"));
                check.setMaxValue(rs.getDouble("MAX_VALUE"));
                check.setFactorValue(rs.getDouble("FACTOR_VALUE"));
                // getInt would read a NULL METER_TYPE as 0, which looks the same as the first
                // constant, so NULL is detected through getString. The stored number is used as a
                // MeterType ordinal, so the order of the constants must match the stored values.
                if (rs.getString("METER_TYPE") != null) {
                    check.setMeterType(MeterType.values()[rs.getInt("METER_TYPE")]);
                }
                check.setState(state(rs.getString("LASTSTATE")));
                check.setLastValue(rs.getString("LASTVALUE"));
                // getTimestamp keeps SQL NULL as null, so a check without a state row has no last
                // check time.
                check.setLastCheckTime(rs.getTimestamp("LASTCHECKTIME"));
                result.add(check);
            }
        } catch (SQLException e) {
            log.warning(e.getMessage());
        } finally {
            QueryManager.closeResultSet(rs);
            QueryManager.closeStatement(statement);
            QueryManager.closeConnection(connection);
        }
        return result;
    }

    public List<RTSPCheck> findRTSPChecksByCheckId(List<Integer> checkIds) {
        return findRTSPChecks("C.CHECK_ID in (%s)", checkIds);
    }

    public List<RTSPCheck> findRTSPChecksByHosts(List<Integer> hostIds) {
        return findRTSPChecks("C.HOSTS_HOST_ID in (%s)", hostIds);
    }

    /** RTSP checks with their URL and last picture (Base64, null when none). */
    private List<RTSPCheck> findRTSPChecks(String where, List<Integer> ids) {
        List<RTSPCheck> result = new ArrayList<>();
        if (ids.isEmpty()) {
            return result;
        }
        Connection connection = null;
        PreparedStatement statement = null;
        SafeResultSet rs = null;
        try {
            connection = DbConnection.getConnection();
            statement = connection.prepareStatement(String.format(SELECT_RTSP_CHECKS,
                    String.format(where, QueryManager.marks(ids.size()))));
            QueryManager.setParams(statement, ids.toArray());
            rs = new SafeResultSet(statement.executeQuery());
            while (rs.next()) {
                // The picture is Base64-encoded so it can be carried as a String. A null IMAGE_BIN
                // stays null, and an empty one becomes an empty string.
                byte[] image = rs.getBytes("IMAGE_BIN");
                result.add(new RTSPCheck(rs.getInt("CHECK_ID"), rs.getInt("HOSTS_HOST_ID"), rs.getString("RTSP_URL"),
                        image == null ? null : Base64.getEncoder().encodeToString(image)));
            }
        } catch (SQLException e) {
            log.warning(e.getMessage());
        } finally {
            QueryManager.closeResultSet(rs);
            QueryManager.closeStatement(statement);
            QueryManager.closeConnection(connection);
        }
        return result;
    }

    /** The values the check read in the last day (VAR_STATS), oldest first. */
    public ChartTO findChartTOByCheckID(Integer checkId) {
        // The chart is created before the query, so a failed query still returns it with whatever
        // values were read.
        ChartTO chart = new ChartTO(checkId);
        Connection connection = null;
        PreparedStatement statement = null;
        SafeResultSet rs = null;
        try {
            connection = DbConnection.getConnection();
            statement = connection.prepareStatement(SELECT_CHART_VALUES);
            statement.setInt(1, checkId);
            rs = new SafeResultSet(statement.executeQuery());
            while (rs.next()) {
                chart.getValues().add(new ValueStateTO(rs.getTimestamp("DATE_TIME"), rs.getDouble("VAR_VALUE"), rs.getInt("STATUS")));
            }
        } catch (SQLException e) {
            log.warning(e.getMessage());
        } finally {
            QueryManager.closeResultSet(rs);
            QueryManager.closeStatement(statement);
            QueryManager.closeConnection(connection);
        }
        return chart;
    }

    /** NM_CHECKS_DYN.LASTSTATE: 0 to 3 are the states in their order; none or -1 is not checked. */
    private static Check.State state(@Nullable String lastState) {
        // A null LASTSTATE counts as -1. The trim lets padded text such as ' 2 ' parse. Values
        // from 0 up to one below NOT_CHECKED's ordinal pick the constant at that ordinal, so '2'
        // gives values()[2]. Negative values and values at or above that ordinal become
        // NOT_CHECKED.
        int value = lastState == null ? -1 : Integer.parseInt(lastState.trim());
        return value >= 0 && value < Check.State.NOT_CHECKED.ordinal() ? Check.State.values()[value] : Check.State.NOT_CHECKED;
    }
}
