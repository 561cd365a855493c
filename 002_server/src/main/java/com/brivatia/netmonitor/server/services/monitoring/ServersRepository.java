/*
 * Sets the alert-disable flag of one server row in the SERVERS table, chosen by its net id, and
 * reports whether the update ran without an SQL error.
 */
package com.brivatia.netmonitor.server.services.monitoring;

import com.brivatia.netmonitor.server.QueryManager;
import com.brivatia.netmonitor.server.SafeResultSet;
import com.brivatia.netmonitor.server.db.DbConnection;
import com.brivatia.netmonitor.shared.Utils;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;

public class ServersRepository {

    private static final String INSERT_SERVERS_SQL = "UPDATE SERVERS SET DISABLE_ALERT=? WHERE NET_ID=?";

    /**
     * Answers true once the update executes without throwing, even when no row has that net id. An
     * SQLException is printed and gives false. Each call opens and closes its own connection.
     */
    public boolean setDisable(int netId, boolean disabled) {

        Connection connection = null;
        SafeResultSet rs = null;
        Statement stmt = null;
        boolean result = false;

        try {
            connection = DbConnection.getConnection();
            stmt = connection.createStatement();

            stmt.execute("UPDATE SERVERS SET DISABLE_ALERT=" + Utils.boolToInt(disabled) + " WHERE NET_ID=" + netId);
            stmt.close();

            result = true;
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            QueryManager.closeResultSet(rs);
            QueryManager.closeStatement(stmt);
            QueryManager.closeConnection(connection);
        }

        return result;
    }
}
