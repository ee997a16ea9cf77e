package fi.valnotia.utils.ftp;

import fi.valnotia.utils.CommunicationException;
import fi.valnotia.utils.UriUtils;

import java.net.URI;
import java.util.List;

import com.jcraft.jsch.ChannelSftp;
import com.jcraft.jsch.JSch;
import com.jcraft.jsch.JSchException;
import com.jcraft.jsch.Session;
import com.jcraft.jsch.SftpException;

/**
 * SFTP connection on JSch.
 */
public class SftpConnection implements RemoteConnection {

    private final Session session;
    private final ChannelSftp channel;

    private SftpConnection(Session session, ChannelSftp channel) {
        this.session = session;
        this.channel = channel;
    }

    /**
     * Connects to the URI's host and port (22 when it has none) as the URI's user, with its
     * password when it has one and with each identity file. Host keys are not checked, as no
     * known hosts are given.
     */
    public static SftpConnection connect(URI uri, int connectTimeoutMs, int readTimeoutMs, List<String> identityFiles)
            throws CommunicationException {
        Session session = null;
        try {
            JSch jsch = new JSch();
            if (identityFiles != null) {
                for (String identityFile : identityFiles) {
                    jsch.addIdentity(identityFile);
                }
            }
            session = jsch.getSession(UriUtils.getUserName(uri), uri.getHost(), uri.getPort() < 0 ? 22 : uri.getPort());
            String password = UriUtils.getPassword(uri);
            if (password != null) {
                session.setPassword(password);
            }
            session.setConfig("StrictHostKeyChecking", "no");
            session.setTimeout(readTimeoutMs);
            session.connect(connectTimeoutMs);
            ChannelSftp channel = (ChannelSftp) session.openChannel("sftp");
            channel.connect(connectTimeoutMs);
            return new SftpConnection(session, channel);
        } catch (JSchException e) {
            if (session != null) {
                session.disconnect();
            }
            throw new CommunicationException(e, "Could not connect to %s", uri.getHost());
        }
    }

    @Override
    public void mkdirs(String path) throws CommunicationException {
        String current = path.startsWith("/") ? "/" : "";
        try {
            for (String dir : path.split("/")) {
                if (!dir.isEmpty()) {
                    current += dir;
                    if (!exists(current)) {
                        channel.mkdir(current);
                    }
                    current += "/";
                }
            }
        } catch (SftpException e) {
            throw new CommunicationException(e, "Could not create directory %s of %s", current, path);
        }
    }

    private boolean exists(String path) throws SftpException {
        try {
            channel.stat(path);
            return true;
        } catch (SftpException e) {
            if (e.id == ChannelSftp.SSH_FX_NO_SUCH_FILE) {
                return false;
            }
            throw e;
        }
    }

    @Override
    public void cd(String path) throws CommunicationException {
        try {
            if (!path.isEmpty()) {
                channel.cd(path);
            }
        } catch (SftpException e) {
            throw new CommunicationException(e, "Could not change directory to %s", path);
        }
    }

    @Override
    public void close() {
        channel.disconnect();
        session.disconnect();
    }
}
