/*
 * GWT RPC calls at the path monitoring: one applies an action id to many net ids, the other
 * disables or enables monitoring for one net id.
 */
package com.brivatia.netmonitor.shared.services;

import com.google.gwt.user.client.rpc.RemoteService;
import com.google.gwt.user.client.rpc.RemoteServiceRelativePath;

import java.util.List;

@RemoteServiceRelativePath("monitoring")
public interface MonitoringService extends RemoteService {
	Boolean setMonitoringStatus(int actionId, List<Integer> netIds);

	Boolean setDisableMonitoring(int netId, boolean disable);
}
