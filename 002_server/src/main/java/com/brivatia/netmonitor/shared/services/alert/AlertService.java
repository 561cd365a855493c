/*
 * GWT RPC interface at the path alert: getLineAlerts takes no Date, while the audio, event and
 * text alert calls each take one. Sound files are fetched by name as Strings.
 */
package com.brivatia.netmonitor.shared.services.alert;

import com.google.gwt.user.client.rpc.RemoteService;
import com.google.gwt.user.client.rpc.RemoteServiceRelativePath;

import java.util.Date;
import java.util.List;

@RemoteServiceRelativePath("alert")
public interface AlertService extends RemoteService {
	List<Alert> getLineAlerts();

	List<Alert> getAudioAlerts(Date dateTime);

	String getAudioFile(String fileName);

	String getAudioFileName(String fileName);

	List<Alert> getEventAlerts(Date dateTime);

	List<Alert> getTextAlerts(Date dateTime);
}
