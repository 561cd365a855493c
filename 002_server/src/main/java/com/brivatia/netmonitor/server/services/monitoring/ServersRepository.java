package com.brivatia.netmonitor.server.services.monitoring;

import com.brivatia.netmonitor.server.QueryManager;
import com.brivatia.netmonitor.server.SafeResultSet;
import com.brivatia.netmonitor.server.db.DbConnection;
import com.brivatia.netmonitor.shared.Utils;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;

public class ServersRepository {

    /**
     * This constant is not referenced in this class; setDisable builds its own UPDATE text.
     */
    private static final String INSERT_SERVERS_SQL = "UPDATE SERVERS SET DISABLE_ALERT=? WHERE NET_ID=?";

    /**
     * Sets DISABLE_ALERT for every SERVERS row with the given NET_ID. Returns true only if the
     * update ran without SQLException; on failure the trace is printed and false is returned.
     */
    public boolean setDisable(int netIds, boolean disabled) {

        Connection cnt = null;
        SafeResultSet rs = null;
        Statement stmt = null;
        boolean result = false;

        try {
            cnt = DbConnection.getConnection();
            stmt = cnt.createStatement();

            stmt.execute("UPDATE SERVERS SET DISABLE_ALERT=" + Utils.boolToInt(disabled) + " WHERE NET_ID=" + netIds);
            stmt.close();

            result = true;
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            QueryManager.closeResultSet(rs);
            QueryManager.closeStatement(stmt);
            QueryManager.closeConnection(cnt);
        }

        return result;
    }
}
