/*
 * Serves map and dashboard RPC calls about checks. Most methods hand the call straight to a new
 * CheckRepository. findHostChecksByHostIds does its own work: it groups the returned checks by
 * host and builds one HostCheck per host. Each HostCheck carries an overall state derived from the
 * counts of check states, an HTML tooltip, each check's last value and an optional image from the
 * host's RTSP checks.
 */
package com.brivatia.netmonitor.server.services.check;

import com.google.gwt.user.server.rpc.jakarta.RemoteServiceServlet;
import com.brivatia.netmonitor.shared.services.check.Check;
import com.brivatia.netmonitor.shared.services.check.DashboardCheck;
import com.brivatia.netmonitor.shared.services.check.HostCheck;
import com.brivatia.netmonitor.shared.services.check.MapCheck;
import com.brivatia.netmonitor.shared.services.check.MapCheckService;
import com.brivatia.netmonitor.shared.services.check.RTSPCheck;
import com.brivatia.netmonitor.shared.to.ChartTO;
import com.brivatia.netmonitor.shared.to.RTSPCheckTO;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.ParametersAreNonnullByDefault;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

@ParametersAreNonnullByDefault
public class MapCheckServiceImpl extends RemoteServiceServlet implements MapCheckService {

    private final Logger log = LogManager.getLogger(MapCheckServiceImpl.class.getName());

    @Override
    public List<HostCheck> findHostChecksByHostIds(List<Integer> hostIds) {
        // Forwards zero for both the start index and the page size; how the repository reads those
        // zeros decides whether this overload pages the results.
        return findHostChecksByHostIds(hostIds, 0, 0);
    }

    @Override
    public List<MapCheck> getCurrentLineColors(){
        // A new repository is created per call, so no state is kept between requests.
        return new CheckRepository().getCurrentLineColors();
    }

    @Override
    public List<DashboardCheck> findDashboardChecksByHostId(List<Integer> hostIds) {
        return new CheckRepository().findDashboardChecksByHosts(hostIds);
    }

    @Override
    public List<DashboardCheck> findDashboardChecksByCheckId(List<Integer> checkIDs) {
        return new CheckRepository().findDashboardChecksByChecksID(checkIDs);
    }

