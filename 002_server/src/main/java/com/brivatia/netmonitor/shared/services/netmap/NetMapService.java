/*
 * GWT RPC interface at the path netMap for network maps. It lists the maps, loads one map and its
 * objects, finds a host's map, and checks whether a map file exists. It also saves, updates,
 * resizes, retypes and deletes objects, one at a time or in lists. Objects are addressed by uuid
 * and maps by int id.
 */
package com.brivatia.netmonitor.shared.services.netmap;

import com.google.gwt.user.client.rpc.RemoteService;
import com.google.gwt.user.client.rpc.RemoteServiceRelativePath;

import java.util.List;

@RemoteServiceRelativePath("netMap")
public interface NetMapService extends RemoteService {
	List<NetMapBase> getAllMapBase();

	NetMap findMapById(int id);

	List<NetMapObject> findObjectsByMapId(int id);

	boolean mapFileIsExist(String fileName);

	Integer findMapIdByHostId(int hostId);

	Boolean setChangeSizeObject(String uuid, int left, int top, int width, int height, int widthIcon, int heightIcon, int lineDirection);

	Boolean saveMapObject(int mapId, NetMapObject netMapObject);

	Boolean deleteMapObject(String uuid);

	Boolean changeAreaType(String uuid, NetMapObject.AreaType areaType);

	Boolean changeLineType(String uuid, NetMapObject.LineType lineType);

	Boolean updateMapObject(NetMapObject netMapObject);

	Boolean saveMapObjects(int mapId, List<NetMapObject> netMapObjects);

	Boolean deleteMapObjects(List<String> uuids);
}
