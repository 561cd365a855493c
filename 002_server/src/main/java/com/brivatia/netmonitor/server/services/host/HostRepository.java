/*
 * Reads and replaces the rows of the host_types image table and the CUSTOM_MENU table, tests
 * whether a live host exists, and counts failing checks, all through plain JDBC. Every method
 * takes its own connection from DbConnection and closes the result set, statement and connection
 * in a finally block through QueryManager helpers. The save methods first delete every row and
 * then insert each item on a fresh connection. Read methods print SQL errors and return an empty
 * or partial list, false or zero instead of throwing.
 */
package com.brivatia.netmonitor.server.services.host;

import com.brivatia.netmonitor.server.QueryManager;
import com.brivatia.netmonitor.server.SafeResultSet;
import com.brivatia.netmonitor.server.auth.AuthenticationUser;
import com.brivatia.netmonitor.server.db.DbConnection;
import com.brivatia.netmonitor.shared.Utils;
import com.brivatia.netmonitor.shared.auth.Role;
import com.brivatia.netmonitor.shared.host.CustomMenuTO;
import com.brivatia.netmonitor.shared.host.image.HostImageTO;
import com.brivatia.netmonitor.shared.host.image.HostImages;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.annotation.ParametersAreNonnullByDefault;

import org.springframework.dao.DataAccessException;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.transaction.annotation.Transactional;

@ParametersAreNonnullByDefault
public class HostRepository {
    private static final String TABLE = "host_types";
    /**
     * Ordering by type_id makes getHostImages return the images in id order.
     */
    private static final String SELECT_HOST_IMAGE_SQL = "SELECT * FROM " + TABLE + " ORDER BY type_id";
    private static final String DELETE_ALL_SQL = "DELETE FROM " + TABLE;
    private static final String INSERT_SQL = "INSERT INTO " + TABLE +
            " (type_id, type_name, is_user_type, is_custom_icon, image_file_name, IMAGE_BIN, IS_VISIBLE, GROUP_NAME)" +
            " VALUES (?,?,?,?,?,?,0, ?)";
    private static final String SELECT_CUSTOM_MENU_SQL = "SELECT * FROM CUSTOM_MENU ";
    private static final String DELETE_ALL_CUSTOM_MENU_SQL = "DELETE FROM CUSTOM_MENU";
    private static final String INSERT_CUSTOM_MENU_SQL ="INSERT INTO CUSTOM_MENU (menu_caption, menu_command, " +
            "menu_params, menu_access, show_in_web) VALUES (?,?,?,?,?)";
    private static final String SELECT_HOST_BY_PARAM = "SELECT HOST_ID FROM NM_HOSTS WHERE HOST_ID = ? && REMOTE_NAME = ? && IP = ?";
    /**
     * Counts enabled, undeleted checks whose last state is 0 on hosts with RUNFIRSTONLY = 0 and no
     * time table, joined by host id and net id. A check only counts while LASTCHECKTIME plus
     * 0.00001157407 * CHECK_INTERVAL * 30 is later than 'NOW'. For CHECK_INTERVAL 60 the added
     * amount is about 0.0208.
     */
    private static final String SELECT_RED_CHECKS = "select count(*) as CNT from NM_CHECKS_DYN,NM_HOSTS,NM_CHECKS" +
            " where (NM_CHECKS_DYN.CHECKS_CHECK_ID = NM_CHECKS.CHECK_ID)" +
            " and (NM_CHECKS.IS_DELETED is null) and (NM_CHECKS.CHECK_ON > 0)" +
            " and (NM_CHECKS_DYN.LASTSTATE = 0)" +
            " and (NM_CHECKS_DYN.LASTCHECKTIME + (0.00001157407 * NM_CHECKS.CHECK_INTERVAL * 30) > 'NOW')" +
            " and (NM_CHECKS.USE_TIME_TABLE = 0)" +
            " and (NM_HOSTS.HOST_ID = NM_CHECKS.HOSTS_HOST_ID) and (NM_HOSTS.NET_ID = NM_CHECKS_DYN.NET_ID)" +
            " and (NM_HOSTS.RUNFIRSTONLY = 0)";

