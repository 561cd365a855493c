/*
 * Servlet that accepts multipart POSTs and writes every part that carries a file name to disk. It
 * creates the target directory on first use and writes nothing into the response body.
 */
package com.brivatia.netmonitor.server;

import jakarta.servlet.ServletException;
import jakarta.servlet.annotation.MultipartConfig;
import jakarta.servlet.annotation.WebServlet;
import jakarta.servlet.http.HttpServlet;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;
import jakarta.servlet.http.Part;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;

import org.apache.commons.io.FilenameUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

@WebServlet("/UploadSoundFile")
@MultipartConfig
public class UploadSoundFile extends HttpServlet {

    private Logger log = LogManager.getLogger(QueryManager.class.getName());

    @Override
    public void doPost(HttpServletRequest request,
            HttpServletResponse response) throws ServletException, IOException {
        // Каждый присланный файл ложится в <jetty.base>/sounds под своим именем без пути,
        // там его читает AlertRepository.audioFile; файл с тем же именем заменяется.
        Path sounds = Paths.get(System.getProperty("jetty.base"), "sounds");
        // Does nothing when the directory already exists. The jetty.base system property must be
        // set, because Paths.get does not accept a null first element.
        Files.createDirectories(sounds);
        for (Part part : request.getParts()) {
            // getName keeps only the last path segment, so 'C:\tmp\alarm.wav' and 'a/../alarm.wav'
            // both become 'alarm.wav' and land directly in the sounds directory.
            String fileName = FilenameUtils.getName(part.getSubmittedFileName());
            // Plain form fields have no submitted file name, and getName passes null through, so
            // those parts are skipped.
            if (fileName != null && !fileName.isEmpty()) {
                try (InputStream is = part.getInputStream()) {
                    Files.copy(is, sounds.resolve(fileName), StandardCopyOption.REPLACE_EXISTING);
                }
                log.info("sound file uploaded: " + fileName);
            }
        }
    }
}
