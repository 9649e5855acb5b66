/*
 * Supplies one shared OkHttpClient whose interceptor is built from the static progressCallback and
 * whose TLS uses the platform's default trust store. The manager and the client are both created
 * lazily through holder classes, so JVM class initialization builds each once and thread-safely.
 * The client is built on the first getClient() call, so progressCallback must be assigned before
 * then, because later assignments never reach the interceptor.
 */
package cn.brivonix.playerlib.http;

import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.OkHttpClient;

/**
 * okhttp管理类
 */
public final class HttpClientManager {

    public static ProgressCallback progressCallback;
    private static SSLContext sslContext;

    private HttpClientManager() {
    }

    public static HttpClientManager getInstance() {
        return InstanceHolder.instance;
    }

    public OkHttpClient getClient() {
        return ClientHolder.client;
    }

    private static class InstanceHolder {
        private static HttpClientManager instance = new HttpClientManager();
    }

    private static final class ClientHolder {

        private static final OkHttpClient.Builder builder = new OkHttpClient.Builder();

        /**
         * Must stay declared before client: static initializers run in text order, so
         * configureBuilder sees this trust manager already set.
         */
        private static final X509TrustManager trustManager = defaultTrustManager();

        private static final OkHttpClient client = configureBuilder()
                .connectTimeout(60, TimeUnit.SECONDS)
                .sslSocketFactory(sslContext.getSocketFactory(), trustManager)
                .build();

        // 使用系统默认的证书校验
        private static X509TrustManager defaultTrustManager() {
            try {
                TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
                // A null KeyStore makes the factory load the platform's default trusted
                // certificates.
                factory.init((KeyStore) null);
                for (TrustManager manager : factory.getTrustManagers()) {
                    if (manager instanceof X509TrustManager) {
                        return (X509TrustManager) manager;
                    }
                }
            } catch (GeneralSecurityException e) {
                e.printStackTrace();
            }
            // Reached when no X509TrustManager is found or the factory failed; thrown during
            // ClientHolder initialization, it makes getClient fail.
            throw new IllegalStateException("No X509TrustManager available");
        }

        private static OkHttpClient.Builder configureBuilder() {
            builder.addInterceptor(new CallbackInterceptor(progressCallback));
            try {
                sslContext = SSLContext.getInstance("SSL");
                sslContext.init(null, new TrustManager[]{trustManager}, new SecureRandom());
            } catch (Exception e) {
                e.printStackTrace();
            }
            return builder;
        }

    }

}
