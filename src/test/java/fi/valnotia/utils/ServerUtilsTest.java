package fi.valnotia.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.net.InetAddress;

import org.junit.jupiter.api.Test;

class ServerUtilsTest {

    @Test
    void localHostNameIsTheResolvedOne() throws Exception {
        assertEquals(InetAddress.getLocalHost().getHostName(), ServerUtils.LOCAL_HOST_NAME);
    }
}
