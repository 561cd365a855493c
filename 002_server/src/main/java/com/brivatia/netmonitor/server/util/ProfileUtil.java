/*
 * Reads the maven.profile key once, when the class loads, from the application.properties file on
 * the classpath. It then reports which of three known profiles is active. isTneft and isYN accept
 * only TNEFT, YN or COMMON and throw IllegalArgumentException for any other value.
 */
package com.brivatia.netmonitor.server.util;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class ProfileUtil {

    public static final String TNEFT = "TNEFT";
    public static final String YN = "YN";
    public static final String COMMON = "COMMON";

    private static final Properties properties = new Properties();

    static {
        // If reading fails, the stack trace is printed and the properties stay empty, so
        // getProfile then returns null.
        try (InputStream is = ProfileUtil.class.getClassLoader().getResourceAsStream("application.properties")) {
            properties.load(is);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static String getProfile() {
        return properties.getProperty("maven.profile");
    }

    public static boolean isTneft() {

        String profile = getProfile();
        // A null profile makes this switch throw NullPointerException. COMMON counts as neither
        // TNEFT nor YN.
        switch (profile) {
            case TNEFT: {
                return true;
            }
            case COMMON:
            case YN: {
                return false;
            }
            default: {
                throw new IllegalArgumentException("Unsupported profile: " + profile);
            }
        }
    }

    public static boolean isYN() {
        String profile = getProfile();
        switch (profile) {
            case YN: {
                return true;
            }
            case COMMON:
            case TNEFT: {
                return false;
            }
            default: {
                throw new IllegalArgumentException("Unsupported profile: " + profile);
            }
        }
    }

}
