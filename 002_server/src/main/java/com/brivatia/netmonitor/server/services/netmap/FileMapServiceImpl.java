/*
 * Serves files from the "docs" folder under the jetty.base system property as download attachments
 * over a plain GET, although the class is also a GWT RPC servlet. doGet stores the request and
 * response in the thread-local holders inherited from RemoteServiceServlet, hands off to
 * processGet, and clears them in a finally block. processGet decodes the file name from a
 * GWT-serialized "fileName" query parameter and loads the bytes with docsFile. It answers 404 when
 * nothing was loaded; otherwise it streams the bytes with a Content-Disposition name built by
 * getContentDispositionFilename.
 */
package com.brivatia.netmonitor.server.services.netmap;

import com.google.gwt.user.client.rpc.SerializationException;
import com.google.gwt.user.server.rpc.impl.ServerSerializationStreamReader;
import com.google.gwt.user.server.rpc.jakarta.RemoteServiceServlet;
import com.brivatia.netmonitor.shared.services.netmap.FileMapService;

import jakarta.servlet.ServletException;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import javax.annotation.ParametersAreNonnullByDefault;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.io.IOUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * The server side implementation of the RPC service.
 */
@SuppressWarnings("serial")
@ParametersAreNonnullByDefault
public class FileMapServiceImpl extends RemoteServiceServlet implements FileMapService {

  private final Logger log = LogManager.getLogger(FileMapServiceImpl.class.getName());
  private static final long serialVersionUID = 9107309941962048452L;   


  public void save(String fileName) {
  	
  }
  @Override
	protected void doGet(HttpServletRequest request, HttpServletResponse response) throws IOException, ServletException {
    // Any Throwable from processGet is logged and passed to doUnexpectedFailure, so the container
    // never sees it.
    try {
        // Cache the current request and response for this thread
        synchronized (this) {
            // The holders are created lazily, inside synchronized(this), so two first requests
            // cannot each create a holder and overwrite the other's.
            if (perThreadRequest == null) {
                perThreadRequest = new ThreadLocal<HttpServletRequest>();
            }
            if (perThreadResponse == null) {
                perThreadResponse = new ThreadLocal<HttpServletResponse>();
            }
            perThreadRequest.set(request);
            perThreadResponse.set(response);
        }

        // Read the request fields
        processGet(request, response);

    } catch (Throwable e) {
    	// Only the message is logged, without the stack trace.
    	log.warn("exception in do Get " + e.getMessage());
      // Give a subclass a chance to fix up the response
      doUnexpectedFailure(e);
      return;
      
    } finally {
        // Clear this cache each time.
        perThreadRequest.set(null);
        // The finally block also runs after the return in the catch, so a pooled thread does not
        // keep a stale request or response.
        perThreadResponse.set(null);
    }
	}
	/**
	 * The "fileName" parameter must hold a GWT serialization stream with one string. Bad input
	 * becomes a ServletException, and a file that cannot be loaded becomes a 404.
	 */
	protected void processGet(HttpServletRequest request, HttpServletResponse response) throws IOException, ServletException {

    // Deserialize the data from the service interface.
    ServerSerializationStreamReader streamReader = new ServerSerializationStreamReader(Thread.currentThread()
            .getContextClassLoader(), this);
    String fileName = null;
    try {
      streamReader.prepareToRead(request.getParameter("fileName"));
      fileName = streamReader.readString();

    } catch (SerializationException e) {
      throw new ServletException("Unable to deserialize parameters", e);
    }

    // A null result means docsFile found no regular file or failed to read it; both cases give a
    // 404.
    byte[] resContent = docsFile(fileName);
    if (resContent == null) {
      response.sendError(HttpServletResponse.SC_NOT_FOUND);
      return;
    }
    response.setContentType("application/octet-stream");
    response.setContentLength(resContent.length);
    
    // FilenameUtils.getName keeps only the last path segment, so the header names the file without
    // any folders.
    response.setHeader("Content-Disposition","attachment; filename=\"" + getContentDispositionFilename(request.getHeader("user-agent"), FilenameUtils.getName(fileName))+"\"");

    IOUtils.write(resContent, response.getOutputStream());
	}	
	

	/**
	 * Only the last segment of fileName is used, so "maps/a.png" and "../x/a.png" both resolve to
	 * jetty.base/docs/a.png. Returns the whole file in memory, or null when it is not a regular
	 * file or reading fails.
	 */
	public byte[] docsFile(String fileName) {
		Path file = Paths.get(System.getProperty("jetty.base"), "docs", FilenameUtils.getName(fileName));
		
		if (Files.isRegularFile(file)) {
	    try (InputStream is = Files.newInputStream(file)) {
	        ByteArrayOutputStream bos = new ByteArrayOutputStream();
	        // Copies in 1024-byte chunks until read returns -1 at end of stream.
	        byte[] buf = new byte[1024];
	        int readNum;
	        while ((readNum = is.read(buf)) != -1) {
	        	bos.write(buf, 0, readNum); 
	        }	        
	        return bos.toByteArray();
	    } catch (IOException ex) {
	    	// The failure is only printed, and control falls through to return null.
	    	System.err.println("unable to convert to bytes");
	    }
	    
	  } else {
	  	System.err.println("Map file not found");
	  }
	  return null;
	}
	
    /**
     * Create the Content-Disposition header filename parameter.
     * @param agent user agent of the request
     * @param fileName file name to encode
     * @return filename
     */
    public static String getContentDispositionFilename(String agent, String fileName) {
    	
        // The name is encoded into bytes, and each byte becomes one char from 0 to 255. If the
        // header is written as ISO-8859-1, the original bytes reach the client; for example, "é"
        // in UTF-8 is 0xC3 0xA9, held here as 'Ã' and '©'.
        try {

            // Agents containing "trident" in any case get windows-1251 bytes. A null or other
            // agent gets UTF-8.
            boolean isInternetExplorer = (agent != null && agent.toLowerCase().indexOf("trident") > -1);

            byte[] fileNameBytes = fileName.getBytes(isInternetExplorer ? "windows-1251" : "utf-8");
            
            String dispositionFileName = "";
            
            // The & 0xff keeps sign extension out: byte -61 (0xC3) becomes char 195, not 0xFFC3.
            for (byte b : fileNameBytes) 
                dispositionFileName += (char) (b & 0xff);
            
            return dispositionFileName;
                        
        } catch (UnsupportedEncodingException ex) {
        	System.out.println(ex.getMessage());
        	
        }
        
        // Reached only if the charset is not supported; the name is then returned unchanged.
        return fileName;
    }

}
