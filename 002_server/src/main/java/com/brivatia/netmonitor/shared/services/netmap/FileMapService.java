package com.brivatia.netmonitor.shared.services.netmap;

import com.google.gwt.user.client.rpc.RemoteService;
import com.google.gwt.user.client.rpc.RemoteServiceRelativePath;

/**
 * Map documents (files under jetty.base/docs): a GET with the GWT-serialized file name in the
 * parameter fileName downloads one.
 */
@RemoteServiceRelativePath("fileMap")
public interface FileMapService extends RemoteService {
	void save(String fileName);

	byte[] docsFile(String fileName);
}