    @Override
    public List<HostCheck> findHostChecksByHostIds(List<Integer> hostIds, int startIndex, int pageSize) {
        // Hosts with no checks never get a key here, so they are absent from the result rather
        // than reported as NOT_CHECKED.
        Map<Integer, List<Check>> checksByHosts = new HashMap<>();

        List<Check> checks = new CheckRepository().findChecksByHosts(hostIds, startIndex, pageSize);
        for (Check check : checks) {
            int hostId = check.getHostId();
            List<Check> hostChecks;
            if (checksByHosts.containsKey(hostId)) {
                hostChecks = checksByHosts.get(hostId);
            } else {
                hostChecks = new ArrayList<>();
                checksByHosts.put(hostId, hostChecks);
            }
            hostChecks.add(check);
        }

        List<HostCheck> hostChecks = new ArrayList<>();
        // HashMap iteration order decides the order of the returned HostChecks, not the order of
        // hostIds.
        for (Map.Entry<Integer, List<Check>> entry : checksByHosts.entrySet()) {
            int hostId = entry.getKey();

            StringBuilder toolTip = new StringBuilder();
            int failedCount = 0;
            int successfulCount = 0;
            int failedByDependencyCount = 0;
            int failedByDynamicIPCount = 0;

            Map<Integer, String> checkValues = new HashMap<>();

            String image = null;

            for (Check check : entry.getValue()) {

                // States not listed here are not counted in any of the four counters, but they
                // still count toward the host's total below.
                switch (check.getState()) {
                    case FAILED -> failedCount++;
                    case SUCCESSFUL -> successfulCount++;
                    case FAILED_BY_DEPENDENCY -> failedByDependencyCount++;
                    case FAILED_BY_DYNAMIC_IP -> failedByDynamicIPCount++;
                    default -> { }
                }

                // Dependency and dynamic-IP failures always get a coloured tooltip line with a
                // %%-wrapped type and label. Other checks add a line only when they have a
                // message, and FAILED ones are wrapped in a red span with a "(!) " mark.
                if (check.getState() == Check.State.FAILED_BY_DEPENDENCY) {
                    toolTip.append("<span style='color: red;'>* (!) %%").append(check.getType()).append("%%: %%FailedByDependency%%</span>\n");
                } else if (check.getState() == Check.State.FAILED_BY_DYNAMIC_IP) {
                    toolTip.append("<span style='color: blue;'>* (!) %%").append(check.getType()).append("%%: %%FailedByDynamicIP%%</span>\n");
                } else if (!check.getLastMessage().isEmpty()) {
                    String warnStr = "";
                    if (check.getState() == Check.State.FAILED) {
                        warnStr = "(!) ";
                        toolTip.append("<span style='color: red;'>");
                    }
                    toolTip.append("* ").append(warnStr).append(check.getLastMessage() + (check.getState() == Check.State.FAILED ? "</span>" : "")).append("\n");
                }
                // Keyed by check id, so each check of the host contributes exactly one entry.
                checkValues.put(check.getId(), check.getLastValue());

                // take the host image from the first RTSP check that has one
                if ((image == null || image.isEmpty()) && check.getType() == RTSPCheckTO.TYPE) {
                    // This runs one repository query per RTSP check until one with a non-empty
                    // image is found; later RTSP checks are then skipped by the image test.
                    List<RTSPCheck> listRTSPCheck = new CheckRepository().findRTSPChecksByCheckId(List.of(check.getId()));
                    if (!listRTSPCheck.isEmpty()) {
                        RTSPCheck rtspCheck = listRTSPCheck.get(0);
                        if (rtspCheck.getImage() != null && !rtspCheck.getImage().isEmpty()) {
                            image = rtspCheck.getImage();
                        }
                    }
                }
            }
            // All successful gives SUCCESSFUL. Some successful and some failed of any kind gives a
            // warning, where dynamic IP outranks dependency and that outranks a plain warning. All
            // failed of any kind gives FAILED. Anything else stays NOT_CHECKED. Example: two
            // SUCCESSFUL and one FAILED_BY_DEPENDENCY give WARNING_BY_DEPENDENCY. One FAILED plus
            // one check in an uncounted state gives NOT_CHECKED.
            HostCheck.State state = HostCheck.State.NOT_CHECKED;
            int count = entry.getValue().size();
            if (successfulCount == count) {
                state = HostCheck.State.SUCCESSFUL;
            } else if (successfulCount > 0 && (failedCount > 0 || failedByDependencyCount > 0 || failedByDynamicIPCount > 0)) {
                if (failedByDynamicIPCount > 0) {
                    state = HostCheck.State.WARNING_BY_DYNAMIC_IP;
                } else if (failedByDependencyCount > 0) {
                    state = HostCheck.State.WARNING_BY_DEPENDENCY;
                } else {
                    state = HostCheck.State.WARNING;
                }
            } else if (failedCount + failedByDependencyCount + failedByDynamicIPCount == count) {
                state = HostCheck.State.FAILED;
            }
            hostChecks.add(HostCheck.of(hostId, state, toolTip.toString(), checkValues, image));
        }
        return hostChecks;
    }

    @Override
    public ChartTO findChartTOByCheckId(Integer checkID) {
        return new CheckRepository().findChartTOByCheckID(checkID);
    }

    @Override
    public List<RTSPCheck> findRTSPChecksByHosts(List<Integer> hostIds) {
        return new CheckRepository().findRTSPChecksByHosts(hostIds);
    }

    @Override
    public List<RTSPCheck> findRTSPChecksByCheckId(List<Integer> checkIDs) {
        return new CheckRepository().findRTSPChecksByCheckId(checkIDs);
    }
}
