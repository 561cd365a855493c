/*
 * Returns the stored background image for the map given by the "id" query parameter as image/bmp,
 * or 404 when the repository has none.
 */
package com.brivatia.netmonitor.server.services.netmap;

import jakarta.servlet.http.HttpServlet;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.io.IOException;

import javax.annotation.ParametersAreNonnullByDefault;

import org.apache.commons.io.IOUtils;

@ParametersAreNonnullByDefault
@SuppressWarnings("serial")
public class NetMapBackgroundImageServlet extends HttpServlet {
	@Override
	public void doGet(HttpServletRequest request, HttpServletResponse response) throws IOException {
		// A missing or non-numeric id makes parseInt throw NumberFormatException, which leaves
		// doGet unhandled.
		int id = Integer.parseInt(request.getParameter("id"));
		byte[] content = new NetMapRepository().getMapBackgroundImageById(id);
		if (content == null) {
			response.sendError(HttpServletResponse.SC_NOT_FOUND);
		} else {
			response.setContentType("image/bmp");
			response.setContentLength(content.length);
			IOUtils.write(content, response.getOutputStream());
		}
	}
}
