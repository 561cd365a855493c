/*
 * Returns the number of rows in the LOG_TRAP table using one count query on a fresh connection.
 * Any failure is printed to standard error and reported as zero.
 */
package com.brivatia.netmonitor.server.services.log;

import com.brivatia.netmonitor.server.QueryManager;
import com.brivatia.netmonitor.server.SafeResultSet;
import com.brivatia.netmonitor.server.db.DbConnection;

import java.sql.Connection;
import java.sql.Statement;

import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public class TrapRepository
{
    
    private static final String RECORDS_COUNT = "SELECT count(*) AS CNT FROM LOG_TRAP;";
    
    public long getRecordCount()
    {
        long result = 0l;
        Connection connection = null;
        SafeResultSet resultSet = null;
        Statement statement = null;
        try {
            connection = DbConnection.getConnection();
            statement = connection.createStatement();
            resultSet = new SafeResultSet(statement.executeQuery(RECORDS_COUNT));

            // The count query yields a single row, so the loop adds one value. If there are no
            // rows the result stays zero.
            while (resultSet.next()) {
                result += resultSet.getLong(1);
            }
        } catch (Exception e) {
            // All exceptions, including a failed connection, are swallowed here. A caller cannot
            // tell zero records apart from a database error.
            e.printStackTrace();
        } finally {
            QueryManager.closeStatement(statement);
            QueryManager.closeConnection(connection);
            QueryManager.closeResultSet(resultSet);
        }
        return result;
    }
    
}
