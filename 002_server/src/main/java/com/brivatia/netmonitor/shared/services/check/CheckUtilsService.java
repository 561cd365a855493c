/*
 * GWT RPC call at the path checkUtils that takes a JsonCheckTO and returns, as a String, the JSON
 * the server reads from that check's URL.
 */
package com.brivatia.netmonitor.shared.services.check;

import com.brivatia.netmonitor.shared.to.JsonCheckTO;
import com.google.gwt.user.client.rpc.RemoteService;
import com.google.gwt.user.client.rpc.RemoteServiceRelativePath;

@RemoteServiceRelativePath("checkUtils")
public interface CheckUtilsService extends RemoteService {
	String getJsonFromURL(JsonCheckTO check);
}
