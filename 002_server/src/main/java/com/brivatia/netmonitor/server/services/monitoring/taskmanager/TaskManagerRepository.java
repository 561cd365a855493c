/*
 * Reads and rewrites the scheduler's task list in the Tasks table, translating between the integer
 * codes stored there and the shared enums. getAll joins each task to its check, to the check's
 * dynamic state and to its host's server row, and builds a localized last message for run-check
 * tasks. save deletes every row and inserts the given list, using each task's list position as its
 * task_id. Because getAll orders by task_id, the order the client sends becomes the order it reads
 * back. After saving, one row with a fixed action id is inserted into Actions.
 */
package com.brivatia.netmonitor.server.services.monitoring.taskmanager;

import com.brivatia.netmonitor.server.QueryManager;
import com.brivatia.netmonitor.server.SafeResultSet;
import com.brivatia.netmonitor.server.db.DbConnection;
import com.brivatia.netmonitor.shared.services.monitoring.taskmanager.TaskManagerAction;
import com.brivatia.netmonitor.shared.services.monitoring.taskmanager.TaskManagerPeriod;
import com.brivatia.netmonitor.shared.services.monitoring.taskmanager.TaskManagerResult;
import com.brivatia.netmonitor.shared.services.monitoring.taskmanager.TaskManagerTask;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.ResourceBundle;

import javax.annotation.ParametersAreNonnullByDefault;

import org.springframework.transaction.annotation.Transactional;

/**
 * Package-private and without instance fields; TaskManagerServiceImpl creates a new instance for
 * each call, so nothing carries over between calls except what is in the database.
 */
@ParametersAreNonnullByDefault
class TaskManagerRepository
{

    private static final String TABLE = "Tasks";

    /**
     * last_state is forced to -1 when the task's host has no server row, or when that server's
     * is_alive stamp is earlier than CURRENT_TIMESTAMP minus the fixed offset. Otherwise it is the
     * check's laststate. The LEFT JOINs keep tasks whose check no longer exists; their check
     * columns come back null.
     */
    private static final String SELECT_ALL_SQL = "SELECT taskname, action_type, tasks.check_id, tasks.host_id, check_caption, enabled, start_date, last_time, last_result, run_period, day_period, week_period, days_of_week, month_period, host_addresses, last_message, ChecksDyn.lastmessage AS check_last_message, servers.net_id, servers.is_alive, iif(((servers.net_id is null) or (servers.is_alive < (CURRENT_TIMESTAMP - 0.000694444))), -1, ChecksDyn.laststate ) as last_state, num_retries" +
            " FROM Tasks LEFT JOIN Nm_checks AS Checks ON Tasks.check_id = Checks.check_id AND Tasks.host_id = Checks.hosts_host_id LEFT JOIN nm_checks_dyn AS ChecksDyn ON Checks.check_id = ChecksDyn.checks_check_id LEFT JOIN nm_hosts ON (Checks.hosts_host_id = nm_hosts.host_id) LEFT JOIN servers ON (nm_hosts.net_id = servers.net_id)" +
            " ORDER BY task_id;";
    private static final String DELETE_ALL_SQL = "DELETE FROM " + TABLE;
    /**
     * Sixteen placeholders, bound in this column order by save. last_message and num_retries are
     * not among the written columns.
     */
    private static final String INSERT_SQL = "INSERT INTO " + TABLE + " (task_id, taskname, action_type, check_id, host_id, check_caption, enabled, start_date, last_time, last_result, run_period, day_period, week_period, days_of_week, month_period, host_addresses) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
    private static final String INSERT_ACTION_SQL = "INSERT INTO Actions (action_id, net_id, check_id, host_id, param, param2) VALUES (?,?,?,?,?,?)";

    /**
     * Action id written into Actions by insertAction after every save.
     */
    private static final int DBA_EDITTASKSET = 34;

