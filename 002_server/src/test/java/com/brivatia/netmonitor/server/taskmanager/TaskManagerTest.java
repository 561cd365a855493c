/*
 * Saves a mix of check tasks and a backup task through the task manager RPC service, reads them
 * back, and checks the status message built for each one. Helpers seed the database first: check
 * adds a host, its check and the check's dynamic state on a given server, and task builds a
 * transfer object pointing at that check with fixed start and last-run times. The message is read
 * from a private field by reflection and compared per task in the order the tasks were saved.
 */
package com.brivatia.netmonitor.server.taskmanager;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.brivatia.netmonitor.server.Db;
import com.brivatia.netmonitor.server.WebApp;
import com.brivatia.netmonitor.shared.services.monitoring.taskmanager.TaskManagerAction;
import com.brivatia.netmonitor.shared.services.monitoring.taskmanager.TaskManagerPeriod;
import com.brivatia.netmonitor.shared.services.monitoring.taskmanager.TaskManagerResult;
import com.brivatia.netmonitor.shared.services.monitoring.taskmanager.TaskManagerService;
import com.brivatia.netmonitor.shared.services.monitoring.taskmanager.TaskManagerTask;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.junit.jupiter.api.Test;

class TaskManagerTest {

	private static int id(String sql, Object... params) throws Exception {
		return ((Number) Db.query(sql, params).get(0)[0]).intValue();
	}

	/** A check of a new host on the server netId, in the state the monitoring service left. */
	private static int[] check(int netId, int state, int retries, String message) throws Exception {
		int host = id("INSERT INTO NM_HOSTS (REMOTE_NAME, NET_ID) VALUES ('task-host', ?) RETURNING HOST_ID", netId);
		int check = id("INSERT INTO NM_CHECKS (HOSTS_HOST_ID) VALUES (?) RETURNING CHECK_ID", host);
		Db.exec("INSERT INTO NM_CHECKS_DYN (CHECKS_CHECK_ID, NET_ID, LASTSTATE, LASTMESSAGE, NUM_RETRIES) VALUES (?, ?, ?, ?, ?)",
				check, netId, state, message, retries);
		// The order {checkId, hostId} is the order in which task reads the array.
		return new int[] {check, host};
	}

	private static TaskManagerTask task(String name, TaskManagerAction action, int[] check, TaskManagerResult result) {
		TaskManagerTask task = new TaskManagerTask();
		task.setName(name);
		task.setAction(action);
		task.setCheckId(check[0]);
		task.setHostId(check[1]);
		task.setEnabled(true);
		task.setStartTime(new Date(1_700_000_000_000L));
		task.setLastResult(result);
		// A task that was never run keeps a null last time; the others get a time 60,000 ms, one
		// minute, after the start.
		task.setLastTime(result == TaskManagerResult.NOT_EXECUTED ? null : new Date(1_700_000_060_000L));
		task.setRunPeriod(TaskManagerPeriod.ONCE);
		return task;
	}

	private static String message(TaskManagerTask task) throws Exception {
		// lastMessage is read straight from the private field, so the test sees exactly the text
		// getAll put there.
		Field field = TaskManagerTask.class.getDeclaredField("lastMessage");
		field.setAccessible(true);
		return (String) field.get(task);
	}

