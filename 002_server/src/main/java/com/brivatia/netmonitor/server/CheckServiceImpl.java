/*
 * GWT RPC servlet for monitoring checks: listing, saving, updating and removing checks, creating
 * checks from patterns, forcing runs, and reading chart, downtime and polling data. Each method
 * hands its arguments to the QueryManager singleton, or to a new ChartRepository or
 * CheckRepository, and returns the result unchanged. The servlet holds no data between calls apart
 * from its logger. Failures are never rethrown by a catch block: a failed call gives the client a
 * fallback value (null, an empty list or DTO, false, or the input object) and is logged through
 * log4j or printed as a stack trace.
 */
package com.brivatia.netmonitor.server;

import com.google.gwt.user.server.rpc.jakarta.RemoteServiceServlet;
import com.brivatia.netmonitor.server.services.chart.ChartRepository;
import com.brivatia.netmonitor.server.services.check.CheckRepository;
import com.brivatia.netmonitor.shared.services.CheckService;
import com.brivatia.netmonitor.shared.to.ChartTO;
import com.brivatia.netmonitor.shared.to.CheckTO;
import com.brivatia.netmonitor.shared.to.ChecksInfoDTO;
import com.brivatia.netmonitor.shared.to.DownCheckTO;
import com.brivatia.netmonitor.shared.to.HostTO;
import com.brivatia.netmonitor.shared.to.PollingStatsTO;
import com.brivatia.netmonitor.shared.util.Pair;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * The server side implementation of the RPC service.
 */
public class CheckServiceImpl extends RemoteServiceServlet implements CheckService {

    /**
     * Used by the handlers that catch Exception and log through log4j; the other handlers print
     * stack traces to standard error instead.
     */
    private final Logger log = LogManager.getLogger(CheckServiceImpl.class.getName());

    @Override
    public ChecksInfoDTO getChecksForHosts(List<Integer> hostIdList) throws IllegalArgumentException {
        // Starts as an empty DTO so a failed query gives the client an empty result rather than
        // null.
        ChecksInfoDTO result = new ChecksInfoDTO();
        try {
            result = QueryManager.getInstance().getCheckList(hostIdList);
        } catch (Exception e) {
            log.warn(e.getMessage(), e);
        }
        return result;
    }

    @Override
    public ChecksInfoDTO getRangeChecksForHosts(List<Integer> hostIdList, int start, int length) throws IllegalArgumentException {
        ChecksInfoDTO result = new ChecksInfoDTO();
        try {
            result = QueryManager.getInstance().getCheckList(hostIdList, start, length);
        } catch (Exception e) {
            log.warn(e.getMessage(), e);
        }
        return result;
    }

    @Override
    public List<CheckTO> getAllChecks() throws IllegalArgumentException {
        // Unlike the ChecksInfoDTO methods above, a failure here returns null.
        List<CheckTO> checkTOList = null;
        try {
            checkTOList = QueryManager.getInstance().getCheckList();
        } catch (Exception e) {
            log.warn(e.getMessage(), e);
        }
        return checkTOList;
    }

    @Override
    public Pair<Integer, List<CheckTO>> getAllChecks(int start, int count) throws IllegalArgumentException {
        Pair<Integer, List<CheckTO>> checks = null;
        try {
            checks = QueryManager.getInstance().getCheckList(start, count);
        } catch (Exception e) {
            log.warn(e.getMessage(), e);
        }
        return checks;
    }

