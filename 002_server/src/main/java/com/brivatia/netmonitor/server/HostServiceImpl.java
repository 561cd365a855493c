/*
 * GWT RPC servlet for the host tree, host groups and servers: loading tree nodes, creating,
 * renaming, moving and removing groups, saving hosts, and managing servers. Nearly every method
 * delegates to the QueryManager singleton inside a try block. It catches any Exception, logs it at
 * WARNING through the java.util.logging logger that Lombok's @Log adds, and returns a default (an
 * empty list or HostTO, false, or null). The servlet keeps no data of its own between requests.
 * getCountRedCheck is the only method that calls a repository directly without catching anything.
 */
package com.brivatia.netmonitor.server;

import com.google.gwt.user.server.rpc.jakarta.RemoteServiceServlet;
import com.brivatia.netmonitor.server.services.host.HostRepository;
import com.brivatia.netmonitor.shared.services.HostService;
import com.brivatia.netmonitor.shared.to.HostTO;
import com.brivatia.netmonitor.shared.to.ServerTO;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;

import lombok.extern.java.Log;

// The server side implementation of the RPC service.
@Log
public class HostServiceImpl extends RemoteServiceServlet implements HostService {

    @Override
    public List<HostTO> getRootNodes() {
        List<HostTO> hostListNodes = new ArrayList<>();
        try {
            // If the tree query throws, the empty list created above is returned. Only the
            // exception message is logged, without a stack trace, as in most methods here.
            hostListNodes = QueryManager.getInstance().getHostTreeFromDB();
        } catch (Exception e) {
            log.log(Level.WARNING, e.getMessage());
        }
        return hostListNodes;
    }

    @Override
    public List<HostTO> getChildNodes(int nodeId) throws IllegalArgumentException {
        List<HostTO> hostListNodes = new ArrayList<HostTO>();
        try {
            // nodeId picks the parent whose children are loaded; a failure gives an empty list.
            hostListNodes = QueryManager.getInstance().getHostTreeFromDB(nodeId);
        } catch (Exception e) {
            log.log(Level.WARNING, e.getMessage());
        }
        return hostListNodes;
    }

    @Override
    public List<HostTO> createGroup(String name, List<Integer> parentIds) {
        List<HostTO> hostTOs = new ArrayList<>();
        try {
            hostTOs = QueryManager.getInstance().addNewGroup(name, parentIds);
        } catch (Exception e) {
            log.log(Level.WARNING, e.getMessage());
        }
        return hostTOs;
    }

    @Override
    public HostTO renameGroup(int id, String newName) {
        HostTO hostTO = new HostTO();
        try {
            hostTO = QueryManager.getInstance().renameGroup(id, newName);
        } catch (Exception e) {
            log.log(Level.WARNING, e.getMessage());
        }
        return hostTO;
    }

    @Override
    public Boolean removeGroup(List<Integer> groupIds) {
        // The reply is false both when QueryManager returns false and when it throws.
        Boolean isRemovedGroupInDB = false;
        try {
            isRemovedGroupInDB = QueryManager.getInstance().removeGroup(groupIds);
        } catch (Exception e) {
            log.log(Level.WARNING, e.getMessage());
        }
        return isRemovedGroupInDB;
    }

    @Override
    public List<HostTO> saveHostToDB(List<HostTO> createdHostTOs) {
        List<HostTO> returnedHostTO = new ArrayList<>();
        try {
            returnedHostTO = QueryManager.getInstance().saveHostToDB(createdHostTOs, true);
        } catch (Exception e) {
            // Unlike most handlers here, this one logs the whole exception with its stack trace.
            log.log(Level.WARNING, e.getMessage(), e);
        }
        return returnedHostTO;
    }

    @Override
    public Boolean updateHostInDB(HostTO hostTO) {
        Boolean isUpdatedHostInDB = false;
        try {
            isUpdatedHostInDB = QueryManager.getInstance().updateHostInDB(hostTO);
        } catch (Exception e) {
            log.log(Level.WARNING, e.getMessage());
        }
        return isUpdatedHostInDB;
    }

