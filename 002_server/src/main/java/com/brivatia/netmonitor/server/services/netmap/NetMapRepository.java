/*
 * Lists, reads and edits network maps and the objects placed on them, and checks whether a map
 * document exists on disk. Each database method opens its own connection from DbConnection, runs
 * one statement and closes the result set, statement and connection in finally. Reads log an
 * SQLException and return what they have: an empty or partial list, or null. Every write goes
 * through update(), which turns the affected row count into true or false and an SQLException into
 * false. Area and line types are stored as enum ordinals and read back with values()[n], so
 * reordering those constants changes the meaning of stored rows.
 */
package com.brivatia.netmonitor.server.services.netmap;

import com.brivatia.netmonitor.server.QueryManager;
import com.brivatia.netmonitor.server.SafeResultSet;
import com.brivatia.netmonitor.server.auth.AuthenticationUser;
import com.brivatia.netmonitor.server.db.DbConnection;
import com.brivatia.netmonitor.shared.services.netmap.NetMap;
import com.brivatia.netmonitor.shared.services.netmap.NetMapBase;
import com.brivatia.netmonitor.shared.services.netmap.NetMapObject;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.annotation.ParametersAreNonnullByDefault;

import org.apache.commons.io.FilenameUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.security.core.context.SecurityContextHolder;

/**
 * Network maps (MAPS) and their objects (MAP_OBJECTS), over the connection of the logged-in user.
 */
@ParametersAreNonnullByDefault
public class NetMapRepository {
	private static final Logger log = LogManager.getLogger(NetMapRepository.class.getName());

	private static final String SELECT_MAPS = "SELECT MAP_ID, MAP_NAME FROM MAPS";
	/**
	 * HAS_IMAGE is computed in the query, so reading a map does not load the image bytes;
	 * getMapBackgroundImageById fetches them separately by the same id.
	 */
	private static final String SELECT_MAP = "SELECT MAP_ID, MAP_NAME, MAP_WIDTH, MAP_HEIGHT,"
			+ " BACKGROUND_IMAGE IS NOT NULL AS HAS_IMAGE FROM MAPS WHERE MAP_ID = ?";
	private static final String SELECT_OBJECTS = "SELECT OBJECT_UUID, HOST_ID, CAPTION, OBJ_LEFT, OBJ_TOP,"
			+ " OBJ_WIDTH, OBJ_HEIGHT, ICON_WIDTH, ICON_HEIGHT, LINE_DIRECTION, AREA_TYPE, LINE_TYPE"
			+ " FROM MAP_OBJECTS WHERE MAPS_MAP_ID = ? ORDER BY ID";
	/**
	 * MIN makes this an aggregate, so it yields one row even when no object uses the host, with
	 * MAP_ID NULL in that case.
	 */
	private static final String SELECT_MAP_BY_HOST =
			"SELECT MIN(MAPS_MAP_ID) AS MAP_ID FROM MAP_OBJECTS WHERE HOST_ID = ?";
	/**
	 * The uuid is the last placeholder, and setChangeSizeObject passes it after the seven geometry
	 * values.
	 */
	private static final String UPDATE_SIZE = "UPDATE MAP_OBJECTS SET OBJ_LEFT = ?, OBJ_TOP = ?, OBJ_WIDTH = ?,"
			+ " OBJ_HEIGHT = ?, ICON_WIDTH = ?, ICON_HEIGHT = ?, LINE_DIRECTION = ? WHERE OBJECT_UUID = ?";
	/**
	 * The column order must stay in step with objectValues. Its eleven object fields come first,
	 * then OBJECT_UUID and MAPS_MAP_ID from the extra values.
	 */
	private static final String INSERT_OBJECT = "INSERT INTO MAP_OBJECTS (HOST_ID, CAPTION, OBJ_LEFT, OBJ_TOP,"
			+ " OBJ_WIDTH, OBJ_HEIGHT, ICON_WIDTH, ICON_HEIGHT, LINE_DIRECTION, AREA_TYPE, LINE_TYPE,"
			+ " OBJECT_UUID, MAPS_MAP_ID) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
	/**
	 * It has the same eleven leading columns as INSERT_OBJECT, so objectValues fills both
	 * statements; the uuid extra lands in the WHERE.
	 */
	private static final String UPDATE_OBJECT = "UPDATE MAP_OBJECTS SET HOST_ID = ?, CAPTION = ?, OBJ_LEFT = ?,"
			+ " OBJ_TOP = ?, OBJ_WIDTH = ?, OBJ_HEIGHT = ?, ICON_WIDTH = ?, ICON_HEIGHT = ?, LINE_DIRECTION = ?,"
			+ " AREA_TYPE = ?, LINE_TYPE = ? WHERE OBJECT_UUID = ?";
	private static final String DELETE_OBJECT = "DELETE FROM MAP_OBJECTS WHERE OBJECT_UUID = ?";
	private static final String UPDATE_AREA_TYPE = "UPDATE MAP_OBJECTS SET AREA_TYPE = ? WHERE OBJECT_UUID = ?";
	private static final String UPDATE_LINE_TYPE = "UPDATE MAP_OBJECTS SET LINE_TYPE = ? WHERE OBJECT_UUID = ?";
	private static final String SELECT_IMAGE = "SELECT BACKGROUND_IMAGE FROM MAPS WHERE MAP_ID = ?";

