/*
 * Imports video hosts from an uploaded semicolon-separated UTF-8 text file of RTSP URLs sent as a
 * multipart POST, then attaches one RTSP check to each created host. Each line's URL host becomes
 * the host name, and also the ip when it looks like a dotted IPv4 address. The hosts are saved
 * through QueryManager. createRTSPCheck then pairs the saved hosts with the original URLs by list
 * position and saves a check with fixed settings and texts from the "CSVText" bundle for the
 * requested locale. The response lists the new host ids separated by commas, or "Error" if the
 * request fails outside the save step.
 */
package com.brivatia.netmonitor.server.services.upload;

import com.brivatia.netmonitor.server.QueryManager;
import com.brivatia.netmonitor.server.db.DbConnection;
import com.brivatia.netmonitor.shared.Utils;
import com.brivatia.netmonitor.shared.to.HostTO;
import com.brivatia.netmonitor.shared.to.HostType;
import com.brivatia.netmonitor.shared.to.MeterType;
import com.brivatia.netmonitor.shared.to.RTSPCheckTO;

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
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.ResourceBundle;

import org.apache.commons.fileupload.FileUploadException;
import org.apache.commons.fileupload.util.Streams;
import org.apache.commons.io.IOUtils;
import org.springframework.jdbc.core.JdbcTemplate;

public class RTSPImportServlet extends HttpServlet {

    private static final long serialVersionUID = 1L;
    /**
     * A UTF-8 reader keeps a leading byte-order mark as U+FEFF on the first line, so it is removed
     * below.
     */
    public static final String UTF8_BOM = "\uFEFF"; //Because need remove UTF8 BOM on first str

    protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException   {
        try {
            String locale = "en";
            JdbcTemplate jdbcTemplate = DbConnection.getJdbcTemplate();

            // The NET_ID of the first SERVERS row is given to every imported host.
            Integer netId = jdbcTemplate.queryForObject("select FIRST 1 SKIP 0 NET_ID from SERVERS", new Object[0], Integer.class);

            int hierarchy = -1;
            Part hierarchyPart = request.getPart("hierarchy");
            if (hierarchyPart.getName().equals("hierarchy")) {
                hierarchy = Integer.parseInt(Streams.asString(hierarchyPart.getInputStream()));
            }
            Part localePart = request.getPart("locale");
            if (localePart.getName().equals("locale")) {
                // The locale tag picks the resource bundle used for the check's units and
                // description in createRTSPCheck.
                locale = Streams.asString(localePart.getInputStream());
            }

            List<HostTO> list = new ArrayList<>();
            List<String> stringList = new ArrayList<>();

            Part filePart = request.getPart("file");

            try (InputStream fileContent = filePart.getInputStream()) {

                // Files of any other content type are skipped, which leaves the list empty and
                // ends in the Error response.
                if (filePart.getContentType().equals("text/plain")) {

                    InputStreamReader fr = new InputStreamReader(fileContent, "UTF-8");
                    BufferedReader reader = new BufferedReader(fr);

                    String line = reader.readLine();

                    if (line.startsWith(UTF8_BOM)) {
                        line = line.substring(1);
                    }

                    while (line != null) {
                        String[] text = line.split("[;]");

                        if(!text[0].isEmpty()) {

                            int size = text.length;
                            HostTO host = new HostTO();
                            URI url = null;
                            // A string that cannot be parsed as a URI is printed and then used as
                            // the raw host name.
                            try {
                                url = new URI(text[0]);
                            }
                            catch(URISyntaxException e) {
                                System.out.println("Not uri in " + text[0]);
                            }
                            if (url != null && url.getHost() != null && !url.getHost().equals("")) {
                                host.setRemote_name(url.getHost());
                                // Checks only for four groups of one to three digits, so values
                                // above 255 also pass.
                                if (url.getHost().matches("\\d{1,3}(\\.\\d{1,3}){3}")) {
                                    host.setIp(url.getHost());
                                }
                            }
                            else {
                                host.setRemote_name(text[0]);
                            }
                            if(size > 1) {
                                host.setMap_name(text[1]);
                            } else {
                                host.setMap_name(host.getRemote_name());
                            }
                            if(size > 2) {
                                host.setDescription(text[2]);
                            }
                            // Every imported host gets the Video type.
                            host.setHost_types_type_id(HostType.Video.ordinal());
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
                            // Keeps the full original URL text in the same position as its host in
                            // list; createRTSPCheck depends on this alignment.
                            stringList.add(text[0]);
                        }
                        System.out.println("new line");
                        line = reader.readLine();
                    }
                }
            }

            // No usable lines gives a FileUploadException, which the outer catch turns into
            // "Error".
            if (list.isEmpty() || stringList.isEmpty()) {
                throw new FileUploadException("null hosts");
            }

            for (HostTO host: list) {
                host.setHierarchy(hierarchy);
            }
            List<HostTO> returnedHostTO = new ArrayList<>();
            try {

                // createRTSPCheck pairs the i-th returned host with the i-th URL, so saveHostToDB
                // must return hosts in input order with none missing.
                returnedHostTO = QueryManager.getInstance().saveHostToDB(list, true);
                // If check creation throws after hosts were saved, the error is only logged, and
                // returnedHostTO still holds the saved hosts, so their ids are still returned.
                createRTSPCheck(returnedHostTO, stringList, locale);

            } catch (Exception e) {

                log(e.getMessage(), e);
            }

            //Set up the response
            response.setContentType("text/plain");
            // Builds "12,13" from ids 12 and 13 by appending commas and trimming the last one; no
            // saved hosts gives an empty body.
            String hosts = "";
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
            PrintWriter out = response.getWriter();
            response.setHeader("Content-Type", "text/plain");
            out.println("Error");
            out.flush();
            out.close();
        }
    }

