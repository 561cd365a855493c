/*
 * GWT RPC interface at the path mapCheck that feeds the map views with host states, line colours,
 * dashboard meters, charts and RTSP pictures. Lookups go by host ids or by check ids.
 */
package com.brivatia.netmonitor.shared.services.check;

import com.brivatia.netmonitor.shared.to.ChartTO;
import com.google.gwt.user.client.rpc.RemoteService;
import com.google.gwt.user.client.rpc.RemoteServiceRelativePath;

import java.util.List;

@RemoteServiceRelativePath("mapCheck")
public interface MapCheckService extends RemoteService {
	List<HostCheck> findHostChecksByHostIds(List<Integer> hostIds);

	List<MapCheck> getCurrentLineColors();

	List<DashboardCheck> findDashboardChecksByHostId(List<Integer> hostIds);

	List<DashboardCheck> findDashboardChecksByCheckId(List<Integer> checkIDs);

	/**
	 * Paged form of findHostChecksByHostIds, in which startIndex and pageSize bound the slice of
	 * host states returned.
	 */
	List<HostCheck> findHostChecksByHostIds(List<Integer> hostIds, int startIndex, int pageSize);

	ChartTO findChartTOByCheckId(Integer checkID);

	List<RTSPCheck> findRTSPChecksByHosts(List<Integer> hostIds);

	List<RTSPCheck> findRTSPChecksByCheckId(List<Integer> checkIDs);
}