	/**
	 * The maps the user may see: all of them, or only those in the user's map access list when it
	 * is not empty.
	 */
	public List<NetMapBase> getMapBaseAll() {
		List<NetMapBase> maps = new ArrayList<>();
		// The cast requires the current authentication to be an AuthenticationUser; anything else
		// fails here, before any query runs.
		String mapAccess = ((AuthenticationUser) SecurityContextHolder.getContext().getAuthentication()).getMapAccess();
		// A null or empty access string leaves mapIds empty, which means no WHERE and so every
		// map. Otherwise it is a comma list: '3, 5' splits into '3' and ' 5', which are bound as
		// '3' and '5' after trimming.
		String[] mapIds = mapAccess == null || mapAccess.isEmpty() ? new String[0] : mapAccess.split(",");
		StringBuilder sql = new StringBuilder(SELECT_MAPS);
		if (mapIds.length > 0) {
			sql.append(" WHERE MAP_ID IN (").append(QueryManager.marks(mapIds.length)).append(")");
		}
		sql.append(" ORDER BY MAP_NAME");
		Connection connection = null;
		PreparedStatement statement = null;
		SafeResultSet resultSet = null;
		try {
			connection = DbConnection.getConnection();
			statement = connection.prepareStatement(sql.toString());
			for (int i = 0; i < mapIds.length; i++) {
				statement.setString(i + 1, mapIds[i].trim());
			}
			resultSet = new SafeResultSet(statement.executeQuery());
			while (resultSet.next()) {
				NetMapBase map = new NetMapBase();
				map.setId(resultSet.getInt("MAP_ID"));
				map.setName(resultSet.getString("MAP_NAME"));
				maps.add(map);
			}
		} catch (SQLException e) {
			log.error(e.getMessage(), e);
		} finally {
			QueryManager.closeResultSet(resultSet);
			QueryManager.closeStatement(statement);
			QueryManager.closeConnection(connection);
		}
		return maps;
	}

	/** The map with this id, or null when there is none. */
	public NetMap getMapById(int id) {
		NetMap map = null;
		Connection connection = null;
		PreparedStatement statement = null;
		SafeResultSet resultSet = null;
		try {
			connection = DbConnection.getConnection();
			statement = connection.prepareStatement(SELECT_MAP);
			statement.setInt(1, id);
			resultSet = new SafeResultSet(statement.executeQuery());
			// Only the first row is read; an unknown id leaves the map null.
			if (resultSet.next()) {
				map = new NetMap();
				map.setId(resultSet.getInt("MAP_ID"));
				map.setName(resultSet.getString("MAP_NAME"));
				map.setWidth(resultSet.getInt("MAP_WIDTH"));
				map.setHeight(resultSet.getInt("MAP_HEIGHT"));
				map.setBackgroundImage(resultSet.getBoolean("HAS_IMAGE"));
			}
		} catch (SQLException e) {
			log.error(e.getMessage(), e);
		} finally {
			QueryManager.closeResultSet(resultSet);
			QueryManager.closeStatement(statement);
			QueryManager.closeConnection(connection);
		}
		return map;
	}