    @Override
    public List<ServerTO> getServers(boolean withAccess) {
        // Starts as null, so a failed server query returns null rather than an empty list.
        List<ServerTO> result = null;
        try {
            result = QueryManager.getInstance().getServersList(withAccess);
        } catch (Exception e) {
            log.log(Level.WARNING, e.getMessage());
        }
        return result;
    }

    @Override
    public ServerTO addServer(ServerTO serverTO) {
        // On failure null comes back instead of the saved server.
        ServerTO result = null;
        try {
            result = QueryManager.getInstance().addServer(serverTO);
        } catch (Exception e) {
            log.log(Level.WARNING, e.getMessage());
        }
        return result;
    }

    @Override
    public Boolean editServer(ServerTO serverTO) {
        Boolean result = false;
        try {
            result = QueryManager.getInstance().editServer(serverTO);
        } catch (Exception e) {
            log.log(Level.WARNING, e.getMessage());
        }
        return result;
    }

    @Override
    public Boolean deleteServer(Set<ServerTO> selectedServers) {
        Boolean result = false;
        try {
            result = QueryManager.getInstance().deleteServer(selectedServers);
        } catch (Exception e) {
            log.log(Level.WARNING, e.getMessage());
        }
        return result;
    }

    @Override
    public Boolean forsedHostsChecking(List<HostTO> selectedHosts) {
        Boolean result = false;
        try {
            result = QueryManager.getInstance().forsedHostsChecking(selectedHosts);
        } catch (Exception e) {
            log.log(Level.WARNING, e.getMessage());
        }
        return result;
    }

    @Override
    public HostTO getFullTree() {
        HostTO result = new HostTO();
        try {
            // Returns straight from the try block, so the blank HostTO above is returned only when
            // getFullTree throws.
            return QueryManager.getInstance().getFullTree(false);
        } catch (Exception e) {
            log.log(Level.WARNING, e.getMessage(), e);
        }
        return result;
    }

    @Override
    public List<HostTO> getAllHostsLazy() {
        List<HostTO> hostListNodes = new ArrayList<>();
        try {
            hostListNodes = QueryManager.getInstance().getAllHostsLazy();
        } catch (Exception e) {
            log.log(Level.WARNING, e.getMessage());
        }
        return hostListNodes;
    }

    @Override
    public boolean moveGroup(int hostId, int parentId) {
        // Wraps the single id in a one-element list so that both entry points share the move and
        // error handling in moveGroups.
        return moveGroups(Collections.singletonList(hostId), parentId);
    }

    @Override
    public boolean moveGroups(List<Integer> listIds, int parentId) {
        try {
            // The result is true only when the count returned is above zero: a count of 0 gives
            // false and a count of 2 gives true. An exception also gives false.
            return QueryManager.getInstance().moveGroups(listIds, parentId) > 0;
        } catch (Exception e) {
            // warning() records only the message, without the stack trace.
            log.warning(e.getMessage());
            return false;
        }
    }

    @Override
    public List<HostTO> getHostsByIds(List<Integer> listIds, boolean hostOnly) {
        List<HostTO> hostListNodes = new ArrayList<HostTO>();
        try {
            hostListNodes = QueryManager.getInstance().getHostByIds(listIds, hostOnly);
        } catch (Exception e) {
            log.log(Level.WARNING, e.getMessage());
        }
        return hostListNodes;
    }

    @Override
    public List<HostTO> getHostsByServerIds(List<Integer> listServerIds) {
        List<HostTO> hostListNodes = new ArrayList<HostTO>();
        try {
            hostListNodes = QueryManager.getInstance().getHostByServersIds(listServerIds);
        } catch (Exception e) {
            log.log(Level.WARNING, e.getMessage());
        }
        return hostListNodes;
    }

    @Override
    public int getCountRedCheck() {
        // There is no try block, so an exception from HostRepository reaches the RPC caller; a new
        // repository is created on each call.
        return new HostRepository().getCountRedCheck();
    }

}
