/*
 * Resolves the local host name once at class load; if resolution fails the stack trace is printed
 * and the name stays "?".
 */
package fi.valnotia.utils;

import java.net.InetAddress;
import java.net.UnknownHostException;

public class ServerUtils {

    private ServerUtils() {
    }

    public static final String LOCAL_HOST_NAME;

    static {
        String localHostName = "?";

        try {
            localHostName = InetAddress.getLocalHost().getHostName();
        } catch (UnknownHostException e) {
            e.printStackTrace();
        }

        LOCAL_HOST_NAME = localHostName;
    }

}
