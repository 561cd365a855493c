/*
 * GWT RPC call at the path geoMap that saves a host and returns that host's summed-up state as a
 * HostCheck.
 */
package com.brivatia.netmonitor.shared.services.geomap;

import com.brivatia.netmonitor.shared.services.check.HostCheck;
import com.brivatia.netmonitor.shared.to.HostTO;
import com.google.gwt.user.client.rpc.RemoteService;
import com.google.gwt.user.client.rpc.RemoteServiceRelativePath;

@RemoteServiceRelativePath("geoMap")
public interface GeoMapService extends RemoteService {
	HostCheck saveHost(HostTO host);
}