    // получение картинок хостов из таблицы HOST_TYPES
    public List<HostImageTO> getHostImages() {
        // Builds one HostImageTO per table row, turning the binary image into Base64 text. If a
        // SQLException occurs partway, the rows read so far are still returned.
        Connection connection = null;
        SafeResultSet rs = null;
        Statement statement = null;
        List<HostImageTO> hostImageTOList = new ArrayList<>();
        try {
            connection = DbConnection.getConnection();
            statement = connection.createStatement();
            rs = new SafeResultSet(statement.executeQuery(SELECT_HOST_IMAGE_SQL));
            while (rs.next()) {
                // A NULL is_user_type or is_custom_icon column becomes false. Any other value is
                // read through Utils.strToBool.
                HostImageTO hostImageTO = new HostImageTO(
                        rs.getInt("type_id"),
                        rs.getString("type_name"),
                        rs.getString("is_user_type") == null ? false : Utils.strToBool(rs.getString("is_user_type")),
                        rs.getString("is_custom_icon") == null ? false : Utils.strToBool(rs.getString("is_custom_icon")));
                hostImageTO.setFileName(rs.getString("image_file_name"));
                // A NULL IMAGE_BIN stays null. Otherwise the raw bytes are Base64-encoded so the
                // image can travel as a string; the save methods decode it back.
                hostImageTO.setData(rs.getString("IMAGE_BIN") == null ? null :
                        Base64.getEncoder().encodeToString(rs.getBytes("IMAGE_BIN")));
                // A NULL GROUP_NAME is turned into an empty string, so callers never see null
                // here.
                hostImageTO.setGroupName(rs.getString("GROUP_NAME") == null ? "" : rs.getString("GROUP_NAME"));
                hostImageTOList.add(hostImageTO);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            QueryManager.closeResultSet(rs);
            QueryManager.closeStatement(statement);
            QueryManager.closeConnection(connection);
        }
        return hostImageTOList;
    }

    // сохранение картинок в таблицу HOST_TYPES
    @Transactional
    public boolean saveHostImageToDB(HostImages hostImages) {
        // заменяем по алгоритму удалить все картинки и загрузить новые
        try {
            // If the delete fails, the method returns false before any insert runs.
            deleteAllHostTypes();
        } catch (SQLException e) {
            e.printStackTrace();
            return false;
        }
        // An AtomicBoolean is used because the lambda cannot assign a captured local. A failed
        // insert sets it to false, but the loop still goes on with the remaining images.
        AtomicBoolean saved = new AtomicBoolean(true);
        hostImages.getHostImageTOS().forEach(hostImageTO -> {
            Connection connection = null;
            SafeResultSet rs = null;
            PreparedStatement statement = null;
            try {
                connection = DbConnection.getConnection();
                // Rows are written with IS_VISIBLE set to 1, each on its own connection and
                // statement.
                statement = connection.prepareStatement("INSERT INTO " + TABLE + " (type_id, type_name, is_user_type, is_custom_icon, " +
                        "image_file_name, IMAGE_BIN, IS_VISIBLE, GROUP_NAME) VALUES (?, ?, ?, ?, ?, ?, 1, ?)");
                statement.setInt(1, hostImageTO.getId());
                statement.setString(2, hostImageTO.getName());
                statement.setInt(3, Utils.boolToInt(hostImageTO.isUserType()));
                statement.setInt(4, Utils.boolToInt(hostImageTO.isCustomIcon()));
                statement.setString(5, hostImageTO.getFileName());
                // Only a null string is stored as SQL NULL here. An empty string decodes to an
                // empty byte array, unlike in the list overload below.
                statement.setBytes(6, hostImageTO.getData() == null ? null : Base64.getDecoder().decode(hostImageTO.getData()));
                statement.setString(7, hostImageTO.getGroupName());
                statement.execute();
                statement.close();
            } catch (SQLException e) {
                e.printStackTrace();
                saved.set(false);
            } finally {
                QueryManager.closeResultSet(rs);
                QueryManager.closeStatement(statement);
                QueryManager.closeConnection(connection);
            }
        });
        return saved.get();
    }

    /**
     * Unlike the read methods, this lets a SQLException reach the caller, so each save method can
     * stop before inserting.
     */
    private void deleteAllHostTypes() throws SQLException {
        Connection connection = null;
        PreparedStatement deleteStatement = null;
        try {
            connection = DbConnection.getConnection();
            deleteStatement = connection.prepareStatement(DELETE_ALL_SQL);
            deleteStatement.execute();
        } finally {
            QueryManager.closeStatement(deleteStatement);
            QueryManager.closeConnection(connection);
        }
    }

    /**
     * Inserts one batch of images and clears the table first only when needDelete is set. The
     * result is true only when end is set and every insert succeeded. For example, needDelete
     * true, end false and all inserts fine still return false.
     */
    @Transactional
    public boolean saveHostImageToDB(List<HostImageTO> hostImages, boolean needDelete, boolean end) {
        AtomicBoolean saved = new AtomicBoolean(true);
        try {
            if (needDelete)
                deleteAllHostTypes();
            hostImages.forEach(hostImageTO -> {
                Connection connection = null;
                PreparedStatement statement = null;
                try {
                    // todo: исправить с этим проклятым getConnection когда-нибудь.
                    connection = DbConnection.getConnection();
                    statement = connection.prepareStatement("INSERT INTO " + TABLE + " (type_id, type_name, is_user_type, is_custom_icon, " +
                            "image_file_name, IMAGE_BIN, IS_VISIBLE, GROUP_NAME) VALUES (?, ?, ?, ?, ?, ?, 1, ?)");
                    statement.setInt(1, hostImageTO.getId());
                    statement.setString(2, hostImageTO.getName());
                    statement.setInt(3, Utils.boolToInt(hostImageTO.isUserType()));
                    statement.setInt(4, Utils.boolToInt(hostImageTO.isCustomIcon()));
                    statement.setString(5, hostImageTO.getFileName());
                    // ниже строка для декодинга base64
                    if (hostImageTO.getData() == null || hostImageTO.getData().isEmpty())
                        statement.setBytes(6, null);
                    else
                        statement.setBytes(6, Base64.getDecoder().decode(hostImageTO.getData()));
                    statement.setString(7, hostImageTO.getGroupName());
                    statement.execute();
                    statement.close();
                } catch (SQLException e) {
                    e.printStackTrace();
                    saved.set(false);
                } finally {
                    QueryManager.closeStatement(statement);
                    QueryManager.closeConnection(connection);
                }
            });
        } catch (DataAccessException e) {
            e.printStackTrace();
            return false;
        } catch (SQLException e) {
            e.printStackTrace();
            return false;
        }
        return end && saved.get();
    }

    // получение настроечной таблицы CUSTOM_MENU
    public List<CustomMenuTO> getCustomMenus() {
        // Requires the current Spring Security authentication to be an AuthenticationUser. With no
        // authentication, getRole is called on null. With another authentication type, the cast
        // throws.
        AuthenticationUser authentication = (AuthenticationUser) SecurityContextHolder.getContext().getAuthentication();
        Role role = authentication.getRole();
        Connection connection = null;
        SafeResultSet rs = null;
        Statement statement = null;
        List<CustomMenuTO> customMenuTOList = new ArrayList<>();
        try {
            connection = DbConnection.getConnection();
            statement = connection.createStatement();
            String sql = SELECT_CUSTOM_MENU_SQL;
            // ADMIN and ROOT get every row. Any other role only gets rows whose menu_access is 0.
            // The base query ends in a space, so the appended clause stays separate.
            sql += role == Role.ADMIN || role == Role.ROOT ? "" : " WHERE menu_access = 0";
            rs = new SafeResultSet(statement.executeQuery(sql));
            while (rs.next()) {
                // A NULL menu_access maps to true and a NULL show_in_web to false. A NULL
                // host_types maps to an empty string.
                CustomMenuTO customMenu = new CustomMenuTO(rs.getString("menu_caption"),
                        rs.getString("menu_command"), rs.getString("menu_params"),
                        rs.getString("menu_access") == null ? true : Utils.strToBool(rs.getString("menu_access")),
                        rs.getString("show_in_web") == null ? false : Utils.strToBool(rs.getString("show_in_web")),
                        rs.getString("host_types") == null ? "" : rs.getString("host_types"));
                customMenuTOList.add(customMenu);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            QueryManager.closeResultSet(rs);
            QueryManager.closeStatement(statement);
            QueryManager.closeConnection(connection);
        }
        return customMenuTOList;
    }

    /**
     * Replaces the whole CUSTOM_MENU table: a failed delete returns false with nothing inserted. A
     * failed single insert makes the result false but does not stop the later inserts.
     */
    @Transactional
    // сохранение настроечной таблицы CUSTOM_MENU
    public boolean saveCustomMenuToDB(List<CustomMenuTO> customMenus) {
        AtomicBoolean saved = new AtomicBoolean(true);
        try {
            deleteAllCustomMenuSql();
            customMenus.forEach(customMenuTO -> {
                Connection connection = null;
                SafeResultSet rs = null;
                PreparedStatement statement = null;
                try {
                    // todo: исправить с этим проклятым getConnection когда-нибудь.
                    connection = DbConnection.getConnection();
                    statement = connection.prepareStatement("INSERT INTO CUSTOM_MENU (menu_caption, menu_command, " +
                            "menu_params, menu_access, show_in_web, host_types) VALUES (?, ?, ?, ?, ?, ?)");
                    statement.setString(1, customMenuTO.getCaption());
                    statement.setString(2, customMenuTO.getCommand());
                    statement.setString(3, customMenuTO.getParams());
                    // The admin-only flag goes into menu_access, the column getCustomMenus filters
                    // on. A menu reaches non-admin users only if boolToPosInt writes 0 for false.
                    statement.setInt(4, Utils.boolToPosInt(customMenuTO.isAdminOnly()));
                    statement.setInt(5, Utils.boolToPosInt(customMenuTO.isShowInWeb()));
                    statement.setString(6, customMenuTO.getHostTypes());
                    statement.execute();
                    statement.close();
                } catch (SQLException e) {
                    e.printStackTrace();
                    saved.set(false);
                } finally {
                    QueryManager.closeResultSet(rs);
                    QueryManager.closeStatement(statement);
                    QueryManager.closeConnection(connection);
                }
            });
        } catch (DataAccessException e) {
            e.printStackTrace();
            return false;
        } catch (SQLException e) {
            e.printStackTrace();
            return false;
        }
        return saved.get();
    }

    /**
     * Like deleteAllHostTypes, this lets a SQLException reach saveCustomMenuToDB, which then
     * returns false.
     */
    private void deleteAllCustomMenuSql() throws SQLException {
        Connection connection = null;
        PreparedStatement deleteStatement = null;
        try {
            connection = DbConnection.getConnection();
            deleteStatement = connection.prepareStatement(DELETE_ALL_CUSTOM_MENU_SQL);
            deleteStatement.execute();
        } finally {
            QueryManager.closeStatement(deleteStatement);
            QueryManager.closeConnection(connection);
        }
    }
    /**
     * Returns true when at least one host row matches both the remote name and the IP and is not
     * marked deleted; a NULL IS_DELETED counts as not deleted. No match or a SQLException returns
     * false.
     */
    public boolean enableHost(String remoteName, String ip ) {
        Connection connection = null;
        SafeResultSet rs = null;
        PreparedStatement statement = null;

        boolean result = false;
        try {
            connection = DbConnection.getConnection();
            StringBuilder sql = new StringBuilder("SELECT HOST_ID FROM NM_HOSTS WHERE ");
            sql.append(" REMOTE_NAME = ? AND IP = ? AND (IS_DELETED != 1 OR IS_DELETED is null)");
            statement = connection.prepareStatement(sql.toString());
            statement.setString(1, remoteName);
            statement.setString(2, ip);
            rs = new SafeResultSet(statement.executeQuery());
            result = rs.next();
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            QueryManager.closeResultSet(rs);
            QueryManager.closeStatement(statement);
            QueryManager.closeConnection(connection);
        }
        return result;
    }

    /**
     * Returns the CNT value of the single aggregate row. It returns 0 when the query fails or
     * yields no row.
     */
    public int getCountRedCheck() {
        Connection connection = null;
        SafeResultSet rs = null;
        Statement statement = null;

        int result = 0;
        try {
            connection = DbConnection.getConnection();
            statement = connection.createStatement();
            rs = new SafeResultSet(statement.executeQuery(SELECT_RED_CHECKS));
            if (rs.next()) {
                result = rs.getInt("CNT");
            }
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            QueryManager.closeResultSet(rs);
            QueryManager.closeStatement(statement);
            QueryManager.closeConnection(connection);
        }
        return result;
    }

}
