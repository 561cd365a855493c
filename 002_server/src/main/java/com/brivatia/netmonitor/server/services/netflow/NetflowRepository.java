/*
 * Reads and aggregates NetFlow rows in the NETFLOW table over JDBC. Each public method opens its
 * own connection from DbConnection and releases it through QueryManager in a finally block. The
 * traffic queries share a WHERE prefix built by makeFilter, whose placeholders calcNetflowTraf and
 * makeNetflowTops must bind in the same order. calcPeriodTraf calls calcNetflowTraf once per time
 * slice. makeNetflowTops swaps AS numbers for names taken from a classpath text file, which is
 * parsed once into a static cache shared by all instances.
 */
package com.brivatia.netmonitor.server.services.netflow;

import com.brivatia.netmonitor.server.QueryManager;
import com.brivatia.netmonitor.server.SafeResultSet;
import com.brivatia.netmonitor.server.db.DbConnection;
import com.brivatia.netmonitor.shared.to.netflow.NetflowSrcProTO;

import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Pattern;

import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public class NetflowRepository {

  private static final String DELETE_RECORDS = "DELETE FROM netflow";
  /**
   * Both %s slots get the same column, once for DISTINCT and once for ORDER BY. The window is the
   * 24 hours up to the database's current time.
   */
  private static final String SELECT_SRC_PROT =
      "SELECT DISTINCT %s FROM NETFLOW WHERE REC_DATE >= DATEADD(-24 HOUR TO CURRENT_TIMESTAMP)"
          + " AND REC_DATE <= CURRENT_TIMESTAMP ORDER BY %s ASC";
  /**
   * One unquoted identifier: a letter or underscore, then letters, digits, underscores or dollar
   * signs.
   */
  private static final Pattern COLUMN_NAME = Pattern.compile("[A-Za-z_][A-Za-z0-9_$]*");

  /**
   * Column names cannot be bound as parameters, so makeNetflowTops passes its caller-supplied
   * column names through here before splicing them into SQL. A space or comma, for example, throws
   * IllegalArgumentException.
   */
  private static String requireColumnName(String name) {
    if (!COLUMN_NAME.matcher(name).matches()) {
      throw new IllegalArgumentException("Invalid column name: " + name);
    }
    return name;
  }

  // Кеш: AS номера -> имена
  private static volatile ConcurrentHashMap<String, String> asNames = null;

  /**
   * Double-checked lazy load. Because the field is volatile, a thread that sees a non-null
   * reference also sees the filled map, and the local copy keeps the fast path to one volatile
   * read.
   */
  private static ConcurrentHashMap<String, String> getAsNames() {
    ConcurrentHashMap<String, String> localRef = asNames;
    if (localRef == null) {
      synchronized (NetflowRepository.class) {
        localRef = asNames;
        if (localRef == null) {
          // If loadAndParseFile throws, asNames stays null, so the next call tries the load
          // again.
          asNames = localRef = loadAndParseFile();
        }
      }
    }
    return localRef;
  }

  /**
   * Each kept line is split at its first '=' and both sides are trimmed, so ' AS100 = Foo = Bar '
   * stores 'AS100' -> 'Foo = Bar'. Lines with no '=', or with '=' first, are dropped, and a
   * repeated key keeps its last value. Any failure is printed and rethrown as RuntimeException.
   */
  private static ConcurrentHashMap<String, String> loadAndParseFile() {
    ConcurrentHashMap<String, String> map = new ConcurrentHashMap<>();
    try {
      URL resource = NetflowRepository.class.getResource("/asnames.txt");
      if (resource == null) {
        throw new RuntimeException(
            "Файл конфигурации не найден в classpath!");
      }

      List<String> lines = Files.readAllLines(Paths.get(resource.toURI()), StandardCharsets.UTF_8);
      for (String line : lines) {
        line = line.trim();
        if (line.isEmpty() || line.startsWith("#") || line.startsWith("//")) {
          continue;
        }

        int separatorIndex = line.indexOf('=');
        if (separatorIndex > 0) {
          String key = line.substring(0, separatorIndex).trim();
          String value = line.substring(separatorIndex + 1).trim();
          map.put(key, value);
        }
      }
      System.out.println(
          "Jetty успешно загрузил карту. Записей: " + map.size());
      return map;
    } catch (Exception e) {
      e.printStackTrace();
      throw new RuntimeException(e);
    }
  }

  /**
   * Sums column 1 over the rows returned. A count query yields one row, so the result is that
   * count. Any failure becomes IllegalStateException.
   */
  public long getRecordsCount() {
    int result = 0;
    Connection connection = null;
    SafeResultSet resultSet = null;
    Statement statement = null;

    try {
      connection = DbConnection.getConnection();
      statement = connection.createStatement();
      resultSet = new SafeResultSet(statement.executeQuery("SELECT count(*) FROM netflow;"));

      while (resultSet.next()) {
        result += resultSet.getInt(1);
      }
    } catch (Exception e) {
      throw new IllegalStateException(e);
    } finally {
      QueryManager.closeStatement(statement);
      QueryManager.closeConnection(connection);
      QueryManager.closeResultSet(resultSet);
    }
    return result;
  }

  /**
   * Returns the count read just before the DELETE, or -1 if the delete throws SQLException. A
   * failure inside getRecordsCount propagates as IllegalStateException instead.
   */
  public int clearRecords() {
    int count = (int) this.getRecordsCount();
    Connection connection = null;
    PreparedStatement deleteStatement = null;

    try {
      connection = DbConnection.getConnection();
      deleteStatement = connection.prepareStatement(DELETE_RECORDS);
      deleteStatement.execute();
      deleteStatement.close();
    } catch (SQLException e) {
      e.printStackTrace();
      return -1;
    } finally {
      QueryManager.closeStatement(deleteStatement);
      QueryManager.closeConnection(connection);
    }
    return count;
  }

  public NetflowSrcProTO getNetflowSrcHosts() {
    NetflowSrcProTO srcProTO = new NetflowSrcProTO();
    Connection connection = null;
    SafeResultSet resultSet = null;
    Statement statementPro = null;
    Statement statementSRC = null;

    try {
      connection = DbConnection.getConnection();
      String sqlText =
          String.format(
              SELECT_SRC_PROT, "SRC_HOST", "SRC_HOST");
      statementSRC = connection.createStatement();
      resultSet = new SafeResultSet(statementSRC.executeQuery(sqlText));

      List<String> src = new ArrayList<>();

      while (resultSet.next()) {
        String host = resultSet.getString("SRC_HOST");
        if (host != null) {
          src.add(host);
        }
      }

      srcProTO.setSrcHosts(src);

      // The first set is closed and cleared before the variable is reused, so finally closes only
      // the set still open.
      QueryManager.closeResultSet(resultSet);
      resultSet = null;

      sqlText =
          String.format(
              SELECT_SRC_PROT,
              "PROTOCOL",
              "PROTOCOL");
      statementPro = connection.createStatement();
      resultSet = new SafeResultSet(statementPro.executeQuery(sqlText));

      List<Integer> protocols = new ArrayList<>();

      while (resultSet.next()) {
        // getInt gives 0 for SQL NULL, so the string check stops NULL counting as protocol 0.
        // Values are kept only from 0 to PROTO_TYPES.length minus 1.
        if (resultSet.getString("PROTOCOL") != null) {
          int proto = resultSet.getInt("PROTOCOL");
          if (proto >= 0 && proto < NetflowSrcProTO.PROTO_TYPES.length) {
            protocols.add(proto);
          }
        }
      }

      srcProTO.setProtocols(protocols);
    } catch (SQLException e) {
      throw new IllegalStateException(e);
    } finally {
      QueryManager.closeStatement(statementPro);
      QueryManager.closeStatement(statementSRC);
      QueryManager.closeConnection(connection);
      QueryManager.closeResultSet(resultSet);
    }
    return srcProTO;
  }

  /**
   * Rate per second over rows in [date1, date2) that match the filter: the window's sum minus the
   * sum at its earliest timestamp, divided by the seconds from earliest to latest REC_DATE.
   * Example: a window sum of 1000, with 100 at the earliest time over a 30 s span, gives (1000 -
   * 100) / 30 = 30.0. The result stays -1 when no rows match, when the difference is not positive,
   * or when all rows share one timestamp.
   */
  public double calcNetflowTraf(
      String hostSrc, String hostAddr, int proto, int valueType, Date date1, Date date2) {
    double result = -1;
    String valField;
    // 1, 2 and 3 select OUT_BYTES, IN_PKTS and OUT_PKTS. Any other value, including 0 or a
    // negative, selects IN_BYTES.
    switch (valueType) {
      default:
        valField = "IN_BYTES";
        break;
      case 1:
        valField = "OUT_BYTES";
        break;
      case 2:
        valField = "IN_PKTS";
        break;
      case 3:
        valField = "OUT_PKTS";
        break;
    }
    String filter = makeFilter(hostSrc, hostAddr, proto);

    // Dates are cut to whole seconds and written into the SQL as literals, so only the filter adds
    // placeholders.
    SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    String strDate1 = formatter.format(date1);
    String strDate2 = formatter.format(date2);

    StringBuilder sqlText = new StringBuilder("select SUM(");
    sqlText.append(valField);
    sqlText.append(") as AVOLUME, ");
    sqlText.append("datediff(SECOND from MIN(REC_DATE) to MAX(REC_DATE)) as ASECONDS, ");
    sqlText.append("(select SUM(");
    sqlText.append(valField);
    sqlText.append(") as AVOLUME from NETFLOW where ");
    sqlText.append(filter);
    // FIRSTVALUE sums the rows at the window's earliest REC_DATE, so after subtraction the
    // numerator and the ASECONDS span both start at that first timestamp.
    sqlText.append("REC_DATE = (select MIN(REC_DATE) from NETFLOW where ");
    sqlText.append(filter);
    sqlText.append(" REC_DATE  >= '");
    sqlText.append(strDate1);
    sqlText.append("' and REC_DATE < '");
    sqlText.append(strDate2);
    sqlText.append("')) as FIRSTVALUE from NETFLOW where ");
    sqlText.append(filter);
    sqlText.append("REC_DATE >= '");
    sqlText.append(strDate1);
    sqlText.append("' and REC_DATE < '");
    sqlText.append(strDate2);
    sqlText.append("'");

    Connection connection = null;
    ResultSet resultSet = null;
    PreparedStatement pstmt = null;

    try {
      connection = DbConnection.getConnection();
      pstmt = connection.prepareStatement(sqlText.toString());
      int paramIndex = 1;

      // The filter occurs three times in the query, so its parameters are bound three times
      for (int i = 0; i < 3; i++) {

        // Per pass, the bind order follows makeFilter: the source host, the address twice for the
        // source-or-destination test, then the protocol.
        if (!hostSrc.isEmpty()) {
          pstmt.setString(paramIndex++, hostSrc);
        }

        if (!hostAddr.isEmpty()) {
          pstmt.setString(paramIndex++, hostAddr);
          pstmt.setString(paramIndex++, hostAddr);
        }

        if (proto >= 0) {
          pstmt.setInt(paramIndex++, proto);
        }
      }

      resultSet = pstmt.executeQuery();

      if (resultSet.next()) {
        // getLong returns 0 for SQL NULL, so NULL is checked via getString. A NULL sum means no
        // rows and forces -1.
        long sumVolume =
            resultSet.getString("AVOLUME") == null ? -1 : resultSet.getLong("AVOLUME");
        long seconds =
            resultSet.getString("ASECONDS") == null ? 0 : resultSet.getLong("ASECONDS");
        long firstValue =
            resultSet.getString("FIRSTVALUE") == null
                ? 0
                : resultSet.getLong("FIRSTVALUE");
        sumVolume -= firstValue;
        if (sumVolume > 0 && seconds > 0) {
          result = (double) sumVolume / seconds;
        }
      }
    } catch (SQLException e) {
      // -1 stands for no data only
      throw new IllegalStateException(e);
    } finally {
      QueryManager.closeStatement(pstmt);
      QueryManager.closeConnection(connection);
      if (resultSet != null) {
        try {
          resultSet.close();
        } catch (SQLException e) {
          e.printStackTrace();
        }
      }
    }

    return result;
  }

  /**
   * An empty hostSrc or hostAddr, or a negative proto, omits that condition. A non-empty result
   * always ends in ' and ' so callers can append the REC_DATE test. For hostSrc 'a', an empty
   * hostAddr and proto 6 it returns 'SRC_HOST = ?  and PROTOCOL = ? and '. With nothing set it
   * returns an empty string.
   */
  private String makeFilter(String hostSrc, String hostAddr, int proto) {

    StringBuilder filter = new StringBuilder();

    if (!hostSrc.isEmpty()) {
      filter.append("SRC_HOST").append(" = ? ");
    }

    if (!hostAddr.isEmpty()) {
      if (!filter.isEmpty()) {
        filter.append(" and ");
      }
      filter
          .append("(")
          .append("IPV4_SRC_ADDR")
          .append(" = ? or ")
          .append("IPV4_DST_ADDR")
          .append(" = ?)");
    }

    if (proto >= 0) {
      if (!filter.isEmpty()) {
        filter.append(" and ");
      }

      filter.append("PROTOCOL").append(" = ?");
    }

    if (!filter.isEmpty()) {
      filter.append(" and ");
    }

    return filter.toString();
  }

  /**
   * Sums fieldBytesTop per fieldTop value over rows in [date1, date2] that match the filter,
   * largest first, and keeps that order in the LinkedHashMap. For SRC_AS or DST_AS, a value v
   * becomes the name stored under 'AS' + v when one exists. If two numbers share a name, the
   * later, not larger, volume overwrites the value while the entry keeps its first position.
   */
  public Map<String, Long> makeNetflowTops(
      int recCount,
      String hostSrc,
      String hostAddr,
      String fieldTop,
      String fieldBytesTop,
      int proto,
      Date date1,
      Date date2) {

    Map<String, Long> resultMap = new LinkedHashMap<String, Long>();
    requireColumnName(fieldTop);
    requireColumnName(fieldBytesTop);
    String filter = makeFilter(hostSrc, hostAddr, proto);
    SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    StringBuilder sqlText = new StringBuilder("select (SUM(");
    sqlText
        .append(fieldBytesTop)
        .append(")) as AVOLUME, ")
        .append(fieldTop);
    sqlText
        .append(" from NETFLOW where ")
        .append(filter)
        .append("REC_DATE >= ? and REC_DATE <= ? ");
    sqlText.append("group by (").append(fieldTop).append(") order by (AVOLUME) DESC");

    Connection connection = null;
    ResultSet resultSet = null;
    PreparedStatement pstmt = null;

    try {
      connection = DbConnection.getConnection();
      pstmt = connection.prepareStatement(sqlText.toString());
      int paramIndex = 1;
      if (!hostSrc.isEmpty()) {
        pstmt.setString(paramIndex++, hostSrc);
      }

      if (!hostAddr.isEmpty()) {
        pstmt.setString(paramIndex++, hostAddr);
        pstmt.setString(paramIndex++, hostAddr);
      }

      if (proto >= 0) {
        pstmt.setInt(paramIndex++, proto);
      }

      // Dates are bound after the filter parameters. Here the upper bound is inclusive.
      pstmt.setString(paramIndex++, formatter.format(date1));
      pstmt.setString(paramIndex, formatter.format(date2));

      resultSet = pstmt.executeQuery();

      int cnt = 0;
      // Loaded on first call even when fieldTop is not an AS column, so a missing name file throws
      // RuntimeException here.
      Map<String, String> asNamesByNumber = getAsNames();

      while (resultSet.next()) {
        String topValue = resultSet.getString(fieldTop);
        long volume = resultSet.getLong("AVOLUME");

        if ((fieldTop.equalsIgnoreCase("SRC_AS") ||
            fieldTop.equalsIgnoreCase("DST_AS"))
            && asNamesByNumber.containsKey("AS" + topValue)
        ) {
          topValue = asNamesByNumber.get("AS" + topValue);
        }

        resultMap.put(topValue, volume);

        // A recCount of zero or less means no limit, and short-circuiting leaves cnt untouched.
        // With 10, the loop stops after the tenth entry is stored.
        if (recCount > 0 && ++cnt >= recCount) {
          break;
        }
      }
    } catch (SQLException e) {
      throw new IllegalStateException(e);
    } finally {
      QueryManager.closeStatement(pstmt);
      QueryManager.closeConnection(connection);
      if (resultSet != null) {
        try {
          resultSet.close();
        } catch (SQLException e) {
          e.printStackTrace();
        }
      }
    }
    return resultMap;
  }

  /**
   * Splits the range into 50 slices and maps each slice's end time to its calcNetflowTraf result,
   * which takes 50 queries. The step uses integer division and the last slice ends at date2, so a
   * 1049 ms range steps by 20 ms and its final slice runs from 980 to 1049 ms. Slices under a
   * second can format to empty windows and yield -1.
   */
  public Map<Date, Double> calcPeriodTraf(
      String hostSrc, String hostAddr, int proto, int valueType, Date date1, Date date2) {
    Map<Date, Double> resultMap = new LinkedHashMap<Date, Double>();
    long startTime = date1.getTime();
    long endTime = date2.getTime();

    long step = (endTime - startTime) / 50;
    for (int i = 1; i <= 50; i++) {

      Date firstTime = new Date(startTime + step * (i - 1));
      Date nextTime = new Date(i == 50 ? endTime : startTime + step * i);

      resultMap.put(
          nextTime,
          calcNetflowTraf(hostSrc, hostAddr, proto, valueType, firstTime, nextTime));
    }

    return resultMap;
  }
}
