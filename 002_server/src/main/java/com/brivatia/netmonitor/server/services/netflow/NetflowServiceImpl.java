/*
 * Serves NetflowService GWT remote calls as a servlet. Each call passes its arguments unchanged to
 * a new NetflowRepository and returns that repository's result. The repository keeps no instance
 * fields, so a fresh one per call holds nothing across calls, while its static AS-name cache is
 * shared by all calls and threads.
 */
package com.brivatia.netmonitor.server.services.netflow;

import com.google.gwt.user.server.rpc.jakarta.RemoteServiceServlet;
import com.brivatia.netmonitor.shared.services.netflow.NetflowService;
import com.brivatia.netmonitor.shared.to.netflow.NetflowSrcProTO;

import java.util.Date;
import java.util.Map;

import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public class NetflowServiceImpl extends RemoteServiceServlet implements NetflowService {

  @Override
  public long getRecordsCount() {
    return new NetflowRepository().getRecordsCount();
  }

  @Override
  public int clearRecords() {
    return new NetflowRepository().clearRecords();
  }

  @Override
  public NetflowSrcProTO getNetflowSrcHosts() {
    return new NetflowRepository().getNetflowSrcHosts();
  }

  @Override
  public Map<String, Long> makeNetflowTops(
      int recCount,
      String hostSrc,
      String hostAddr,
      String fieldTop,
      String fieldBytesTop,
      int proto,
      Date date1,
      Date date2) {
    // fieldTop and fieldBytesTop come from the client, and the repository rejects either one
    // unless it is a plain identifier, before any SQL is built.
    return new NetflowRepository()
        .makeNetflowTops(
            recCount, hostSrc, hostAddr, fieldTop, fieldBytesTop, proto, date1, date2);
  }

  @Override
  public double calcNetflowTraf(
      String hostSrc, String hostAddr, int proto, int valueType, Date date1, Date date2) {
    return new NetflowRepository()
        .calcNetflowTraf(hostSrc, hostAddr, proto, valueType, date1, date2);
  }

  @Override
  public Map<Date, Double> calcPeriodTraf(
      String hostSrc, String hostAddr, int proto, int valueType, Date date1, Date date2) {
    return new NetflowRepository()
        .calcPeriodTraf(hostSrc, hostAddr, proto, valueType, date1, date2);
  }
}
