package com.brivatia.netmonitor.shared.services.monitoring.taskmanager;

import com.google.gwt.user.client.rpc.IsSerializable;

/**
 * The last run of a task; TASKS.LAST_RESULT keeps -1 (never run), 0 (failed) and 1 (executed).
 */
public enum TaskManagerResult implements IsSerializable {
	NOT_EXECUTED, FAILED, EXECUTED
}
