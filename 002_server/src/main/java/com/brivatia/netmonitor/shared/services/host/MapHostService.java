/*
 * GWT RPC interface at the path mapHost for host type images and the custom host menu. Images are
 * saved either whole as HostImages or as a plain list of HostImageTO with two boolean flags. The
 * menu is read and saved as a whole list.
 */
package com.brivatia.netmonitor.shared.services.host;

import com.brivatia.netmonitor.shared.host.CustomMenuTO;
import com.brivatia.netmonitor.shared.host.image.HostImageTO;
import com.brivatia.netmonitor.shared.host.image.HostImages;
import com.google.gwt.user.client.rpc.RemoteService;
import com.google.gwt.user.client.rpc.RemoteServiceRelativePath;

import java.util.List;

@RemoteServiceRelativePath("mapHost")
public interface MapHostService extends RemoteService {
	HostImages getHostImages();

	boolean saveHostImageToDB(HostImages hostImages);

	boolean saveHostImageToDB(List<HostImageTO> hostImages, boolean needDelete, boolean end);

	List<CustomMenuTO> getCustomMenu();

	boolean saveCustomMenu(List<CustomMenuTO> customMenuTOs);
}