    /**
     * A failing query is thrown, so the client never gets part of the list, which a save would
     * then write back as the whole.
     */
    @Transactional(readOnly = true)
    List<TaskManagerTask> getAll(String locale)
    {
        // Stays empty when Tasks has no rows; a query failure never returns it.
        List<TaskManagerTask> taskManagerTaskList = new ArrayList<>();

        Connection connection = null;
        SafeResultSet resultSet = null;
        Statement statement = null;
        TaskManagerAction action;
        TaskManagerResult lastResult;
        TaskManagerPeriod runPeriod;
        String lastMessage;

        try {
            connection = DbConnection.getConnection();
            statement = connection.createStatement();
            resultSet = new SafeResultSet(statement.executeQuery(SELECT_ALL_SQL));

            while (resultSet.next())
            {
                TaskManagerTask taskManagerTask = new TaskManagerTask();

                // An unknown code falls back to RUN_CHECK. A row with code 9 is read as a
                // run-check task, and saving the list back stores it as 0. The three code switches
                // here mirror those in save, so changing a code means changing both sides.
                switch (resultSet.getInt("action_type"))
                {
                    case 0:
                        action = TaskManagerAction.RUN_CHECK;
                        break;
                    case 1:
                        action = TaskManagerAction.CHECK_HOST;
                        break;
                    case 2:
                        action = TaskManagerAction.SAVE_REPORT;
                        break;
                    case 3:
                        action = TaskManagerAction.SEND_REPORT;
                        break;
                    case 4:
                        action = TaskManagerAction.BACKUP_DATABASE;
                        break;
                    case 5:
                        action = TaskManagerAction.CLEAR_STAT;
                        break;
                    default:
                        action = TaskManagerAction.RUN_CHECK;
                        break;
                }

                // An unknown result code reads as NOT_EXECUTED, the same as -1.
                switch (resultSet.getInt("last_result"))
                {
                    case -1:
                        lastResult = TaskManagerResult.NOT_EXECUTED;
                        break;
                    case 0:
                        lastResult = TaskManagerResult.FAILED;
                        break;
                    case 1:
                        lastResult = TaskManagerResult.EXECUTED;
                        break;
                    default:
                        lastResult = TaskManagerResult.NOT_EXECUTED;
                        break;
                }

                // An unknown period code reads as ONCE, the same as 0.
                switch (resultSet.getInt("run_period"))
                {
                    case 0:
                        runPeriod = TaskManagerPeriod.ONCE;
                        break;
                    case 1:
                        runPeriod = TaskManagerPeriod.DAILY;
                        break;
                    case 2:
                        runPeriod = TaskManagerPeriod.WEEKLY;
                        break;
                    case 3:
                        runPeriod = TaskManagerPeriod.MONTHLY;
                        break;
                    default:
                        runPeriod = TaskManagerPeriod.ONCE;
                        break;
                }

                // Looked up again for every row with the caller's language tag. getBundle throws
                // MissingResourceException when no CSVText bundle can be found, and getString
                // throws it for a missing key. Neither exception is caught here.
                ResourceBundle bundle = ResourceBundle.getBundle("CSVText", Locale.forLanguageTag(locale));

                // Only run-check tasks get a message built from the live check state. Every other
                // action uses the stored last_message as it is, which may be null.
                if (action == TaskManagerAction.RUN_CHECK) {
                    int lastState = resultSet.getInt("last_state");
                    int numRetries = resultSet.getInt("num_retries");
                    String checkLastMessage = resultSet.getString("check_last_message");

                    // A null check_last_message, as the LEFT JOINs give when the check row is
                    // gone, is reported with the deleted-check text alone, with no suffix
                    // appended.
                    if (checkLastMessage == null) {
                        lastMessage = bundle.getString("check_wasDeleted");
                    } else {
                        switch (lastState)
                        {
                            case -1:
                                lastMessage = bundle.getString("check_wasNotTry");
                                break;
                            case 0:
                                lastMessage  = bundle.getString("check_Failed");
                                break;
                            case 1:
                                lastMessage  = bundle.getString("check_Successful");
                                break;
                            case 2:
                                lastMessage  = bundle.getString("check_errorDep");
                                break;
                            case 3:
                                // The retry count is appended directly to the text. With
                                // num_retries 2, this gives the processing text followed by 2,
                                // before the suffix added below.
                                lastMessage = bundle.getString("check_Processing") + numRetries;
                                break;
                            default:
                                lastMessage  = bundle.getString("check_wasNotTry");
                                break;
                        }

                        // For example, lastState 0 with check message timeout gives the failed
                        // text followed by ": timeout".
                        lastMessage += ": " + checkLastMessage;
                    }
                } else {
                    lastMessage  = resultSet.getString("last_message");
                }

                // The remaining columns are copied straight across. check_id and host_id come from
                // Tasks, not from the joined check, so they survive a deleted check.
                taskManagerTask.setName(resultSet.getString("taskname"));
                taskManagerTask.setAction(action);
                taskManagerTask.setCheckId(resultSet.getInt("check_id"));
                taskManagerTask.setHostId(resultSet.getInt("host_id"));
                taskManagerTask.setCheckParameter(resultSet.getString("check_caption"));
                taskManagerTask.setEnabled(resultSet.getBoolean("enabled"));
                taskManagerTask.setStartTime(resultSet.getTimestamp("start_date"));
                taskManagerTask.setLastTime(resultSet.getTimestamp("last_time"));
                taskManagerTask.setLastResult(lastResult);
                taskManagerTask.setRunPeriod(runPeriod);
                taskManagerTask.setDayPeriod(resultSet.getInt("day_period"));
                taskManagerTask.setWeekPeriod(resultSet.getInt("week_period"));
                taskManagerTask.setDaysOfWeek(resultSet.getInt("days_of_week"));
                taskManagerTask.setMonthPeriod(resultSet.getInt("month_period"));
                taskManagerTask.setHosts(resultSet.getString("host_addresses"));
                taskManagerTask.setLastMessage(lastMessage);

                taskManagerTaskList.add(taskManagerTask);
            }
        } catch (SQLException e) {
            // Wrapped as unchecked because getAll declares no checked exception. The caller gets
            // the exception instead of any rows.
            throw new IllegalStateException(e);
        } finally {
            // Closed in reverse order of opening. Any of them may still be null here when an
            // earlier step threw.
            QueryManager.closeResultSet(resultSet);
            QueryManager.closeStatement(statement);
            QueryManager.closeConnection(connection);
        }

        return taskManagerTaskList;
    }

