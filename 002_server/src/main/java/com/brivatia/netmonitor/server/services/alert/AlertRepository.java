/*
 * Serves alert rows from the Alerts table to the web client. Line alerts (action ids 3, 4, 5) are
 * read once and then deleted, with colour numbers turned into CSS hex strings. Audio, event and
 * text alerts newer than a day-number timestamp are read, filtered by the signed-in user's network
 * and map access, and their day numbers turned back into Date values. Sound files are looked up by
 * base name under jetty.base/sounds, either to get the stored spelling of the name or to return
 * the file inline as a base64 data URI.
 */
package com.brivatia.netmonitor.server.services.alert;

import com.brivatia.netmonitor.server.QueryManager;
import com.brivatia.netmonitor.server.SafeResultSet;
import com.brivatia.netmonitor.server.auth.AuthenticationUser;
import com.brivatia.netmonitor.server.db.DbConnection;
import com.brivatia.netmonitor.shared.Utils;
import com.brivatia.netmonitor.shared.services.alert.Alert;

import java.awt.SystemColor;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;
import java.util.stream.Collectors;

import javax.annotation.ParametersAreNonnullByDefault;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.io.FilenameUtils;
import org.jetbrains.annotations.NotNull;
import org.springframework.dao.EmptyResultDataAccessException;
import org.springframework.security.core.context.SecurityContextHolder;

@ParametersAreNonnullByDefault
public class AlertRepository {

	/**
	 * The select and the delete must list the same action ids, or rows would be deleted unseen or
	 * returned again on the next call.
	 */
	private static final String SELECT_LINE_ALERTS = "SELECT action_id, int_param, text_param1, text_param2 FROM Alerts WHERE action_id in (3,4,5)";
	private static final String DELETE_LINE_ALERTS = "DELETE FROM Alerts WHERE action_id in (3,4,5)";

	/**
	 * Rows are read and then deleted, so each line alert is returned by one call only. The delete
	 * runs only if the read loop finishes, and it also removes matching rows written after the
	 * select, which are never returned.
	 */
	public List<Alert> popAlerts() {
		Connection con = null;
		SafeResultSet rs = null;
		Statement stmt = null;
		List<Alert> alerts = new ArrayList<Alert>();
		try {
			con = DbConnection.getConnection();
			stmt = con.createStatement();
			rs = new SafeResultSet(stmt.executeQuery(SELECT_LINE_ALERTS));
			while (rs.next()) {
				Alert alert = new Alert();
				alert.setActionID(rs.getInt("action_id"));
				alert.setIntParam(rs.getInt("int_param"));
				alert.setTextParam1(rs.getString("text_param1"));
				String color = rs.getString("text_param2");

				alerts.add(alert);
				// Action 5 keeps text_param2 as stored; for the others it holds a colour number,
				// where -1 or text that is not an integer leaves the empty string set just before
				// parsing.
				if (alert.getActionID() == 5) {
					alert.setTextParam2(color);
				} else {
					alert.setTextParam2("");
					if (!color.equals("-1")) {
						try {
							alert.setTextParam2(colorIntToHex(Integer.parseInt(color)));
						} catch (NumberFormatException nfe) {

						}
					}
				}
			}
			deleteAllAlerts();
		} catch (EmptyResultDataAccessException | SQLException e) {
			e.printStackTrace();
		} finally {
			QueryManager.closeResultSet(rs);
			QueryManager.closeStatement(stmt);
			QueryManager.closeConnection(con);
		}
		return alerts;
	}

	private void deleteAllAlerts() throws SQLException {
		Connection con = null;
		PreparedStatement pstmt = null;
		try {
			con = DbConnection.getConnection();
			pstmt = con.prepareStatement(DELETE_LINE_ALERTS);
			pstmt.execute();
		} finally {
			QueryManager.closeStatement(pstmt);
			QueryManager.closeConnection(con);
		}
	}

