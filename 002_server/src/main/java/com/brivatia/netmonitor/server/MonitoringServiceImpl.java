/*
 * GWT RPC servlet that turns monitoring on or off for a set of ids through QueryManager, or
 * disables it for one id through ServersRepository.
 */
package com.brivatia.netmonitor.server;

import com.google.gwt.user.server.rpc.jakarta.RemoteServiceServlet;
import com.brivatia.netmonitor.server.services.monitoring.ServersRepository;
import com.brivatia.netmonitor.shared.services.MonitoringService;

import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class MonitoringServiceImpl extends RemoteServiceServlet implements MonitoringService {

    private Logger log = LogManager.getLogger(MonitoringServiceImpl.class.getName());

    @Override
    public Boolean setMonitoringStatus(int actionId, List<Integer> netIds) {
        Boolean result = false;
        try {
            // If QueryManager throws, false is returned and only the exception message is logged.
            result = QueryManager.getInstance().setMonitoringStatus(actionId, netIds);
        } catch (Exception e) {
            log.warn(e.getMessage());
        }
        return result;
    }

    /**
     * There is no exception handling, so errors from ServersRepository reach the RPC caller.
     */
    @Override
    public Boolean setDisableMonitoring(int netId, boolean disable) {
        // A new repository is built on each call; none is kept in the servlet between requests.
        ServersRepository repository = new ServersRepository();
        return repository.setDisable(netId, disable);
    }
}
