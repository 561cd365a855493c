/*
 * Turns raw response-time rows for a set of checks into per-check downtime charts. One JDBC query
 * loads every sample for the requested checks and time window, already sorted by check and time.
 * The rows are grouped into one ChartTO per check with findOrCreateChartTOByCheckId. A second pass
 * walks each check's samples in time order and merges consecutive "black" samples into downtime
 * intervals. Each interval becomes a start time plus a length in seconds, and the lengths are also
 * summed per chart.
 */
package com.brivatia.netmonitor.server.services.chart;

import com.brivatia.netmonitor.server.QueryManager;
import com.brivatia.netmonitor.server.SafeResultSet;
import com.brivatia.netmonitor.server.db.DbConnection;
import com.brivatia.netmonitor.shared.to.ChartTO;
import com.brivatia.netmonitor.shared.to.ValueStateTO;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.annotation.ParametersAreNonnullByDefault;

import lombok.extern.java.Log;

import org.springframework.dao.EmptyResultDataAccessException;

/**
 * This repository class incorporates database access logic to retrieve {@link ValueStateTO} instances
 * from the DB to form downtime charts.
 *
 * <p>The current implementation uses low-level JDBC connections
 * and manual result set iteration.
 *
 */
@ParametersAreNonnullByDefault
@Log
public class ChartRepository {

