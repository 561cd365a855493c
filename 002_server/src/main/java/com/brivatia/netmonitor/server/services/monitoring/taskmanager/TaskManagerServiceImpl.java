/*
 * Exposes the task list to the GWT client as an RPC servlet, passing each call straight to a new
 * TaskManagerRepository and returning its answer unchanged.
 */
package com.brivatia.netmonitor.server.services.monitoring.taskmanager;

import com.google.gwt.user.server.rpc.jakarta.RemoteServiceServlet;
import com.brivatia.netmonitor.shared.services.monitoring.taskmanager.TaskManagerService;
import com.brivatia.netmonitor.shared.services.monitoring.taskmanager.TaskManagerTask;

import java.util.List;

import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public class TaskManagerServiceImpl extends RemoteServiceServlet implements TaskManagerService
{
    @Override
    public List<TaskManagerTask> getAll(String locale)
    {
        // A failed query reaches the client as the repository's IllegalStateException rather than
        // as a list.
        return new TaskManagerRepository().getAll(locale);
    }

    /**
     * False when the repository could not save every task.
     */
    @Override
    public boolean save(List<TaskManagerTask> taskManagerTaskList)
    {
        // The list arrives from the client and is saved as the complete new task set.
        return new TaskManagerRepository().save(taskManagerTaskList);
    }
}