    /**
     * Walks the saved hosts by index and stops early if there are fewer URLs than hosts. Each
     * check starts from QueryManager's common defaults, then gets this host's URL, fixed settings
     * and bundle texts, and is saved at once, so checks saved before a failure stay saved.
     */
    private void createRTSPCheck(List<HostTO> createdHostTOs, List<String> urls, String locale) throws ClassNotFoundException {
        // A missing "rtsp_kb" or "rtsp_VideoBitrate" key makes getString throw
        // MissingResourceException, which the caller only logs.
        ResourceBundle bundle = ResourceBundle.getBundle("CSVText", Locale.forLanguageTag(locale));
        int total = createdHostTOs.size();
        for (int i=0; i< total; i++) {
            HostTO hostTO = createdHostTOs.get(i);
            if (urls.size() <= i) {
                return;
            }
            RTSPCheckTO checkTO = new RTSPCheckTO();
            // Defaults go in first so the explicit setters below override them.
            QueryManager.getInstance().setDefaultCommonCheckValues(checkTO, hostTO);
            checkTO.setRtspUrl(urls.get(i));
            checkTO.setRtspTime(5);
            checkTO.setValue("20");
            checkTO.setIntRangeMin(0);
            checkTO.setIntRangeMax(0);
            checkTO.setLessMore(0);
            checkTO.setUseFFMpeg(false);
            checkTO.setGetImage(true);
            checkTO.setParamMode(0);
            checkTO.setUnits(bundle.getString("rtsp_kb"));
            checkTO.setMinValue(0.0);
            checkTO.setMaxValue(0.0);
            checkTO.setFactorValue(1.0);
            checkTO.setMeterType(MeterType.CHART);
            checkTO.setDescription(bundle.getString("rtsp_VideoBitrate"));
            // When the host has a description, the check description becomes the bundle text
            // followed by the host's getDescriptionClear text in parentheses.
            if (hostTO.getDescription() != null && !hostTO.getDescription().isEmpty()) {
                checkTO.setDescription(checkTO.getDescription() + " (" + hostTO.getDescriptionClear() + ")");
            }
            checkTO.setCheck_on(1);
            QueryManager.getInstance().saveCheckToDB(checkTO, false);
        }
    }


}