	/** The objects of a map in drawing order, or null when they can't be read. */
	public List<NetMapObject> getObjectsByMapId(int id) {
		List<NetMapObject> objects = new ArrayList<>();
		Connection connection = null;
		PreparedStatement statement = null;
		SafeResultSet resultSet = null;
		try {
			connection = DbConnection.getConnection();
			statement = connection.prepareStatement(SELECT_OBJECTS);
			statement.setInt(1, id);
			resultSet = new SafeResultSet(statement.executeQuery());
			while (resultSet.next()) {
				NetMapObject object = new NetMapObject();
				object.setUuid(resultSet.getString("OBJECT_UUID"));
				// getInt would read a NULL HOST_ID as 0, so NULL is tested through getString and
				// kept as a null host id.
				object.setHostId(resultSet.getString("HOST_ID") == null ? null : resultSet.getInt("HOST_ID"));
				object.setCaption(resultSet.getString("CAPTION"));
				object.setLeft(resultSet.getInt("OBJ_LEFT"));
				object.setTop(resultSet.getInt("OBJ_TOP"));
				object.setWidth(resultSet.getInt("OBJ_WIDTH"));
				object.setHeight(resultSet.getInt("OBJ_HEIGHT"));
				object.setWidthIcon(resultSet.getInt("ICON_WIDTH"));
				object.setHeightIcon(resultSet.getInt("ICON_HEIGHT"));
				object.setLineDirection(resultSet.getInt("LINE_DIRECTION"));
				// A NULL type leaves the field unset rather than picking constant 0.
				if (resultSet.getString("AREA_TYPE") != null) {
					object.setAreaType(NetMapObject.AreaType.values()[resultSet.getInt("AREA_TYPE")]);
				}
				if (resultSet.getString("LINE_TYPE") != null) {
					object.setLineType(NetMapObject.LineType.values()[resultSet.getInt("LINE_TYPE")]);
				}
				objects.add(object);
			}
		} catch (SQLException e) {
			log.error(e.getMessage(), e);
			// Unlike the other reads, a failure returns null instead of a partial list, which
			// tells an error apart from a map with no objects.
			return null;
		} finally {
			QueryManager.closeResultSet(resultSet);
			QueryManager.closeStatement(statement);
			QueryManager.closeConnection(connection);
		}
		return objects;
	}

	/** Whether the map document is a file in jetty.base/docs, where FileMapServiceImpl reads it. */
	public static boolean mapFileIsExist(String fileName) {
		// FilenameUtils.getName keeps only the last path segment, so 'a/../plan.pdf' checks just
		// 'plan.pdf' in the docs folder under the jetty.base system property. Directories do not
		// count.
		return Files.isRegularFile(Paths.get(System.getProperty("jetty.base"), "docs", FilenameUtils.getName(fileName)));
	}

	/** The map that shows the host (the lowest id when several do), or null when none does. */
	public Integer getMapIdByHostId(int hostId) {
		Integer mapId = null;
		Connection connection = null;
		PreparedStatement statement = null;
		SafeResultSet resultSet = null;
		try {
			connection = DbConnection.getConnection();
			statement = connection.prepareStatement(SELECT_MAP_BY_HOST);
			statement.setInt(1, hostId);
			resultSet = new SafeResultSet(statement.executeQuery());
			// The aggregate row always exists, so the NULL test on MAP_ID is what tells no map
			// apart from a real id.
			if (resultSet.next() && resultSet.getString("MAP_ID") != null) {
				mapId = resultSet.getInt("MAP_ID");
			}
		} catch (SQLException e) {
			log.error(e.getMessage(), e);
		} finally {
			QueryManager.closeResultSet(resultSet);
			QueryManager.closeStatement(statement);
			QueryManager.closeConnection(connection);
		}
		return mapId;
	}

