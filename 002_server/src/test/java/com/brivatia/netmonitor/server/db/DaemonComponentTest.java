package com.brivatia.netmonitor.server.db;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.brivatia.netmonitor.server.Db;
import com.brivatia.netmonitor.server.WebApp;

import java.sql.Connection;
import java.time.LocalDateTime;
import java.util.Properties;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;

import org.junit.jupiter.api.Test;
import org.springframework.scheduling.config.CronTask;
import org.springframework.scheduling.config.ScheduledTaskHolder;
import org.springframework.web.context.support.WebApplicationContextUtils;

class DaemonComponentTest {

	@Test
	void theWebAppRunsItEveryFiveMinutes() {
		ScheduledTaskHolder scheduler = WebApplicationContextUtils
				.getRequiredWebApplicationContext(WebApp.CONTEXT.getServletContext())
				.getBean(ScheduledTaskHolder.class);
		assertTrue(scheduler.getScheduledTasks().stream()
				.map(task -> task.getTask())
				.anyMatch(task -> task instanceof CronTask cron
						&& cron.getExpression().equals("0 */5 * * * *")
						&& cron.toString().contains("DaemonComponent.closeConnection")));
	}

	@Test
	void closesPooledConnectionsIdleForOverFiveMinutes() throws Exception {
		Connection idle = Db.connect();
		Connection recent = Db.connect();
		idle.setClientInfo(updated(LocalDateTime.now().minusMinutes(6)));
		recent.setClientInfo(updated(LocalDateTime.now().minusMinutes(4)));
		BlockingQueue<Connection> pool = new ArrayBlockingQueue<>(2);
		pool.add(idle);
		pool.add(recent);
		DbConnection.mapConnections.put("daemon-test", pool);
		try {
			new DaemonComponent().closeConnection();
			assertTrue(idle.isClosed());
			assertFalse(recent.isClosed());
		} finally {
			DbConnection.mapConnections.remove("daemon-test");
			recent.close();
		}
	}

	private static Properties updated(LocalDateTime time) {
		Properties properties = new Properties();
		properties.setProperty("updated", time.toString());
		return properties;
	}
}
