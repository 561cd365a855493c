/*
 * Declares the GWT RPC call, served at the relative path auth, through which the client asks for
 * the current User.
 */
package com.brivatia.netmonitor.shared.services;

import com.brivatia.netmonitor.shared.auth.User;
import com.google.gwt.user.client.rpc.RemoteService;
import com.google.gwt.user.client.rpc.RemoteServiceRelativePath;

@RemoteServiceRelativePath("auth")
public interface AuthService extends RemoteService {
	User getUser();
}
