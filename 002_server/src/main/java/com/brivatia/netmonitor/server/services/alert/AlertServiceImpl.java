/*
 * Exposes alert queries to the GWT client as remote calls, each on a fresh AlertRepository. Date
 * arguments become the day-number form the Alerts table compares against, and the repository turns
 * stored day numbers back into Date values for the results.
 */
package com.brivatia.netmonitor.server.services.alert;

import com.google.gwt.user.server.rpc.jakarta.RemoteServiceServlet;
import com.brivatia.netmonitor.shared.services.alert.Alert;
import com.brivatia.netmonitor.shared.services.alert.AlertService;

import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public class AlertServiceImpl extends RemoteServiceServlet implements AlertService {
	@Override
	public List<Alert> getLineAlerts() {
		return new AlertRepository().popAlerts();
	}

	@Override
	public List<Alert> getAudioAlerts(Date dateTime) {
		TimeZone tz = TimeZone.getDefault();
		// Adds the local zone offset, divides by 86400000 ms per day and shifts by 25569 days;
		// with a zero offset, epoch time 0 becomes 25569.0 and one day later 25570.0.
		return new AlertRepository().audioAlerts(((dateTime.getTime() + tz.getOffset(dateTime.getTime())) / 86400000.0) + 25569.0);
	}

	@Override
	public String getAudioFile(String fileName) {
		return new AlertRepository().audioFile(fileName);
	}

	@Override
	public String getAudioFileName(String fileName) {
		return new AlertRepository().audioFileInPath(fileName);
	}

	@Override
	public List<Alert> getEventAlerts(Date dateTime) {
		TimeZone tz = TimeZone.getDefault();
		return new AlertRepository().eventAlerts(((dateTime.getTime() + tz.getOffset(dateTime.getTime())) / 86400000.0) + 25569.0);
	}
	@Override
	public List<Alert> getTextAlerts(Date dateTime) {
		TimeZone tz = TimeZone.getDefault();
		return new AlertRepository().textAlerts(((dateTime.getTime() + tz.getOffset(dateTime.getTime())) / 86400000.0) + 25569.0);
	}
}
