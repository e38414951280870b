/*
 * Helper of the stand-in servers (AppServer, EkycStandInServer): their TLS. One self-signed certificate for the
 * loopback address, made with the JDK's keytool at the first call, which from then on the JVM the servers run in
 * trusts.
 */
package standin;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import okhttp3.internal.tls.OkHostnameVerifier;

public final class LoopbackTls {
    private static final char[] PASSWORD = "stand-in".toCharArray();
    private static SSLContext serverContext;

    /** The servers' TLS context, with the certificate. */
    public static synchronized SSLContext serverContext() throws Exception {
        if (serverContext != null)
            return serverContext;
        File store = File.createTempFile("stand-in", ".p12");
        // keytool refuses an existing empty file as its keystore, so the temporary file is removed
        // before keytool creates it.
        store.delete();
        Process keytool = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/keytool").getPath(),
                "-genkeypair", "-alias", "server", "-keyalg", "RSA", "-keysize", "2048", "-validity", "30",
                "-dname", "CN=localhost", "-ext", "SAN=IP:127.0.0.1,IP:::1,DNS:localhost",
                "-keystore", store.getPath(), "-storetype", "PKCS12", "-storepass", new String(PASSWORD))
                .redirectErrorStream(true).start();
        String output = new String(keytool.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        if (keytool.waitFor() != 0)
            throw new IOException("keytool: " + output);
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(store)) {
            keys.load(in, PASSWORD);
        }
        store.delete();
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keys, PASSWORD);
        SSLContext server = SSLContext.getInstance("TLS");
        server.init(keyManagers.getKeyManagers(), null, null);

        KeyStore trust = KeyStore.getInstance("PKCS12");
        // A KeyStore must be loaded, here as an empty one, before it takes entries; otherwise
        // setCertificateEntry throws.
        trust.load(null, null);
        trust.setCertificateEntry("stand-in", keys.getCertificate("server"));
        File trustFile = File.createTempFile("stand-in-trust", ".p12");
        trustFile.deleteOnExit();
        try (OutputStream out = new FileOutputStream(trustFile)) {
            trust.store(out, PASSWORD);
        }
        // clients that ask for the default trust store (OkHttp, the app's Commands)
        System.setProperty("javax.net.ssl.trustStore", trustFile.getPath());
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
        System.setProperty("javax.net.ssl.trustStorePassword", new String(PASSWORD));
        // clients that take the default context (URLConnection)
        TrustManagerFactory trustManagers = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        trustManagers.init(trust);
        SSLContext client = SSLContext.getInstance("TLS");
        client.init(null, trustManagers.getTrustManagers(), null);
        SSLContext.setDefault(client);
        HttpsURLConnection.setDefaultSSLSocketFactory(client.getSocketFactory());
        // The JVM's default verifier refuses every host name; Android's checks the certificate's names, as this one does.
        HttpsURLConnection.setDefaultHostnameVerifier(OkHostnameVerifier.INSTANCE);
        serverContext = server;
        return serverContext;
    }

    private LoopbackTls() { }
}