	@Test
	void tasksAreSavedAndListedWithCheckTasksMessagesBuiltFromTheCheckStateAndTheMonitorIsTold() throws Exception {
		// One server reports alive now and the other last reported an hour ago, so tasks can be
		// placed on each to see how server liveness changes the message.
		int alive = id("INSERT INTO SERVERS (SERVER_NAME, IS_ALIVE) VALUES ('tasks-alive', CURRENT_TIMESTAMP) RETURNING NET_ID");
		int dead = id("INSERT INTO SERVERS (SERVER_NAME, IS_ALIVE) VALUES ('tasks-dead', DATEADD(-1 HOUR TO CURRENT_TIMESTAMP)) RETURNING NET_ID");

		List<TaskManagerTask> tasks = new ArrayList<>();
		// State 0 with "timeout" gives Failed; state 3 with 2 retries gives Processing with the
		// retry number; the check on the dead server gives Not checked yet despite its state;
		// check id -1 matches no check and gives the deleted message.
		tasks.add(task("failed", TaskManagerAction.RUN_CHECK, check(alive, 0, 0, "timeout"), TaskManagerResult.NOT_EXECUTED));
		tasks.add(task("retrying", TaskManagerAction.RUN_CHECK, check(alive, 3, 2, "waiting"), TaskManagerResult.EXECUTED));
		tasks.add(task("server down", TaskManagerAction.RUN_CHECK, check(dead, 1, 0, "ok"), TaskManagerResult.EXECUTED));
		tasks.add(task("deleted", TaskManagerAction.RUN_CHECK, new int[] {-1, -1}, TaskManagerResult.EXECUTED));
		// The backup task points at no check (ids 0), so its message is not built from check state
		// but taken from the LAST_MESSAGE stored after saving.
		TaskManagerTask backup = task("backup", TaskManagerAction.BACKUP_DATABASE, new int[] {0, 0}, TaskManagerResult.FAILED);
		backup.setRunPeriod(TaskManagerPeriod.WEEKLY);
		backup.setDaysOfWeek(5);
		backup.setHosts("10.0.0.1;10.0.0.2");
		tasks.add(backup);

		WebApp app = WebApp.admin();
		// Baseline count of ACTIONS rows with id 34 for net 1, compared after both save calls
		// below.
		int actions = Db.query("SELECT 1 FROM ACTIONS WHERE ACTION_ID = 34 AND NET_ID = 1").size();
		TaskManagerTask tooLong = task("x".repeat(300), TaskManagerAction.RUN_CHECK, new int[] {0, 0}, TaskManagerResult.NOT_EXECUTED);
		// A 300-character task name can't be stored, so save answers false instead of throwing.
		assertEquals(false, app.rpc(TaskManagerService.class, "save", new ArrayList<>(List.of(tooLong))));
		assertEquals(true, app.rpc(TaskManagerService.class, "save", tasks));
		// The two save calls together add two such rows.
		assertEquals(actions + 2, Db.query("SELECT 1 FROM ACTIONS WHERE ACTION_ID = 34 AND NET_ID = 1").size());
		Db.exec("UPDATE TASKS SET LAST_MESSAGE = 'no space left' WHERE TASKNAME = 'backup'");

		// The "en" argument selects the English texts for the built messages.
		List<TaskManagerTask> read = app.rpc(TaskManagerService.class, "getAll", "en");
		List<String> messages = new ArrayList<>();
		for (TaskManagerTask task : read) {
			messages.add(task.getName() + " - " + message(task));
		}
		assertEquals(List.of("failed - Failed: timeout", "retrying - Processing, retry #2: waiting",
				"server down - Not checked yet: ok", "deleted - The check was deleted", "backup - no space left"), messages);

		assertEquals(TaskManagerResult.NOT_EXECUTED, read.get(0).getLastResult());
		// The list comes back in save order with the check id as saved, so index 0 is the failed
		// task and index 4 is the backup.
		assertEquals(tasks.get(0).getCheckId(), read.get(0).getCheckId());
		TaskManagerTask b = read.get(4);
		// Weekly period, days-of-week value 5, the host list and both times in milliseconds all
		// survive the round trip.
		assertEquals(List.of(TaskManagerAction.BACKUP_DATABASE, TaskManagerPeriod.WEEKLY, TaskManagerResult.FAILED, 5,
				"10.0.0.1;10.0.0.2", 1_700_000_000_000L, 1_700_000_060_000L),
				List.of(b.getAction(), b.getRunPeriod(), b.getLastResult(), b.getDaysOfWeek(), b.getHosts(),
						b.getStartTime().getTime(), b.getLastTime().getTime()));
	}
}