	public Boolean setChangeSizeObject(String uuid, int left, int top, int width, int height, int widthIcon, int heightIcon, int lineDirection) {
		// The values are passed in the placeholder order of UPDATE_SIZE. False means no object has
		// the uuid or the update failed.
		return update(UPDATE_SIZE, left, top, width, height, widthIcon, heightIcon, lineDirection, uuid);
	}

	/** Adds the object to the map; false when it can't (e.g. its uuid is already used). */
	public Boolean saveMapObject(int mapId, NetMapObject object) {
		// The extra values after the object fields are the uuid and the map id, filling
		// INSERT_OBJECT's last two columns.
		return update(INSERT_OBJECT, objectValues(object, object.getUuid(), mapId));
	}

	public Boolean deleteMapObject(String uuid) {
		// Deleting an unknown uuid affects no rows and so returns false.
		return update(DELETE_OBJECT, uuid);
	}

	public Boolean changeAreaType(String uuid, NetMapObject.AreaType areaType) {
		// The ordinal stored here is the number getObjectsByMapId turns back into the constant.
		return update(UPDATE_AREA_TYPE, areaType.ordinal(), uuid);
	}

	public Boolean changeLineType(String uuid, NetMapObject.LineType lineType) {
		return update(UPDATE_LINE_TYPE, lineType.ordinal(), uuid);
	}

	/** Rewrites every field of the object with its uuid. */
	public Boolean updateMapObject(NetMapObject object) {
		return update(UPDATE_OBJECT, objectValues(object, object.getUuid()));
	}

	/** The BMP bytes of the map's background image, or null when it has none. */
	public byte[] getMapBackgroundImageById(int id) {
		byte[] image = null;
		Connection connection = null;
		PreparedStatement statement = null;
		SafeResultSet resultSet = null;
		try {
			connection = DbConnection.getConnection();
			statement = connection.prepareStatement(SELECT_IMAGE);
			statement.setInt(1, id);
			resultSet = new SafeResultSet(statement.executeQuery());
			if (resultSet.next()) {
				// A map row without an image gives null here, as does an unknown id.
				image = resultSet.getBytes("BACKGROUND_IMAGE");
			}
		} catch (SQLException e) {
			log.error(e.getMessage(), e);
		} finally {
			QueryManager.closeResultSet(resultSet);
			QueryManager.closeStatement(statement);
			QueryManager.closeConnection(connection);
		}
		return image;
	}

	/** The object's fields in the column order of INSERT_OBJECT and UPDATE_OBJECT, then the extra values. */
	private static Object[] objectValues(NetMapObject object, Object... extra) {
		// Arrays.asList accepts null elements, so a missing host id, area type or line type is
		// bound as SQL NULL. The order of these getters is the column order shared by
		// INSERT_OBJECT and UPDATE_OBJECT.
		List<Object> values = new ArrayList<>(Arrays.asList(object.getHostId(), object.getCaption(),
				object.getLeft(), object.getTop(), object.getWidth(), object.getHeight(),
				object.getWidthIcon(), object.getHeightIcon(), object.getLineDirection(),
				object.getAreaType() == null ? null : object.getAreaType().ordinal(),
				object.getLineType() == null ? null : object.getLineType().ordinal()));
		// The extra values come last: uuid and map id for the insert, and uuid alone for the
		// update.
		values.addAll(List.of(extra));
		return values.toArray();
	}

	/** Runs an update with its values; true when it changed at least one row. */
	private Boolean update(String sql, Object... values) {
		try {
			// Any positive count is true, so an update that matched several rows also reports
			// success.
			return QueryManager.update(sql, values) > 0;
		} catch (SQLException e) {
			log.error(e.getMessage(), e);
			return false;
		}
	}
}