    /**
     * Empties Tasks on its own connection. An SQLException propagates to save's outer catch, so
     * when the delete fails no task is inserted.
     */
    private void deleteAllFromTable() throws SQLException
    {
        Connection connection = null;
        PreparedStatement preparedStatement = null;

        try {
            connection = DbConnection.getConnection();
            preparedStatement = connection.prepareStatement(DELETE_ALL_SQL);
            preparedStatement.execute();
        } finally {
            QueryManager.closeStatement(preparedStatement);
            QueryManager.closeConnection(connection);
        }
    }

    /**
     * Replaces all tasks: it empties the table, then inserts each task on its own connection. A
     * row that fails is printed and skipped, and later rows are still inserted. insertAction runs
     * after the loop even if the delete or some inserts failed. Answers false when any of them
     * failed.
     */
    @Transactional
    boolean save(List<TaskManagerTask> taskManagerTaskList)
    {
        // Starts true and turns false only inside a catch, so a single failure anywhere makes the
        // whole save report false.
        boolean saved = true;
        try {
            deleteAllFromTable();

            // The index i becomes task_id, so ids run from 0 to n-1 in list order; a list of three
            // tasks is stored with ids 0, 1 and 2.
            for (int i = 0; i < taskManagerTaskList.size(); i++)
            {
                TaskManagerTask item = taskManagerTaskList.get(i);

                Connection connection = null;
                SafeResultSet resultSet = null;
                PreparedStatement statement = null;
                int action;
                int lastResult;
                int runPeriod;

                try {
                    // Each task gets its own connection and statement, opened and closed within
                    // this iteration.
                    connection = DbConnection.getConnection();
                    statement = connection.prepareStatement(INSERT_SQL);

                    // Inverse of getAll's mapping. The enum getters must not return null: a switch
                    // on null throws NullPointerException, which neither catch here handles, so
                    // save then ends without calling insertAction.
                    switch (item.getAction()) {
                        case RUN_CHECK:
                            action = 0;
                            break;
                        case CHECK_HOST:
                            action = 1;
                            break;
                        case SAVE_REPORT:
                            action = 2;
                            break;
                        case SEND_REPORT:
                            action = 3;
                            break;
                        case BACKUP_DATABASE:
                            action = 4;
                            break;
                        case CLEAR_STAT:
                            action = 5;
                            break;
                        default:
                            action = 0;
                            break;
                    }

                    switch (item.getLastResult()) {
                        case NOT_EXECUTED:
                            lastResult = -1;
                            break;
                        case FAILED:
                            lastResult = 0;
                            break;
                        case EXECUTED:
                            lastResult = 1;
                            break;
                        default:
                            lastResult = -1;
                            break;
                    }

                    switch (item.getRunPeriod()) {
                        case ONCE:
                            runPeriod = 0;
                            break;
                        case DAILY:
                            runPeriod = 1;
                            break;
                        case WEEKLY:
                            runPeriod = 2;
                            break;
                        case MONTHLY:
                            runPeriod = 3;
                            break;
                        default:
                            runPeriod = 0;
                            break;
                    }

                    // Parameter indexes follow the column order of INSERT_SQL.
                    statement.setInt(1, i);
                    statement.setString(2, item.getName());
                    statement.setInt(3, action);
                    statement.setInt(4, item.getCheckId());
                    statement.setInt(5, item.getHostId());
                    statement.setString(6, item.getCheckParameter());
                    statement.setBoolean(7, item.isEnabled());
                    // getStartTime must be non-null; its milliseconds are copied into a new
                    // Timestamp.
                    statement.setTimestamp(8, new Timestamp(item.getStartTime().getTime()));
                    if (item.getLastResult() == TaskManagerResult.NOT_EXECUTED) {
                        // a task that never ran stores 0 as its last run time
                        statement.setTimestamp(9, new Timestamp(0));
                    } else {
                        // Read only when the task has a result other than NOT_EXECUTED, so
                        // lastTime may be null for a task that never ran.
                        statement.setTimestamp(9, new Timestamp(item.getLastTime().getTime()));
                    }
                    statement.setInt(10, lastResult);
                    statement.setInt(11, runPeriod);
                    statement.setInt(12, item.getDayPeriod());
                    statement.setInt(13, item.getWeekPeriod());
                    statement.setInt(14, item.getDaysOfWeek());
                    statement.setInt(15, item.getMonthPeriod());
                    statement.setString(16, item.getHosts());

                    statement.execute();

                    statement.close();
                } catch (SQLException e) {
                    // A failed row leaves a gap in task_id. If the task at index 1 fails, the
                    // stored ids are 0 and 2, which still sort in list order.
                    e.printStackTrace();
                    saved = false;
                } finally {
                    QueryManager.closeResultSet(resultSet);
                    QueryManager.closeStatement(statement);
                    QueryManager.closeConnection(connection);
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
            saved = false;
        }

        // Any failure is printed inside insertAction and does not change the returned flag.
        insertAction();
        return saved;
    }

    /**
     * Writes one Actions row with DBA_EDITTASKSET and the fixed values set below, on its own
     * connection. An SQLException is printed and swallowed, and nothing is returned.
     */
    private void insertAction()
    {
        Connection connection = null;
        SafeResultSet resultSet = null;
        Statement statement = null;
        String sql;
        int netId = 1;
        int checkId = 0;
        int hostId = 0;
        String param = "";
        String param2 = "";

        try {
            connection = DbConnection.getConnection();
            statement = connection.createStatement();
            // Built only from the local values above, so every save writes the same row.
            sql = "INSERT INTO Actions (action_id, net_id, check_id, host_id, param, param2) VALUES (" + DBA_EDITTASKSET + ", " + netId + ", " + checkId + ", " + hostId + ", '" + param + "', '" + param2 + "')";
            statement.execute(sql);
            statement.close();
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            QueryManager.closeResultSet(resultSet);
            QueryManager.closeStatement(statement);
            QueryManager.closeConnection(connection);
        }
    }
}
