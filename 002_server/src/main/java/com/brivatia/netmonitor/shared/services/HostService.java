/*
 * Declares the GWT RPC interface, at the relative path host, for the host tree and the servers. It
 * covers loading nodes, creating, renaming, moving and removing groups, saving and updating hosts,
 * and adding, editing and deleting servers. Tree nodes travel as HostTO and servers as ServerTO.
 */
package com.brivatia.netmonitor.shared.services;

import com.brivatia.netmonitor.shared.to.HostTO;
import com.brivatia.netmonitor.shared.to.ServerTO;
import com.google.gwt.user.client.rpc.RemoteService;
import com.google.gwt.user.client.rpc.RemoteServiceRelativePath;

import java.util.List;
import java.util.Set;

@RemoteServiceRelativePath("host")
public interface HostService extends RemoteService {
	List<HostTO> getRootNodes();

	/**
	 * Together with getRootNodes, this call loads the tree one level at a time, by node id.
	 * getFullTree returns the whole tree in one HostTO.
	 */
	List<HostTO> getChildNodes(int nodeId) throws IllegalArgumentException;

	List<HostTO> createGroup(String name, List<Integer> parentIds);

	HostTO renameGroup(int id, String newName);

	Boolean removeGroup(List<Integer> groupIds);

	List<HostTO> saveHostToDB(List<HostTO> createdHostTOs);

	Boolean updateHostInDB(HostTO hostTO);

	List<ServerTO> getServers(boolean withAccess);

	ServerTO addServer(ServerTO serverTO);

	Boolean editServer(ServerTO serverTO);

	Boolean deleteServer(Set<ServerTO> selectedServers);

	Boolean forsedHostsChecking(List<HostTO> selectedHosts);

	HostTO getFullTree();

	List<HostTO> getAllHostsLazy();

	boolean moveGroup(int hostId, int parentId);

	boolean moveGroups(List<Integer> listIds, int parentId);

	List<HostTO> getHostsByIds(List<Integer> listIds, boolean hostOnly);

	List<HostTO> getHostsByServerIds(List<Integer> listServerIds);

	int getCountRedCheck();
}
