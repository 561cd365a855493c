/*
 * GWT RPC endpoint for network maps and their objects. Each method creates a fresh
 * NetMapRepository, or calls its static method, and forwards to it, so no state is kept between
 * calls. Only findObjectsByMapId and the two batch methods add logic of their own: a null-to-empty
 * conversion and stop-at-first-failure loops.
 */
package com.brivatia.netmonitor.server.services.netmap;

import com.google.gwt.user.server.rpc.jakarta.RemoteServiceServlet;
import com.brivatia.netmonitor.shared.services.netmap.NetMap;
import com.brivatia.netmonitor.shared.services.netmap.NetMapBase;
import com.brivatia.netmonitor.shared.services.netmap.NetMapObject;
import com.brivatia.netmonitor.shared.services.netmap.NetMapService;

import java.util.Collections;
import java.util.List;

import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
@SuppressWarnings("serial")
public class NetMapServiceImpl extends RemoteServiceServlet implements NetMapService {
	@Override
	public List<NetMapBase> getAllMapBase() {
		return new NetMapRepository().getMapBaseAll();
	}

	@Override
	public NetMap findMapById(int id) {
		return new NetMapRepository().getMapById(id);
	}

	@Override
	public List<NetMapObject> findObjectsByMapId(int id) {
		// The repository may return null; the client then gets an empty list instead.
		List<NetMapObject> list = new NetMapRepository().getObjectsByMapId(id);
		if (list == null) {
			return Collections.emptyList();
		}
		return list;
	}
	public boolean mapFileIsExist(String fileName) {
		// A static repository call, so no repository instance is created here.
		return NetMapRepository.mapFileIsExist(fileName);
	}
	public Integer findMapIdByHostId(int hostId) {
		return new NetMapRepository().getMapIdByHostId(hostId);

	}
	public Boolean setChangeSizeObject(String uuid, int left, int top, int width, int height, int widthIcon, int heightIcon, int lineDirection) {
		return new NetMapRepository().setChangeSizeObject(uuid, left, top, width, height, widthIcon, heightIcon, lineDirection);
	}
	public Boolean saveMapObject(int mapId, NetMapObject netMapObject) {
		return new NetMapRepository().saveMapObject(mapId, netMapObject);
	}
	public Boolean deleteMapObject(String uuid) {
		return new NetMapRepository().deleteMapObject(uuid);
	}
	public Boolean changeAreaType(String uuid, NetMapObject.AreaType areaType) {
		return new NetMapRepository().changeAreaType(uuid, areaType);
	}
	public Boolean changeLineType(String uuid, NetMapObject.LineType lineType) {
		return new NetMapRepository().changeLineType(uuid, lineType);
	}
	public Boolean updateMapObject(NetMapObject netMapObject) {
		return new NetMapRepository().updateMapObject(netMapObject);
	}
	/**
	 * One repository instance serves the whole batch. The loop returns false at the first object
	 * the repository reports as not saved, and later objects are never tried. An empty list
	 * returns true.
	 */
	public Boolean saveMapObjects(int mapId, List<NetMapObject> netMapObjects) {
		NetMapRepository repository = new NetMapRepository();
		for (NetMapObject object : netMapObjects) {
			if (!repository.saveMapObject(mapId, object)) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Same rule as saveMapObjects: stops and returns false at the first uuid whose delete reports
	 * failure, and an empty list returns true.
	 */
	public Boolean deleteMapObjects(List<String> uuids) {
		NetMapRepository repository = new NetMapRepository();
		for (String uuid : uuids) {
			if (!repository.deleteMapObject(uuid)) {
				return false;
			}
		}
		return true;
	}
}
