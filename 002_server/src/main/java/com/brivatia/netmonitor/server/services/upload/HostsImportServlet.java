/*
 * Imports hosts from an uploaded semicolon-separated UTF-8 text file sent as a multipart POST. The
 * form parts "hierarchy", "locale" and "existsHosts" set options. Each line with a non-empty first
 * field becomes a HostTO with fixed defaults and the network id of the first SERVERS row. When
 * existsHosts is "no", hosts that HostRepository.enableHost accepts are dropped. The rest get the
 * hierarchy, are saved through QueryManager, and the response lists the new host ids separated by
 * commas. Any exception ends in a plain "Error" body.
 */
package com.brivatia.netmonitor.server.services.upload;

import com.brivatia.netmonitor.server.QueryManager;
import com.brivatia.netmonitor.server.db.DbConnection;
import com.brivatia.netmonitor.server.services.host.HostRepository;
import com.brivatia.netmonitor.shared.Utils;
import com.brivatia.netmonitor.shared.to.HostTO;
import com.brivatia.netmonitor.shared.to.HostType;

import jakarta.servlet.ServletException;
import jakarta.servlet.http.HttpServlet;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;
import jakarta.servlet.http.Part;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.fileupload.FileUploadException;
import org.apache.commons.fileupload.util.Streams;
import org.apache.commons.io.IOUtils;
import org.springframework.jdbc.core.JdbcTemplate;

public class HostsImportServlet extends HttpServlet{

    private static final long serialVersionUID = 1L;
    /**
     * A UTF-8 reader keeps a leading byte-order mark as U+FEFF at the start of the first line, so
     * it must be stripped by hand.
     */
    public static final String UTF8_BOM = "\uFEFF"; //Because need remove UTF8 BOM on first str

    protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException   {
        try {
            String locale = "en";
            JdbcTemplate jdbcTemplate = DbConnection.getJdbcTemplate();

            // The NET_ID of the first SERVERS row is given to every imported host.
            Integer netId = jdbcTemplate.queryForObject("select FIRST 1 SKIP 0 NET_ID from SERVERS", new Object[0], Integer.class);

            // Stays -1 only if the part's name differs from "hierarchy"; a body that is not a
            // number throws and ends in the Error response.
            int hierarchy = -1;
            List<HostTO> list = new ArrayList<>();
            List<String> stringList = new ArrayList<>();
            // Only the exact text "no" in existsHosts turns this off; any other value keeps hosts
            // that already exist.
            boolean withExists = true;

            Part hierarchyPart = request.getPart("hierarchy");
            if (hierarchyPart.getName().equals("hierarchy")) {
                hierarchy = Integer.parseInt(Streams.asString(hierarchyPart.getInputStream()));
            }
            Part localePart = request.getPart("locale");
            if (localePart.getName().equals("locale")) {
                locale = Streams.asString(localePart.getInputStream());
            }
            Part existsPart = request.getPart("existsHosts");
            if (existsPart.getName().equals("existsHosts")) {
                if (Streams.asString(existsPart.getInputStream()).equals("no")) {
                    withExists = false;
                }
            }
            Part filePart = request.getPart("file");

            try (InputStream fileContent = filePart.getInputStream()) {

                // Files of any other content type are ignored, so the list stays empty and the
                // request ends in the Error response.
                if (filePart.getContentType().equals("text/plain")) {

                    InputStreamReader fr = new InputStreamReader(fileContent, "UTF-8");
                    BufferedReader reader = new BufferedReader(fr);

                    String line = reader.readLine();

                    // Without this, the first host name would begin with an invisible U+FEFF
                    // character.
                    if (line.startsWith(UTF8_BOM)) {
                        
                        line = line.substring(1);

                    }

                    while (line != null) {
                        String[] text = line.split("[;]");

                        // Blank lines and lines starting with ';' are skipped.
                        if(!text[0].isEmpty()) {

                            int size = text.length;

                            HostTO host = new HostTO();

                            host.setRemote_name(text[0]);

                            if (size > 1) {
                                host.setIp(text[1]);
                            } else {
                                host.setIp(text[0]);
                            }

                            if(size > 2) {
                                host.setMac_addr(text[2]);
                            }

                            if(size > 3) {
                                host.setMap_name(text[3]);
                            } else {
                                host.setMap_name(host.getRemote_name());
                            }

                            if(size > 4) {
                                host.setDescription(text[4]);
                            }

                            // Every imported host gets the Computer type.
                            host.setHost_types_type_id(HostType.Computer.ordinal());

                            host.setNet_id(String.valueOf(netId));

                            host.setRunfirstonly(Utils.boolToStr(false));
                            host.setFirstispassed(Utils.boolToStr(true));
                            host.setDT_donotalert(Utils.boolToStr(false));
                            host.setDT1(Utils.boolToStr(false));
                            host.setDT2(Utils.boolToStr(false));
                            host.setDT3(Utils.boolToStr(false));
                            host.setDT4(Utils.boolToStr(false));
                            host.setDT5(Utils.boolToStr(false));
                            host.setDT6(Utils.boolToStr(false));
                            host.setDT7(Utils.boolToStr(false));
                            host.setSnmp_agent(Utils.boolToStr(false));


                            list.add(host);
                            // Collects the first field of each host line; here it is only checked
                            // for emptiness.
                            stringList.add(text[0]);
                        }

                        line = reader.readLine();
                    }
                }
            }

            if (!withExists) {
                HostRepository hostRepo = new HostRepository();
                // Walking backwards lets remove(i) shift only the entries already visited. Hosts
                // for which enableHost returns true are dropped from the import.
                for (int i = list.size() - 1; i >= 0; i--) {
                    HostTO host = list.get(i);
                    if (hostRepo.enableHost(host.getRemote_name(), host.getIp())) {
                        list.remove(i);
                    }
                }
            }

            // A file with no usable lines, or one where every host was dropped above, becomes a
            // FileUploadException, which the outer catch turns into "Error".
            if (list.isEmpty() || stringList.isEmpty()) {
                throw new FileUploadException("null hosts");
            }


            for (HostTO host: list) {
                host.setHierarchy(hierarchy);
            }

            List<HostTO> returnedHostTO = new ArrayList<>();

            // A failed save is only logged. returnedHostTO then stays empty and the client gets an
            // empty body, not "Error".
            try {

                returnedHostTO = QueryManager.getInstance().saveHostToDB(list, true);

            } catch (Exception e) {

                log(e.getMessage(), e);
            }

            //Set up the response
            response.setContentType("text/plain");
            String hosts = "";
            // Appends "id," for each saved host and then trims the last comma: ids 12 and 13 give
            // "12,13". No saved hosts gives an empty body.
            for (HostTO host: returnedHostTO) {
                hosts += host.getHost_id() + ",";
            }
            if (!hosts.isEmpty()) {
                hosts = hosts.substring(0, hosts.length() - 1);
            }
            IOUtils.write(hosts, response.getOutputStream());

        } catch (Exception exc) {
            //Any exception catch here - that's the end of story
            System.out.println("Inside doPost catch");
            exc.printStackTrace();
            // The outer catch answers with a single "Error" line as text/plain.
            PrintWriter out = response.getWriter();
            response.setHeader("Content-Type", "text/plain");
            out.println("Error");

            out.flush();
            out.close();
        }


    }
}
