package com.brivatia.netmonitor.shared.services.monitoring.taskmanager;

import com.google.gwt.user.client.rpc.IsSerializable;

/**
 * What a task does; TASKS.ACTION_TYPE keeps codes 0 to 5 in this order.
 */
public enum TaskManagerAction implements IsSerializable {
	RUN_CHECK, CHECK_HOST, SAVE_REPORT, SEND_REPORT, BACKUP_DATABASE, CLEAR_STAT
}
