package com.brivatia.netmonitor.shared.services.monitoring.taskmanager;

import com.google.gwt.user.client.rpc.IsSerializable;

/**
 * How often a task runs; TASKS.RUN_PERIOD keeps codes 0 to 3 in this order.
 */
public enum TaskManagerPeriod implements IsSerializable {
	ONCE, DAILY, WEEKLY, MONTHLY
}
