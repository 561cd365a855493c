/*
 * Tests saving and reading host images and the custom host menu through MapHostService. The set
 * form of saveHostImageToDB replaces the stored images and the list form adds to them. Both forms
 * answer false when a row cannot be stored, shown with a 300-character name. The custom menu is
 * saved as a whole and read back, and admin-only items are hidden from an ordinary user.
 */
package com.brivatia.netmonitor.server.hosts;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.brivatia.netmonitor.server.WebApp;
import com.brivatia.netmonitor.shared.host.CustomMenuTO;
import com.brivatia.netmonitor.shared.host.image.HostImageTO;
import com.brivatia.netmonitor.shared.host.image.HostImages;
import com.brivatia.netmonitor.shared.services.host.MapHostService;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class MapHostServiceTest {

	/**
	 * The file name is derived from the name and the group is fixed to g; the image read back is
	 * expected to be a user type.
	 */
	private static HostImageTO image(int id, String name, String data) {
		HostImageTO image = new HostImageTO(id, name, true, false);
		image.setFileName(name + ".png");
		image.setData(data);
		image.setGroupName("g");
		return image;
	}

	@Test
	void hostImagesReplacedAndReadBack() {
		WebApp app = WebApp.admin();
		HostImages images = new HostImages();
		// The second image has no data, which must read back as null.
		images.setHostImageTOS(new ArrayList<>(List.of(image(0, "pc", "AAEC/w=="), image(1, "camera", null))));
		assertTrue(app.<Boolean>rpc(MapHostService.class, "saveHostImageToDB", images));
		// the list form adds without removing and answers its last argument
		assertTrue(app.<Boolean>rpc(MapHostService.class, "saveHostImageToDB",
				new ArrayList<>(List.of(image(5, "printer", ""))), false, true));

		// Images come back in saving order: the replaced pair first, then the added one.
		List<HostImageTO> read = app.<HostImages>rpc(MapHostService.class, "getHostImages").getHostImageTOS();
		assertEquals(List.of("pc", "camera", "printer"), read.stream().map(HostImageTO::getName).toList());
		assertEquals("AAEC/w==", read.get(0).getData());
		assertEquals("pc.png", read.get(0).getFileName());
		assertTrue(read.get(0).isUserType());
		assertEquals(null, read.get(1).getData());
	}

	@Test
	void aRowThatCantBeStoredMakesTheSaveAnswerFalse() {
		WebApp app = WebApp.admin();
		// A name this long cannot be stored, so each save must answer false rather than throw.
		String tooLong = "x".repeat(300);
		HostImages images = new HostImages();
		images.setHostImageTOS(new ArrayList<>(List.of(image(0, tooLong, null))));
		assertFalse(app.<Boolean>rpc(MapHostService.class, "saveHostImageToDB", images));
		assertFalse(app.<Boolean>rpc(MapHostService.class, "saveHostImageToDB", images.getHostImageTOS(), false, true));
		assertFalse(app.<Boolean>rpc(MapHostService.class, "saveCustomMenu",
				new ArrayList<>(List.of(new CustomMenuTO(tooLong, "ping", "", false, true, "")))));
	}

	@Test
	void customMenuReplacedAndReadBackAdminItemsForAdministratorsOnly() {
		WebApp app = WebApp.admin();
		// Ping is shown in the web for the host types listed, while Reboot is marked admin-only.
		List<CustomMenuTO> menu = new ArrayList<>(List.of(new CustomMenuTO("Ping", "ping", "%ip%", false, true, "0,1"),
				new CustomMenuTO("Reboot", "ssh", "reboot", true, false, "")));
		assertTrue(app.<Boolean>rpc(MapHostService.class, "saveCustomMenu", menu));

		List<CustomMenuTO> read = app.rpc(MapHostService.class, "getCustomMenu");
		assertEquals(List.of("Ping", "Reboot"), read.stream().map(CustomMenuTO::getCaption).toList());
		CustomMenuTO ping = read.get(0);
		assertEquals("%ip%", ping.getParams());
		assertEquals("0,1", ping.getHostTypes());
		assertTrue(ping.isShowInWeb() && !ping.isAdminOnly() && read.get(1).isAdminOnly());

		// An ordinary user sees only the items not marked admin-only.
		List<CustomMenuTO> forUser = WebApp.login("user", "user").rpc(MapHostService.class, "getCustomMenu");
		assertEquals(List.of("Ping"), forUser.stream().map(CustomMenuTO::getCaption).toList());
	}
}