    /**
     * Returns one chart per check that has at least one sample strictly between since and till.
     * Each chart's values are downtime intervals, not raw samples, and sumDate holds their total
     * length in seconds. Intervals shorter than minDowntimeSec are dropped from both the values
     * and the total.
     */
    public List<ChartTO> getChartDowntimeValues(List<Integer> checkIds, Date since, Date till, int minDowntimeSec) {
        List<ChartTO> result = new ArrayList<>();

        Connection connection = null;
        SafeResultSet rs = null;
        Statement statement = null;

        List<ChartTO> downtimeCharts = new ArrayList<>();
        try {
            // The timestamps are embedded in the SQL as quoted text in this day-first pattern, so
            // the database must accept this literal format for DATE_TIME comparisons.
            DateFormat dateFormat = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss");
            String dtTill = dateFormat.format(till), dtSince = dateFormat.format(since);

            connection = DbConnection.getConnection();
            statement = connection.createStatement();

            // Stream.of on a List yields a single element, the list itself, so this produces its
            // toString, e.g. "[3, 7, 12]". The bracket strip below turns that into "3, 7, 12" for
            // the IN clause.
            String idsStr = Stream.of(checkIds).map(String::valueOf).collect(Collectors.joining(", "));
            if (idsStr.startsWith("[")) {
                idsStr = idsStr.substring(1, idsStr.length() - 1);
            }

            // The replaceAll calls bind only to the last string literal, which is where both
            // placeholders sit. Both bounds are exclusive. The ordering by check id and then time
            // is what the interval pass below relies on.
            String sql = "select * from RT_STATS " +
                    " where CHECKS_CHECK_ID in(" + idsStr + ")" +
                    " and DATE_TIME > 'dtSince' and DATE_TIME < 'dtTill' order by CHECKS_CHECK_ID asc, DATE_TIME asc;"
                    .replaceAll("dtSince", dtSince)
                    .replaceAll("dtTill", dtTill);
            rs = new SafeResultSet(statement.executeQuery(sql));

            // Each row is appended to its check's chart in query order, so every chart's values
            // end up sorted by time.
            while (rs.next()) {
                ValueStateTO valueStateTO = new ValueStateTO(
                        rs.getTimestamp("DATE_TIME"),
                        rs.getDouble("RT_VALUE"),
                        rs.getInt("STATUS"));

                int check_id = rs.getInt("CHECKS_CHECK_ID");
                ChartTO chartTO = findOrCreateChartTOByCheckId(check_id, result);
                chartTO.getValues().add(valueStateTO);
            }

            // The result charts are fresh objects holding only intervals; the grouped raw charts
            // in result are not returned.
            for (ChartTO chartTO : result) {
                ChartTO chart = new ChartTO(chartTO.getCheck_id());
                downtimeCharts.add(chart);

                // isDTBegin marks that a run of black samples is open, and DT_StartTime holds the
                // timestamp of that run's first sample.
                boolean isDTBegin = false;
                Timestamp minDate = new Timestamp(till.getTime());
                Timestamp maxDate = new Timestamp(since.getTime());
                Timestamp DT_StartTime = new Timestamp(since.getTime());

                for (int j = 0; j < chartTO.getValues().size(); j++) {
                    ValueStateTO value = chartTO.getValues().get(j);
                    Timestamp timestamp = value.getTimestamp();

                    if (timestamp.before(minDate)) {
                        minDate = timestamp;
                    }
                    if (timestamp.after(maxDate)) {
                        maxDate = timestamp;
                    }

                    // A black sample opens a run if none is open; later black samples in the same
                    // run keep the original start time.
                    if (value.isBlack()) {
                        // черные точки
                        if (!isDTBegin) {
                            DT_StartTime = timestamp;
                        }
                        isDTBegin = true;

                        boolean doCount = false;

                        // A run still open at the last sample would never meet a non-black sample
                        // to close it, so it is closed here at the last black sample's own
                        // timestamp.
                        if (j == chartTO.getValues().size() - 1) {
                            // последняя точка серии
                            doCount = true;
                        } else if (j < chartTO.getValues().size() - 1) {
                            ValueStateTO valueNext = chartTO.getValues().get(j + 1);
                            if (valueNext.getTimestamp().after(till)) {
                                doCount = true;
                            }
                        }

                        if (doCount) { // end of blacks
                            isDTBegin = false;
                            Timestamp DT_EndTime = timestamp;

                            // Integer division truncates to whole seconds, e.g. 10:00:00.000 to
                            // 10:00:59.900 gives 59. A run of one black sample gives 0. With
                            // minDowntimeSec of 0 that is raised to 1, so such a run still shows
                            // up and adds 1 to the total.
                            long downtime = (DT_EndTime.getTime() - DT_StartTime.getTime()) / 1000L;
                            if (downtime == 0L && minDowntimeSec == 0) {
                                downtime = 1L;
                            }
                            if (downtime >= minDowntimeSec) {
                                chart.getValues().add(ValueStateTO.good(DT_StartTime, downtime));
                                chart.setSumDate(chart.getSumDate() + downtime);
                            }
                        }
                    } else {
                        // остальные точки
                        if (isDTBegin) {
                            // A non-black sample closes the open run. The downtime is normally
                            // measured up to this sample's timestamp.
                            isDTBegin = false;

                            Timestamp DT_EndTime = timestamp;
                            // For a gap sample the end is taken from the previous sample instead.
                            // Example: black at 10:00:00, black at 10:00:30, gap at 10:01:00 gives
                            // 30 seconds rather than 60.
                            if (value.isGap() && j > 0) {
                                ValueStateTO valuePrevious = chartTO.getValues().get(j - 1);
                                DT_EndTime = valuePrevious.getTimestamp();
                            }

                            long downtime = (DT_EndTime.getTime() - DT_StartTime.getTime()) / 1000L;
                            if (downtime == 0L && minDowntimeSec == 0) {
                                downtime = 1L;
                            }
                            if (downtime >= minDowntimeSec) {
                                chart.getValues().add(ValueStateTO.good(DT_StartTime, downtime));
                                chart.setSumDate(chart.getSumDate() + downtime);
                            }
                        }
                    }
                }
            }
        } catch (EmptyResultDataAccessException | SQLException e) {
            // an empty or partial list would read as a chart with no downtime
            throw new IllegalStateException(e);
        } finally {
            // Resources are closed in reverse order of opening, on success and on failure alike.
            QueryManager.closeResultSet(rs);
            QueryManager.closeStatement(statement);
            QueryManager.closeConnection(connection);
        }

        return downtimeCharts;
    }

    /**
     * Linear search for the chart with this check id, appending a new one at the end when none
     * matches. Because rows arrive sorted by check id, the charts in the list end up in ascending
     * id order. Each call scans the whole list, so cost grows with the number of distinct checks.
     */
    public static ChartTO findOrCreateChartTOByCheckId(int check_id, List<ChartTO> result) {
        ChartTO chartTO = null;
        for (ChartTO cto : result) {
            if (cto.getCheck_id() == check_id) {
                chartTO = cto;
                break;
            }
        }
        if (chartTO == null) {
            chartTO = new ChartTO(check_id);
            result.add(chartTO);
        }
        return chartTO;
    }
}
