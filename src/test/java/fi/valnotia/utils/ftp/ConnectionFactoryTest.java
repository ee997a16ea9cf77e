package fi.valnotia.utils.ftp;

import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import fi.valnotia.utils.CommunicationException;

import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.Base64;
import java.util.List;

import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.UserManager;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.PropertiesUserManagerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;
import org.apache.sshd.common.config.keys.KeyUtils;
import org.apache.sshd.common.file.virtualfs.VirtualFileSystemFactory;
import org.apache.sshd.server.SshServer;
import org.apache.sshd.server.keyprovider.SimpleGeneratorHostKeyProvider;
import org.apache.sshd.sftp.server.SftpSubsystemFactory;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ConnectionFactoryTest {

    @TempDir
    static Path home;

    private static FtpServer ftpServer;
    private static SshServer sshServer;
    private static String ftp;
    private static String sftp;
    private static KeyPair clientKey;

    @BeforeAll
    static void startServers() throws Exception {
        FtpServerFactory serverFactory = new FtpServerFactory();
        ListenerFactory listenerFactory = new ListenerFactory();
        listenerFactory.setServerAddress("127.0.0.1");
        listenerFactory.setPort(0);
        serverFactory.addListener("default", listenerFactory.createListener());
        UserManager userManager = new PropertiesUserManagerFactory().createUserManager();
        BaseUser user = new BaseUser();
        user.setName("user");
        user.setPassword("secret");
        user.setHomeDirectory(Files.createDirectory(home.resolve("ftp")).toString());
        user.setAuthorities(List.of(new WritePermission()));
        userManager.save(user);
        serverFactory.setUserManager(userManager);
        ftpServer = serverFactory.createServer();
        ftpServer.start();
        ftp = "ftp://user:%s@127.0.0.1:" + serverFactory.getListener("default").getPort();

        clientKey = KeyPairGenerator.getInstance("RSA").generateKeyPair();
        sshServer = SshServer.setUpDefaultServer();
        sshServer.setHost("127.0.0.1");
        sshServer.setPort(0);
        sshServer.setKeyPairProvider(new SimpleGeneratorHostKeyProvider());
        sshServer.setPasswordAuthenticator((name, password, session) -> "user".equals(name) && "secret".equals(password));
        sshServer.setPublickeyAuthenticator((name, key, session) -> "keyuser".equals(name) && KeyUtils.compareKeys(key, clientKey.getPublic()));
        sshServer.setSubsystemFactories(List.of(new SftpSubsystemFactory()));
        sshServer.setFileSystemFactory(new VirtualFileSystemFactory(Files.createDirectory(home.resolve("sftp"))));
        sshServer.start();
        sftp = "sftp://%s@127.0.0.1:" + sshServer.getPort();
    }

    @AfterAll
    static void stopServers() throws Exception {
        ftpServer.stop();
        sshServer.stop();
    }

    private static RemoteConnection connect(String uri, boolean mkdir, List<String> identityFiles) throws Exception {
        return ConnectionFactory.connect(new URI(uri), 5000, 5000, mkdir, identityFiles);
    }

    @Test
    void ftpCreatesPathOnRequest() throws Exception {
        connect(ftp.formatted("secret") + "/a/b", true, null).close();
        assertTrue(Files.isDirectory(home.resolve("ftp/a/b")));
        connect(ftp.formatted("secret") + "/a/b", false, null).close();
        connect(ftp.formatted("secret"), false, null).close();
    }

    @Test
    void sftpCreatesPathOnRequest() throws Exception {
        connect(sftp.formatted("user:secret") + "/c/d", true, null).close();
        assertTrue(Files.isDirectory(home.resolve("sftp/c/d")));
        connect(sftp.formatted("user:secret"), false, null).close();
    }

    @Test
    void sftpAuthenticatesWithIdentityFile() throws Exception {
        Path keyFile = home.resolve("id_rsa");
        Files.writeString(keyFile, "-----BEGIN PRIVATE KEY-----\n"
                + Base64.getMimeEncoder().encodeToString(clientKey.getPrivate().getEncoded())
                + "\n-----END PRIVATE KEY-----\n", StandardCharsets.US_ASCII);
        connect(sftp.formatted("keyuser") + "/e", true, List.of(keyFile.toString())).close();
        assertTrue(Files.isDirectory(home.resolve("sftp/e")));
    }

    @Test
    void failuresBecomeCommunicationException() {
        assertThrows(CommunicationException.class, () -> connect(ftp.formatted("secret") + "/missing", false, null));
        assertThrows(CommunicationException.class, () -> connect(sftp.formatted("user:secret") + "/missing", false, null));
        assertThrows(CommunicationException.class, () -> connect(ftp.formatted("wrong") + "/a", true, null));
        assertThrows(CommunicationException.class, () -> connect(sftp.formatted("user:wrong") + "/a", true, null));
        assertThrows(CommunicationException.class, () -> connect("http://127.0.0.1/a", true, null));
    }
}
