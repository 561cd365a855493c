/*
 * Saves a host's changes through QueryManager's database update and, when that update reports
 * success, reloads the host's check through MapCheckServiceImpl so the caller gets the refreshed
 * state. Any exception is logged as a warning. A refused update, an empty check list or an error
 * all return null.
 */
package com.brivatia.netmonitor.server.services.geomap;

import com.google.gwt.user.server.rpc.jakarta.RemoteServiceServlet;
import com.brivatia.netmonitor.server.QueryManager;
import com.brivatia.netmonitor.server.services.check.MapCheckServiceImpl;
import com.brivatia.netmonitor.shared.services.check.HostCheck;
import com.brivatia.netmonitor.shared.services.geomap.GeoMapService;
import com.brivatia.netmonitor.shared.to.HostTO;

import java.util.Collections;
import java.util.List;

import javax.annotation.ParametersAreNonnullByDefault;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

@ParametersAreNonnullByDefault
public class GeoMapServiceImpl extends RemoteServiceServlet implements GeoMapService {
    private final Logger log = LogManager.getLogger(RemoteServiceServlet.class.getName());

    @Override
    public HostCheck saveHost(HostTO host) {
        try {
            QueryManager queryManager = QueryManager.getInstance();
            if (queryManager.updateHostInDB(host)) {
                MapCheckServiceImpl mapCheckService = new MapCheckServiceImpl();
                // The lookup takes a list of ids, so the single host id is wrapped in a
                // one-element list; if several checks come back, only the first is returned.
                List<HostCheck> hostChecks = mapCheckService.findHostChecksByHostIds(Collections.singletonList(host.getHost_id()));
                return hostChecks.isEmpty() ? null : hostChecks.get(0);
            } else {
                return null;
            }
        } catch (Exception e) {
            log.warn(e.getMessage(), e);
        }
        return null;
    }
}
