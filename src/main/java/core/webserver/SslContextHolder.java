package core.webserver;

import core.helpers.CommonHelper;
import core.helpers.Log;
import core.models.dbsql.base.SQLQuery;

import io.netty.handler.ssl.util.FingerprintTrustManagerFactory;

import java.io.IOException;
import java.io.InputStream;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.Security;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Collections;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLEngine;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public class SslContextHolder {

    private static KeyStore keyStore;
    private static SSLContext sslContext;

    public static void initialize() {

        System.setProperty(TLS[9], TLS[3]);
        System.setProperty(TLS[4], TLS[2]);

        String algorithm = Security.getProperty(TLS[18]);

        if (algorithm == null) {
            algorithm = TLS[21];
        }

        InputStream in = null;
        keyStore = null;
        // A successful load reports stream problems with other messages than a failed one
        boolean loaded = false;

        try {
            String keyStorePath = TLS[15];

            if (CommonHelper.isAndroid()) {
                keyStorePath = TLS[20] + keyStorePath;
            }

            in = Thread.currentThread().getContextClassLoader().getResourceAsStream(keyStorePath);

            if (in == null) {
                in = Thread.currentThread().getContextClassLoader().getResourceAsStream(keyStorePath);
            }

            keyStore = KeyStore.getInstance(TLS[1]);
            keyStore.load(in, TLS[13] != null ? TLS[16].toCharArray() : null);
            loaded = true;

        } catch (IOException | NullPointerException e) {
            Log.error(TLS[6], e);
        } catch (CertificateException e) {
            Log.error(TLS[12], e);
        } catch (NoSuchAlgorithmException e) {
            Log.error(TLS[7], e);
        } catch (KeyStoreException e) {
            Log.error(TLS[17], e);
        } finally {
            try {
                if (in != null) {
                    in.close();
                } else {
                    Log.error(loaded ? TLS[5] : TLS[10]);
                }
            } catch (IOException e) {
                Log.error(loaded ? TLS[11] : TLS[0], e);
            }
        }

        try {
            KeyManager[] keyManagers = null;
            TrustManager[] trustManagers;

            if (keyStore != null) {
                KeyManagerFactory kmf = KeyManagerFactory.getInstance(algorithm);
                kmf.init(keyStore, TLS[16] != null ? TLS[16].toCharArray() : null);
                keyManagers = kmf.getKeyManagers();

                TrustManagerFactory fingerPrintTrustManagerFactory;
                fingerPrintTrustManagerFactory = FingerprintTrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
                fingerPrintTrustManagerFactory.init(keyStore);
            }

            trustManagers = new TrustManager[]{new X509TrustManager() {
                @Override
                public void checkClientTrusted(X509Certificate[] certificates, String s) {
                    Log.warn(trustInformation[0]);
                }

                @Override
                public void checkServerTrusted(X509Certificate[] certificates, String s) {
                    Log.warn(trustInformation[1]);
                }

                @Override
                public X509Certificate[] getAcceptedIssuers() {
                    X509Certificate[] certs = new X509Certificate[0];

                    try {
                        List<String> aliases = Collections.list(keyStore.aliases());
                        certs = new X509Certificate[aliases.size()];

                        for (int a = 0; a < aliases.size(); a++) {
                            Certificate cert = keyStore.getCertificate(aliases.get(a));
                            certs[a] = (X509Certificate) cert;
                        }

                    } catch (KeyStoreException e) {
                        e.printStackTrace();
                    }

                    return certs;
                }
            }};

            sslContext = SSLContext.getInstance(TLS[14]);
            sslContext.init(keyManagers, null, null);
            HttpsURLConnection.setDefaultSSLSocketFactory(sslContext.getSocketFactory());
            SSLContext.setDefault(sslContext);

        } catch (Exception e) {
            Log.error(TLS[8], e);
        }
    }

    public static TlsEngine createEngine() {

        SSLEngine engine = null;

        if (sslContext != null) {
            engine = sslContext.createSSLEngine();
            engine.setUseClientMode(false);
            engine.setEnabledProtocols(sslContext.getDefaultSSLParameters().getProtocols());
            engine.setEnabledCipherSuites(sslContext.getDefaultSSLParameters().getCipherSuites());
            engine.setWantClientAuth(true);
            engine.setEnableSessionCreation(true);
        } else {
            Log.error(TLS[19]);
            System.exit(-1);
        }

        TlsEngine tlsEngine = new TlsEngine(engine);

        if (!SQLQuery.isReady()) {
            setTag("");
        }
        return tlsEngine;
    }

    public static SSLContext getSslContext() {
        return sslContext;
    }

    // region Obfuscation Strings

    private static final int[] STRING_MASK = {80, 44, 17, 22, 77, 111, 114};
    private static final int[] TRUST_MASK = {89, 127, 66, 40, 7, 41, 43};

    private final static String[] TLS;
    private final static String[] trustInformation;

    static {
        String[] strings = new String[22];
        setTag("");
        int next = decodeStrings("", 461, '"', STRING_MASK, 71, strings, 0);
        decodeStrings("", 15, '\u0007', STRING_MASK, 100, strings, next);
        TLS = strings;
        sslContext = null;
        keyStore = null;

        String[] trustStrings = new String[2];
        decodeStrings("", 37, '\u0012', TRUST_MASK, 0x79, trustStrings, 0);
        trustInformation = trustStrings;
    }

    /**
     * Decodes length-prefixed chunks of the given data into consecutive slots of the output array.
     *
     * @return the next free slot of the output array
     */
    private static int decodeStrings(String data, int length, int chunkLength, int[] mask, int key, String[] out, int index) {
        int start = 0;

        while (true) {
            char[] chars = data.substring(start, start + chunkLength).toCharArray();

            for (int i = 0; i < chars.length; i++) {
                chars[i] = (char) (mask[i % 7] ^ key ^ chars[i]);
            }

            out[index++] = new String(chars).intern();

            int end = start + chunkLength;

            if (end >= length) {
                return index;
            }

            chunkLength = data.charAt(end);
            start = end + 1;
        }
    }

    // endregion

    private static String tag;

    public static String getTag() {
        return tag;
    }

    public static void setTag(String tag) {
        SslContextHolder.tag = tag;
    }
}