    @Override
    public CheckTO saveCheckToDB(CheckTO checkTO) {
        CheckTO result = null;
        try {
            // Only ClassNotFoundException is caught here and in the methods below it through
            // saveChecksToDB, so a runtime exception from QueryManager reaches the RPC layer
            // instead of producing the fallback value.
            result = QueryManager.getInstance().saveCheckToDB(checkTO, true);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        return result;
    }

    @Override
    public Timestamp updateCheck(CheckTO checkTO) {
        Timestamp result = null;
        try {
            result = QueryManager.getInstance().updateCheck(checkTO, false);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        return result;
    }

    @Override
    public void removeChecks(List<Integer> checkIds) {
        try {
            QueryManager.getInstance().removeChecksFromDB(checkIds, true);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
    }

    @Override
    public CheckTO getUniqueParamsAndAlertsForCheck(CheckTO checkTO) {
        try {
            // On ClassNotFoundException the argument comes back as it was received, without its
            // unique params and alerts filled in.
            checkTO = QueryManager.getInstance().getUniqueParamsAndAlertsForCheck(checkTO);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        return checkTO;
    }

    @Override
    public boolean setChecksOneParam(String paramName, String paramValue, List<Integer> selectedChecksIds) {
        // Stays false if the bulk update fails with ClassNotFoundException.
        Boolean result = false;
        try {
            result = QueryManager.getInstance().setChecksOneParam(paramName, paramValue, selectedChecksIds);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        return result;
    }

    @Override
    public List<CheckTO> createPatternChecksForHost(List<Integer> selectedPatternChecksIds, HashMap<Integer, String> selectedHostsIdsAddresses) {
        List<CheckTO> result = null;
        try {
            result = QueryManager.getInstance().createPatternChecksForHost(selectedPatternChecksIds, selectedHostsIdsAddresses);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        return result;
    }

    @Override
    public List<HostTO> createPatternHostForGroup(int parentGroupId, int patternHostId, String mapName, String remoteName) {
        // Set to an empty list so a failure returns an empty list, not null.
        List<HostTO> result = new ArrayList<>();
        try {
            result = QueryManager.getInstance().createPatternHostForGroup(parentGroupId, patternHostId, mapName, remoteName);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        return result;
    }

    @Override
    public boolean forsedChecking(List<CheckTO> selectedCheckTOs) {
        Boolean result = false;
        try {
            result = QueryManager.getInstance().forsedChecking(selectedCheckTOs);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        return result;
    }

    @Override
    public List<CheckTO> refreshChecksStatus(List<CheckTO> displayedChecks) throws IllegalArgumentException {
        List<CheckTO> result = null;
        try {
            result = QueryManager.getInstance().refreshChecksStatus(displayedChecks);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        return result;
    }

    @Override
    public List<ChartTO> getChartResponseTimeValues(List<Integer> checkIds, Date since, Date till) throws IllegalArgumentException {
        List<ChartTO> result = null;
        try {
            result = QueryManager.getInstance().getChartResponseTimeValues(checkIds, since, till);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        return result;
    }

    @Override
    public List<ChartTO> getChartVarStatValues(List<Integer> checkIds, Date since, Date till) throws IllegalArgumentException {
        List<ChartTO> result = null;
        try {
            result = QueryManager.getInstance().getChartVarStatValues(checkIds, since, till);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        return result;
    }

    @Override
    public List<CheckTO> saveChecksToDB(CheckTO checkTO, List<HostTO> hosts) {
        List<CheckTO> result = new ArrayList<>();
        try {
            // The results are copied into the local list, so a failure before this point leaves
            // the empty list as the reply.
            result.addAll(QueryManager.getInstance().saveChecksToDB(checkTO, hosts, true, true));
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        return result;
    }

    @Override
    public List<CheckTO> getChecksByIds(List<Integer> ids) {
        List<CheckTO> checkTOList = null;
        try {
            checkTOList = QueryManager.getInstance().getCheckListById(ids);
        } catch (Exception e) {
            log.warn(e.getMessage(), e);
        }
        return checkTOList;
    }

    @Override
    public List<CheckTO> getFullChecksByIds(List<Integer> ids) {
        List<CheckTO> checkTOList = new ArrayList<>();
        try {
            // The checks are fetched first and then filled in one at a time. If any call throws,
            // the checks already filled in are still returned and the rest are dropped; if the
            // first fetch throws, the reply is an empty list.
            List<CheckTO> checks = QueryManager.getInstance().getCheckListById(ids);
            for (CheckTO check : checks) {
                checkTOList.add(QueryManager.getInstance().getUniqueParamsAndAlertsForCheck(check));
            }
        } catch (Exception e) {
            log.warn(e.getMessage(), e);
        }
        return checkTOList;
    }

    @Override
    public List<ChartTO> getChartDownTimeValues(List<Integer> checkIds, Date since, Date till) {
        List<ChartTO> result = null;
        try {
            // Calls ChartRepository directly instead of going through QueryManager, with a new
            // repository for each call. On any exception the stack trace is printed and null is
            // returned.
            result = new ChartRepository().getChartDowntimeValues(checkIds, since, till, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    @Override
    public List<DownCheckTO> findDownChecks(List<Integer> checkIds, Date since, Date till, int sec) {
        List<DownCheckTO> result = null;
        try {
            // A new CheckRepository is created for each call, and sec is passed through unchanged.
            result = new CheckRepository().findDownChecks(checkIds, since, till, sec);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    @Override
    public List<PollingStatsTO> getPollingStats(List<Integer> checkIds, Date since, Date till, boolean full) {
        List<PollingStatsTO> result = null;
        try {
            // full is passed through to the repository unchanged; any exception gives null.
            result = new CheckRepository().getPollingStats(checkIds, since, till, full);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }
}
