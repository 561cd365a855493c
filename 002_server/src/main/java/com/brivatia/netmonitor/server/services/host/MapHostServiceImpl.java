/*
 * A GWT RPC servlet that passes each MapHostService call to a new HostRepository, creating one per
 * call so no state is kept between requests. Image reads are wrapped in a HostImages container,
 * and the rest of the calls return the repository's result unchanged.
 */
package com.brivatia.netmonitor.server.services.host;

import com.google.gwt.user.server.rpc.jakarta.RemoteServiceServlet;
import com.brivatia.netmonitor.shared.host.CustomMenuTO;
import com.brivatia.netmonitor.shared.host.image.HostImageTO;
import com.brivatia.netmonitor.shared.host.image.HostImages;
import com.brivatia.netmonitor.shared.services.host.MapHostService;

import java.util.List;

import javax.annotation.ParametersAreNonnullByDefault;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

@ParametersAreNonnullByDefault
public class MapHostServiceImpl extends RemoteServiceServlet implements MapHostService {
    private final Logger log = LogManager.getLogger(MapHostServiceImpl.class.getName());

    @Override
    public HostImages getHostImages() {
        HostImages hostImages = new HostImages();
        hostImages.setHostImageTOS(new HostRepository().getHostImages());
        return hostImages;
    }

    @Override
    public boolean saveHostImageToDB(HostImages hostImages) {
        return new HostRepository().saveHostImageToDB(hostImages);
    }

    /**
     * needDelete and end are passed straight through. True comes back only from a call with end
     * set whose inserts all succeeded.
     */
    @Override
    public boolean saveHostImageToDB(List<HostImageTO> hostImages, boolean needDelete, boolean end) {
        return new HostRepository().saveHostImageToDB(hostImages, needDelete, end);
    }

    @Override
    public List<CustomMenuTO> getCustomMenu() {
        return new HostRepository().getCustomMenus();
    }

    @Override
    public boolean saveCustomMenu(List<CustomMenuTO> customMenuTOs) {
        return new HostRepository().saveCustomMenuToDB(customMenuTOs);
    }
}
