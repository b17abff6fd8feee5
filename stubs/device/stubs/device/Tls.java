/*
 * Part of the outside-server stand-ins (not a stand-in itself): the TLS key of the HTTPS stand-ins.
 * The app reaches its outside services by https, so the stand-ins need a certificate for every host
 * name the hosts file maps to them. It is made once with the JDK's keytool (self-signed, those
 * names as subject alternative names) in <tmp>/stubs-tls/, and kept there:
 *   standin.p12  the key (password "standin"), used by the HTTPS servers;
 *   standin.pem  the certificate, for curl --cacert or a trust store.
 * trustStandIns() makes this JVM's HttpsURLConnection trust that certificate (for an in-process run);
 * a separate JVM can instead be started with -Djavax.net.ssl.trustStore=<tmp>/stubs-tls/standin.p12
 * -Djavax.net.ssl.trustStorePassword=standin -Djavax.net.ssl.trustStoreType=PKCS12.
 */
package stubs.device;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

public final class Tls {
    static final char[] PASSWORD = "standin".toCharArray();

    private Tls() {
    }

    public static Path folder() {
        return Paths.get(System.getProperty("java.io.tmpdir"), "stubs-tls");
    }

    /** Makes the key for these host names and addresses unless one exists that covers them all. */
    static synchronized Path keyStore(Collection<String> names, Collection<String> addresses) throws IOException {
        Path dir = folder();
        Files.createDirectories(dir);
        Path p12 = dir.resolve("standin.p12");
        Path sanFile = dir.resolve("names.txt");
        Set<String> san = new LinkedHashSet<>();
        for (String n : names) {
            // a name that is not a DNS name (the CD lookup's has '_') can't be in a certificate;
            // trustStandIns() accepts the stand-ins' certificate for it by name
            if (n.matches("[A-Za-z0-9.-]+")) {
                san.add("dns:" + n);
            }
        }
        for (String a : addresses) {
            san.add("ip:" + a);
        }
        String sanText = String.join(",", san);
        if (Files.exists(p12) && Files.exists(sanFile)
                && new String(Files.readAllBytes(sanFile), StandardCharsets.UTF_8).equals(sanText)) {
            return p12;
        }
        Files.deleteIfExists(p12);
        String keytool = Paths.get(System.getProperty("java.home"), "bin", "keytool").toString();
        run(keytool, "-genkeypair", "-alias", "standin", "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650",
                "-dname", "CN=stand-in", "-ext", "SAN=" + sanText, "-keystore", p12.toString(),
                "-storetype", "PKCS12", "-storepass", "standin", "-keypass", "standin");
        run(keytool, "-exportcert", "-rfc", "-alias", "standin", "-keystore", p12.toString(), "-storepass", "standin",
                "-file", dir.resolve("standin.pem").toString());
        Files.write(sanFile, sanText.getBytes(StandardCharsets.UTF_8));
        return p12;
    }

    private static void run(String... command) throws IOException {
        Process p = new ProcessBuilder(command).redirectErrorStream(true).start();
        String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        try {
            if (p.waitFor() != 0) {
                throw new IOException("keytool failed: " + out);
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new IOException(e);
        }
    }

    static KeyStore load(Path p12) throws IOException, GeneralSecurityException {
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(p12)) {
            ks.load(in, PASSWORD);
        }
        return ks;
    }

    static SSLContext serverContext(Path p12) throws IOException, GeneralSecurityException {
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(load(p12), PASSWORD);
        SSLContext c = SSLContext.getInstance("TLS");
        c.init(kmf.getKeyManagers(), null, null);
        return c;
    }

    /** An SSL context that trusts the stand-ins' certificate (made by a started DeviceStandIn). */
    public static SSLContext clientContext() throws IOException, GeneralSecurityException {
        KeyStore ks = load(folder().resolve("standin.p12"));
        KeyStore trust = KeyStore.getInstance("PKCS12");
        trust.load(null, null);
        List<Certificate> certs = new ArrayList<>();
        certs.add(ks.getCertificate("standin"));
        trust.setCertificateEntry("standin", certs.get(0));
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        tmf.init(trust);
        SSLContext c = SSLContext.getInstance("TLS");
        c.init(null, tmf.getTrustManagers(), null);
        return c;
    }

    /**
     * Makes HttpsURLConnection (and the default SSL context) of this JVM trust the stand-ins. Host
     * names the JDK's own check refuses outright (not DNS names, like the CD lookup's) are accepted
     * when the server showed the stand-ins' certificate.
     */
    public static void trustStandIns() throws IOException, GeneralSecurityException {
        SSLContext c = clientContext();
        SSLContext.setDefault(c);
        HttpsURLConnection.setDefaultSSLSocketFactory(c.getSocketFactory());
        acceptStandInNames();
    }

    /** The host name check only (for a second set of HTTPS classes, such as Android's under Robolectric). */
    public static void acceptStandInNames() throws IOException, GeneralSecurityException {
        Certificate own = load(folder().resolve("standin.p12")).getCertificate("standin");
        HostnameVerifier previous = HttpsURLConnection.getDefaultHostnameVerifier();
        HttpsURLConnection.setDefaultHostnameVerifier((host, session) -> {
            try {
                if (!host.matches("[A-Za-z0-9.-]+") && session.getPeerCertificates().length > 0
                        && session.getPeerCertificates()[0].equals(own)) {
                    return true;
                }
            } catch (javax.net.ssl.SSLPeerUnverifiedException e) {
                return false;
            }
            return previous.verify(host, session);
        });
    }
}