	// Negative values select a system colour by the index in the low byte; others are stored as BGR.
	@NotNull
	private String colorIntToHex(int color) {
		// Only the low byte picks the system colour, so negative values with the same low byte
		// give the same result. Cases that return a literal skip the conversion below; indexes
		// with no case, such as 25 or above 30, keep the negative input itself.
		if (color < 0) {
			switch (color & 0xFF) {
			case 0:
				color = SystemColor.scrollbar.getRGB();
				break;
			case 1:
				return "#000000";
			case 2:
				color = SystemColor.activeCaption.getRGB();
				break;
			case 3:
				color = SystemColor.inactiveCaption.getRGB();
				break;
			case 4:
				color = SystemColor.menu.getRGB();
				break;
			case 5:
				color = SystemColor.window.getRGB();
				break;
			case 6:
				color = SystemColor.windowBorder.getRGB();
				break;
			case 7:
				color = SystemColor.menuText.getRGB();
				break;
			case 8:
				color = SystemColor.windowText.getRGB();
				break;
			case 9:
				color = SystemColor.activeCaptionText.getRGB();
				break;
			case 10:
				color = SystemColor.activeCaptionBorder.getRGB();
				break;
			case 11:
				color = SystemColor.inactiveCaptionBorder.getRGB();
				break;
			case 12:
				return "#ababab";
			case 13:
				color = SystemColor.textHighlight.getRGB();
				break;
			case 14:
				color = SystemColor.textHighlightText.getRGB();
				break;
			case 15:
				color = SystemColor.control.getRGB();
				break;
			case 16:
				color = SystemColor.controlShadow.getRGB();
				break;
			case 17:
				color = SystemColor.textInactiveText.getRGB();
				break;
			case 18:
				color = SystemColor.controlText.getRGB();
				break;
			case 19:
				color = SystemColor.inactiveCaptionText.getRGB();
				break;
			case 20:
				color = SystemColor.controlLtHighlight.getRGB();
				break;
			case 21:
				color = SystemColor.controlDkShadow.getRGB();
				break;
			case 22:
				color = SystemColor.controlHighlight.getRGB();
				break;
			case 23:
				color = SystemColor.infoText.getRGB();
				break;
			case 24:
				color = SystemColor.info.getRGB();
				break;
			case 26:
				return "#0066cc";
			case 27:
				return "#b9d1ea";
			case 28:
				return "#d7e4f2";
			case 29:
				return "#3399ff";
			case 30:
				color = SystemColor.menu.getRGB();
				break;
			}
			// A negative int prints as eight hex digits, so cutting the first two drops the top
			// byte, which for getRGB is alpha.
			return "#" + Integer.toHexString(color).substring(2);
		}
		// Padding with five zeros and keeping the last six digits handles short values and drops
		// anything above 24 bits; the byte pairs are then swapped from BGR to RGB, so 255 gives
		// 00000ff, then 0000ff, then #ff0000.
		String hex = "00000" + Integer.toHexString(color);
		hex = hex.substring(hex.length() - 6);
		return "#" + hex.substring(4, 6) + hex.substring(2, 4) + hex.substring(0, 2);
	}

	private static final String SELECT_AUDIO_ALERTS = "SELECT action_id, NET_ID, text_param1, date_time, HOST_ID FROM Alerts WHERE action_id = 1 AND date_time > ";

	public List<Alert> audioAlerts(double dateTime) {
		// Rounds up to seven decimals before the value is written into the SQL text, e.g.
		// 45000.12345674 becomes about 45000.1234568, so the strict > skips rows within that
		// rounding of the given time.
		double roundedDateTime = Math.ceil(dateTime * Math.pow(10, 7)) / Math.pow(10, 7);
		List<Alert> alerts = new ArrayList<>();
		Connection con = null;
		SafeResultSet rs = null;
		Statement stmt = null;
		StringBuilder sql = new StringBuilder(SELECT_AUDIO_ALERTS + roundedDateTime);
		try {
			con = DbConnection.getConnection();
			stmt = con.createStatement();
			// The security context must hold an AuthenticationUser with a non-null access string;
			// a null mapAccess skips the map filter. Both strings go as-is into IN lists, an empty
			// one adds no filter, and rows without a network or host pass anyway.
			AuthenticationUser authentication = (AuthenticationUser) SecurityContextHolder.getContext().getAuthentication();
			String access = authentication.getAccess();
			if (!access.isEmpty()) {
				sql.append(" AND (ALERTS.NET_ID IN (" + access + ") OR ALERTS.NET_ID IS NULL) ");
			}
			String mapAccess = authentication.getMapAccess();
			if (mapAccess != null) {
				if (!mapAccess.isEmpty()) {
					sql.append(" AND (HOST_ID is NULL OR HOST_ID = 0 OR HOST_ID IN (SELECT DISTINCT map_objects.host_id FROM MAP_OBJECTS\n"
							+ "WHERE NOT map_objects.host_id is NULL AND map_objects.maps_map_id IN (" + mapAccess + ")) )");

				}
			}
			rs = new SafeResultSet(stmt.executeQuery(sql.toString()));

			TimeZone tz = TimeZone.getDefault();
			while (rs.next()) {
				Alert alert = new Alert();
				alert.setActionID(rs.getInt("action_id"));
				alert.setNetID(rs.getInt("NET_ID"));
				alert.setTextParam1(audioFileInPath(rs.getString("text_param1")));
				// Undoes the service's conversion: subtract 25569 days, scale by 86400000 ms per
				// day, then remove the local zone offset, looked up at local time minus the raw
				// offset as an estimate of the UTC instant.
				long local = (long) ((rs.getDouble("date_time") - 25569.0) * 86400000);
				Date dateAlert = new Date(local - tz.getOffset(local - tz.getRawOffset()));
				alert.setTimeStamp(dateAlert);
				alerts.add(alert);
			}
		} catch (EmptyResultDataAccessException | SQLException e) {
			e.printStackTrace();
		} finally {
			QueryManager.closeResultSet(rs);
			QueryManager.closeStatement(stmt);
			QueryManager.closeConnection(con);
		}
		return alerts;
	}

