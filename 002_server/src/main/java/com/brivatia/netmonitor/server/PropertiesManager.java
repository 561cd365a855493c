/*
 * Loads jdbc.properties and app.properties once, when the class is initialised, from the WEB-INF
 * folder under the directory named by the JETTY_WEB_HOME environment variable. It then hands out
 * the same two Properties objects to every caller. A file that cannot be read is logged and leaves
 * its Properties empty, so class initialisation does not fail on it.
 */
package com.brivatia.netmonitor.server;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Properties;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Management of properties
 *
 */
public class PropertiesManager {

    private static final Properties dbProperties;
    private static final Properties applicationProperties;
    private static final Logger logger = LogManager.getLogger(PropertiesManager.class.getName());

    static {
        dbProperties = new Properties();
        applicationProperties = new Properties();
        // If JETTY_WEB_HOME is not set, getenv returns null and the path begins with the text
        // "null". The file loads then fail and both sets stay empty.
        String webInfFolderPath = System.getenv("JETTY_WEB_HOME") + File.separator + "webapps" + File.separator + "WEB-INF" + File.separator;
        String dbFileName = webInfFolderPath + "jdbc.properties";
        String appFileName = webInfFolderPath + "app.properties";
        // This must run after both fields are assigned above, because the getters return those
        // fields.
        loadProperties(getDbProperties(), dbFileName);
        loadProperties(getApplicationProperties(), appFileName);
    }

    public static Properties getDbProperties() {
        return dbProperties;
    }

    public static Properties getApplicationProperties() {
        return applicationProperties;
    }


    private PropertiesManager() {
        
    }

    private static void loadProperties(Properties properties, String fileName) {
        // Reading through a UTF-8 reader makes non-ASCII values load as UTF-8 rather than as the
        // ISO-8859-1 that Properties.load uses for a raw stream.
        try (InputStreamReader reader = new InputStreamReader(new FileInputStream(fileName), "UTF-8")) {
            properties.load(reader);
        } catch (IOException e) {
            // Only IOException is caught and logged, so a missing file leaves the set empty rather
            // than stopping class initialisation.
            logger.warn(e.getMessage(), e);
        }
    }
}
