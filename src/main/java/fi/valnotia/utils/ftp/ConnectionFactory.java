package fi.valnotia.utils.ftp;

import fi.valnotia.utils.CommunicationException;

import java.io.IOException;
import java.net.URI;
import java.util.List;

/**
 * Factory for creating remote connections.
 *
 */
public class ConnectionFactory {
    
    private ConnectionFactory() {
        // Static factory, not instantiable
    }
    
    /**
     * Opens a connection for the URI scheme and moves into the URI path, creating it first when
     * mkdir is set. identityFiles is used only for sftp.
     */
    public static RemoteConnection connect(URI uri, int connectTimeoutMs, int readTimeoutMs, boolean mkdir,
            List<String> identityFiles) throws CommunicationException {
        if (uri == null) {
            throw new NullPointerException("Remote URI may not be null");
        }
        RemoteConnection connection = createConnection(uri, connectTimeoutMs, readTimeoutMs, identityFiles);
        try {
            if (uri.getPath() != null) {
                // The directories are created before cd, so cd finds the path already present.
                if (mkdir) {
                    connection.mkdirs(uri.getPath());
                }
                connection.cd(uri.getPath());
            }
        } catch (CommunicationException e) {
            try {
                connection.close();
            } catch (IOException closeFailure) {
                e.addSuppressed(closeFailure);
            }
            throw e;
        }
        return connection;
    }

    /**
     * Create a new RemoteConnection. The following schemes are supported.
     *
     * <li>`ftp` -&gt; `FtpConnection`
     * <li>`sftp` -&gt; `SftpConnection`
     *
     * @param   uri The remote URI
     *
     * @return  A RemoteConnection instance
     * @throws  CommunicationException Unknown protocol or unable to create a connection
     */
    private static RemoteConnection createConnection(URI uri, int connectTimeoutMs, int readTimeoutMs,
            List<String> identityFiles) throws CommunicationException {
        String protocol = uri.getScheme();
        // Scheme matching is case-sensitive, so "FTP" or a missing scheme ends in the
        // unknown-protocol exception.
        if ("ftp".equals(protocol)) {
            return FtpConnection.connect(uri, connectTimeoutMs, readTimeoutMs);
        } else if ("sftp".equals(protocol)) {
            return SftpConnection.connect(uri, connectTimeoutMs, readTimeoutMs, identityFiles);
        }
        throw new CommunicationException("Unknown protocol %s", protocol);
    }
}
