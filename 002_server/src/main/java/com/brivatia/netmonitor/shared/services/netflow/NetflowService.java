/*
 * GWT RPC interface at the path netflow over stored NetFlow records. It counts and clears them,
 * lists source hosts, builds top lists, and totals traffic over a date range.
 */
package com.brivatia.netmonitor.shared.services.netflow;

import com.brivatia.netmonitor.shared.to.netflow.NetflowSrcProTO;
import com.google.gwt.user.client.rpc.RemoteService;
import com.google.gwt.user.client.rpc.RemoteServiceRelativePath;

import java.util.Date;
import java.util.Map;

@RemoteServiceRelativePath("netflow")
public interface NetflowService extends RemoteService {
	long getRecordsCount();

	int clearRecords();

	NetflowSrcProTO getNetflowSrcHosts();

	Map<String, Long> makeNetflowTops(int recCount, String hostSrc, String hostAddr, String fieldTop,
			String fieldBytesTop, int proto, Date date1, Date date2);

	/**
	 * calcPeriodTraf takes the same arguments but returns a Map keyed by Date instead of one
	 * double.
	 */
	double calcNetflowTraf(String hostSrc, String hostAddr, int proto, int valueType, Date date1, Date date2);

	Map<Date, Double> calcPeriodTraf(String hostSrc, String hostAddr, int proto, int valueType, Date date1, Date date2);
}
