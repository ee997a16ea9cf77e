package fi.valnotia.utils.ftp;

import fi.valnotia.utils.CommunicationException;
import fi.valnotia.utils.UriUtils;

import java.io.IOException;
import java.net.URI;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;

/**
 * FTP connection in passive mode, on commons-net's {@link FTPClient}.
 */
public class FtpConnection implements RemoteConnection {

    private final FTPClient client;

    private FtpConnection(FTPClient client) {
        this.client = client;
    }

    /**
     * Connects to the URI's host and port (21 when it has none) and logs in with the URI's user
     * info.
     */
    public static FtpConnection connect(URI uri, int connectTimeoutMs, int readTimeoutMs) throws CommunicationException {
        FTPClient client = new FTPClient();
        client.setConnectTimeout(connectTimeoutMs);
        // Applied as the socket's read timeout when it is opened
        client.setDefaultTimeout(readTimeoutMs);
        boolean loggedIn;
        try {
            client.connect(uri.getHost(), uri.getPort() < 0 ? FTP.DEFAULT_PORT : uri.getPort());
            loggedIn = client.login(UriUtils.getUserName(uri), UriUtils.getPassword(uri));
        } catch (IOException e) {
            disconnect(client);
            throw new CommunicationException(e, "Could not connect to %s", uri.getHost());
        }
        if (!loggedIn) {
            disconnect(client);
            throw new CommunicationException("Login to %s failed: %s", uri.getHost(), client.getReplyString());
        }
        client.enterLocalPassiveMode();
        return new FtpConnection(client);
    }

    @Override
    public void mkdirs(String path) throws CommunicationException {
        try {
            // Steps down one directory at a time, creating what is missing, then returns to where
            // it started.
            String start = client.printWorkingDirectory();
            if (path.startsWith("/")) {
                client.changeWorkingDirectory("/");
            }
            for (String dir : path.split("/")) {
                if (!dir.isEmpty() && !client.changeWorkingDirectory(dir)
                        && !(client.makeDirectory(dir) && client.changeWorkingDirectory(dir))) {
                    throw new CommunicationException("Could not create directory %s of %s: %s", dir, path, client.getReplyString());
                }
            }
            client.changeWorkingDirectory(start);
        } catch (CommunicationException e) {
            throw e;
        } catch (IOException e) {
            throw new CommunicationException(e, "Could not create directory %s", path);
        }
    }

    @Override
    public void cd(String path) throws CommunicationException {
        boolean changed;
        try {
            changed = path.isEmpty() || client.changeWorkingDirectory(path);
        } catch (IOException e) {
            throw new CommunicationException(e, "Could not change directory to %s", path);
        }
        if (!changed) {
            throw new CommunicationException("Could not change directory to %s: %s", path, client.getReplyString());
        }
    }

    @Override
    public void close() throws IOException {
        try {
            client.logout();
        } finally {
            client.disconnect();
        }
    }

    private static void disconnect(FTPClient client) {
        try {
            client.disconnect();
        } catch (IOException e) {
            // The connection failed already; that failure is the one reported
        }
    }
}
