package com.brivatia.netmonitor.server.services.check;

import com.brivatia.netmonitor.server.QueryManager;
import com.brivatia.netmonitor.server.SafeResultSet;
import com.brivatia.netmonitor.server.db.DbConnection;
import com.brivatia.netmonitor.server.services.chart.ChartRepository;
import com.brivatia.netmonitor.shared.to.ChartTO;
import com.brivatia.netmonitor.shared.to.DownCheckTO;
import com.brivatia.netmonitor.shared.to.PollingStatsTO;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import javax.annotation.ParametersAreNonnullByDefault;

import lombok.extern.java.Log;

/**
 * Reads the checks and their poll statistics (RT_STATS) for the check services.
 */
@ParametersAreNonnullByDefault
@Log
public class CheckRepository {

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
        if (checkIds.isEmpty()) {
            return result;
        }
        Connection connection = null;
        PreparedStatement statement = null;
        SafeResultSet rs = null;
        try {
            connection = DbConnection.getConnection();
            statement = connection.prepareStatement(String.format(SELECT_POLLING_STATS,
                    String.join(",", Collections.nCopies(checkIds.size(), "?"))));
            int i = 1;
            for (Integer checkId : checkIds) {
                statement.setInt(i++, checkId);
            }
            statement.setTimestamp(i++, new Timestamp(since.getTime()));
            statement.setTimestamp(i, new Timestamp(till.getTime()));
            rs = new SafeResultSet(statement.executeQuery());
            while (rs.next()) {
                PollingStatsTO stats = new PollingStatsTO();
                stats.setCheck_id(rs.getInt("CHECKS_CHECK_ID"));
                stats.setPollCount(rs.getInt("POLL_COUNT"));
                stats.setFailCount(rs.getInt("FAIL_COUNT"));
                stats.setAvailability(100.0 * (stats.getPollCount() - stats.getFailCount()) / stats.getPollCount());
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
}