	public String audioFile(String fileName) {
		// Only the base name of the request is used, so any directory part in fileName is dropped
		// and the lookup stays in jetty.base/sounds.
		Path file = Paths.get(System.getProperty("jetty.base"),"sounds", FilenameUtils.getName(fileName));
		if (Files.isRegularFile(file)) {
			try (InputStream is = Files.newInputStream(file)) {
				ByteArrayOutputStream bos = new ByteArrayOutputStream();
				byte[] buf = new byte[1024];
				int readNum;
				while ((readNum = is.read(buf)) != -1) {
					bos.write(buf, 0, readNum);
				}
				// The extension becomes the MIME subtype, e.g. ding.wav gives
				// data:audio/wav;base64,... A missing file and a read failure both answer null.
				return "data:audio/" + FilenameUtils.getExtension(fileName) + ";base64," + Base64.encodeBase64String(bos.toByteArray());
			} catch (IOException ex) {
				System.err.println("unable to convert to bytes");
				return null;
			}
		} else {
			System.err.println("WAV file not found");
			return null;
		}
	}

	/**
	 * Walks the sounds folder and its subfolders and returns the first file whose name matches
	 * ignoring case, in the file's own spelling. With no match or a walk failure it returns the
	 * bare base name, and null stays null.
	 */
	public String audioFileInPath(String fileName) {
		if (fileName == null)
			return fileName;
		String shortFileName = FilenameUtils.getName(fileName);
		try {
			List<File> files = Files.walk(Paths.get(System.getProperty("jetty.base"), "sounds"))
				.filter(Files::isRegularFile).map(Path::toFile).collect(Collectors.toList());
			for (File file : files) if (file.getName().equalsIgnoreCase(shortFileName)) return file.getName();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return shortFileName;
	}

	private static final String SELECT_EVENT_ALERTS = "SELECT alerts.*, servers.server_name FROM Alerts LEFT JOIN servers ON servers.net_id = alerts.net_id WHERE action_id = 6 AND date_time > ";
	private static final String SELECT_TEXT_ALERTS = "SELECT alerts.*, servers.server_name FROM Alerts LEFT JOIN servers ON servers.net_id = alerts.net_id WHERE action_id = 0 AND date_time > ";

	public List<Alert> eventAlerts(double dateTime) {
		return getAlerts(SELECT_EVENT_ALERTS, dateTime);
	}
	public List<Alert> textAlerts(double dateTime) {
		return getAlerts(SELECT_TEXT_ALERTS, dateTime);
	}

	/**
	 * Serves event (action 6) and text (action 0) alerts: sql must end in "date_time > " so the
	 * rounded value completes it. Applies the same rounding and access filters as audioAlerts; the
	 * LEFT JOIN leaves server_name null for alerts with no matching server. On a failed query the
	 * rows read so far are returned.
	 */
	public List<Alert> getAlerts(String sql, double dateTime) {
		double roundedDateTime = Math.ceil(dateTime * Math.pow(10, 7)) / Math.pow(10, 7);
		List<Alert> alerts = new ArrayList<Alert>();
		Connection con = null;
		SafeResultSet rs = null;
		Statement stmt = null;
		StringBuilder sqlBuilder = new StringBuilder(sql + roundedDateTime);
		try {
			TimeZone tz = TimeZone.getDefault();
			con = DbConnection.getConnection();
			stmt = con.createStatement();

			AuthenticationUser authentication = (AuthenticationUser) SecurityContextHolder.getContext().getAuthentication();
			String access = authentication.getAccess();
			if (!access.isEmpty()) {
				sqlBuilder.append(" AND (ALERTS.NET_ID IN (" + access + ") OR ALERTS.NET_ID IS NULL) ");
			}
			String mapAccess = authentication.getMapAccess();
			if (mapAccess != null) {
				if (!mapAccess.isEmpty()) {
					sqlBuilder.append(" AND (HOST_ID is NULL OR HOST_ID = 0 OR HOST_ID IN (SELECT DISTINCT map_objects.host_id FROM MAP_OBJECTS\n"
							+ "WHERE NOT map_objects.host_id is NULL AND map_objects.maps_map_id IN (" + mapAccess + ")) )");
				}
			}
			rs = new SafeResultSet(stmt.executeQuery(sqlBuilder.toString()));
			while (rs.next()) {
				Alert alert = new Alert();
				alert.setActionID(rs.getInt("action_id"));
				alert.setNetID(rs.getInt("NET_ID"));
				alert.setTextParam1(rs.getString("text_param1"));
				alert.setTextParam2(rs.getString("text_param2"));
				alert.setIntParam(rs.getInt("int_param"));
				alert.setBoolParam(Utils.strToBool(rs.getString("BOOL_PARAM")));
				long local = (long) ((rs.getDouble("date_time") - 25569.0) * 86400000);
				Date dateAlert = new Date(local - tz.getOffset(local - tz.getRawOffset()));
				alert.setTimeStamp(dateAlert);
				alert.setServerName(rs.getString("server_name"));
				alerts.add(alert);
			}
		} catch (EmptyResultDataAccessException | SQLException e) {
			e.printStackTrace();
			return alerts;
		} finally {
			QueryManager.closeStatement(stmt);
			QueryManager.closeConnection(con);
			QueryManager.closeResultSet(rs);
		}
		return alerts;
	}

}
