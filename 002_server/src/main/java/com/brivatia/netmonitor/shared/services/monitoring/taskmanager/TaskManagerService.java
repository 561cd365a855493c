/*
 * GWT RPC calls at the path taskManager: one reads all scheduled tasks for a given locale, the
 * other saves the whole list back.
 */
package com.brivatia.netmonitor.shared.services.monitoring.taskmanager;

import com.google.gwt.user.client.rpc.RemoteService;
import com.google.gwt.user.client.rpc.RemoteServiceRelativePath;

import java.util.List;

@RemoteServiceRelativePath("taskManager")
public interface TaskManagerService extends RemoteService {
	List<TaskManagerTask> getAll(String locale);

	boolean save(List<TaskManagerTask> taskManagerTaskList);
}
