/*
 * Declares the GWT RPC interface, at the relative path check, through which the client reads,
 * creates, edits, removes and charts monitoring checks. Reads take lists of host or check ids, and
 * sometimes a date range. Writes take CheckTO objects and hand back what was stored.
 */
package com.brivatia.netmonitor.shared.services;

import com.brivatia.netmonitor.shared.to.ChartTO;
import com.brivatia.netmonitor.shared.to.CheckTO;
import com.brivatia.netmonitor.shared.to.ChecksInfoDTO;
import com.brivatia.netmonitor.shared.to.DownCheckTO;
import com.brivatia.netmonitor.shared.to.HostTO;
import com.brivatia.netmonitor.shared.to.PollingStatsTO;
import com.brivatia.netmonitor.shared.util.Pair;
import com.google.gwt.user.client.rpc.RemoteService;
import com.google.gwt.user.client.rpc.RemoteServiceRelativePath;

import java.sql.Timestamp;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

@RemoteServiceRelativePath("check")
public interface CheckService extends RemoteService {
	ChecksInfoDTO getChecksForHosts(List<Integer> hostIdList) throws IllegalArgumentException;

	/**
	 * A windowed form of getChecksForHosts in which start and length bound the slice of checks
	 * returned, so the client can page through many checks.
	 */
	ChecksInfoDTO getRangeChecksForHosts(List<Integer> hostIdList, int start, int length) throws IllegalArgumentException;

	List<CheckTO> getAllChecks() throws IllegalArgumentException;

	Pair<Integer, List<CheckTO>> getAllChecks(int start, int count) throws IllegalArgumentException;

	CheckTO saveCheckToDB(CheckTO checkTO);

	Timestamp updateCheck(CheckTO checkTO);

	void removeChecks(List<Integer> checkIds);

	CheckTO getUniqueParamsAndAlertsForCheck(CheckTO checkTO);

	boolean setChecksOneParam(String paramName, String paramValue, List<Integer> selectedChecksIds);

	/**
	 * selectedHostsIdsAddresses maps each chosen host id to an address string. The chosen pattern
	 * checks are created for those hosts, and the new checks come back as CheckTO.
	 */
	List<CheckTO> createPatternChecksForHost(List<Integer> selectedPatternChecksIds, HashMap<Integer, String> selectedHostsIdsAddresses);

	List<HostTO> createPatternHostForGroup(int parentGroupId, int patternHostId, String mapName, String remoteName);

	boolean forsedChecking(List<CheckTO> selectedCheckTOs);

	List<CheckTO> refreshChecksStatus(List<CheckTO> displayedChecks) throws IllegalArgumentException;

	/**
	 * Each chart call here and below takes check ids and a since-till Date range, and returns
	 * ChartTO series for those checks.
	 */
	List<ChartTO> getChartResponseTimeValues(List<Integer> checkIds, Date since, Date till) throws IllegalArgumentException;

	List<ChartTO> getChartVarStatValues(List<Integer> checkIds, Date since, Date till) throws IllegalArgumentException;

	/**
	 * Takes one CheckTO and a list of hosts, and returns a list of checks, where saveCheckToDB
	 * returns a single one.
	 */
	List<CheckTO> saveChecksToDB(CheckTO checkTO, List<HostTO> hosts);

	List<CheckTO> getChecksByIds(List<Integer> ids);

	List<CheckTO> getFullChecksByIds(List<Integer> ids);

	List<ChartTO> getChartDownTimeValues(List<Integer> checkIds, Date since, Date till);

	List<DownCheckTO> findDownChecks(List<Integer> checkIds, Date since, Date till, int sec);

	List<PollingStatsTO> getPollingStats(List<Integer> checkIds, Date since, Date till, boolean full);
}
