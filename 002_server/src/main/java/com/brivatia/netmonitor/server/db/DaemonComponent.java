/*
 * Every five minutes, walks every per-user connection queue kept by DbConnection and closes
 * connections whose "updated" client-info timestamp is more than five minutes old. Closed
 * connections stay in their queue until DbConnection.getConnection polls them, finds them closed
 * and opens a new one instead.
 */
package com.brivatia.netmonitor.server.db;

import java.sql.SQLException;
import java.time.LocalDateTime;

import javax.ejb.Schedule;
import javax.ejb.Singleton;
import javax.ejb.Startup;

import org.springframework.scheduling.annotation.Scheduled;
import org.springframework.stereotype.Component;

@Singleton
@Startup
@Component
public class DaemonComponent {
	private static final org.apache.logging.log4j.Logger log = org.apache.logging.log4j.LogManager
			.getLogger(DaemonComponent.class.getName());

	/**
	 * Каждые 5 минут проверяет Connect на предмет простоя более 5 минут,
	 * неактивные Connect закрываются
	 */
	@Schedule(persistent = false, hour = "*", minute = "*/5")
	@Scheduled(cron = "0 */5 * * * *")
	public void closeConnection() {
		DbConnection.mapConnections.entrySet()
				.forEach(entry -> entry.getValue()
						.forEach(connection -> {
							try {
								String updated = connection.getClientInfo("updated");
								if (updated == null) {
									log.info("connect dont have property updated");
								} else if (LocalDateTime.parse(updated)
										.plusMinutes(5)
										.isBefore(LocalDateTime.now())) {
									connection.close();
								}
							} catch (SQLException e) {
								log.info("connect dont have property updated");
							}
						})
				);
	}
}
