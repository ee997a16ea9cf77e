package fi.valnotia.utils.ftp;

import fi.valnotia.utils.CommunicationException;

import java.io.Closeable;

/**
 * A session on a remote file server; close ends it.
 */
public interface RemoteConnection extends Closeable {

    /**
     * Creates each missing directory along the path; existing ones are left as they are.
     */
    void mkdirs(String path) throws CommunicationException;

    /**
     * Changes into the path; an empty path stays where the session is.
     */
    void cd(String path) throws CommunicationException;
}
