package android.utils.imagecache;

import android.content.Context;
import android.support.annotation.NonNull;

import com.bumptech.glide.Registry;
import com.bumptech.glide.f_2;

import java.io.InputStream;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.logging.HttpLoggingInterceptor;
import okhttp3.z;

public class JalrovikGlideModule extends com.bumptech.glide.d.a_2 {
    private X509TrustManager trustManager;
    private HostnameVerifier hostnameVerifier;
    private SSLSocketFactory sslSocketFactory;

    /**
     * Each timeout is 10000 ms, i.e. 10 seconds, applied to connect, write and read.
     */
    private static final long READ_TIMEOUT_MS = 10000;

    private static final long WRITE_TIMEOUT_MS = 10000;

    private static final long CONNECT_TIMEOUT_MS = 10000;


    public JalrovikGlideModule() {
        super();
        // Runs in the constructor so the TLS fields are set before createOkHttpClient reads them.
        initTrustManager();
    }

    @Override
    public void a(@NonNull Context context, @NonNull f_2 glide, @NonNull Registry registry) {
        // A new OkHttp client is built each time this method runs.
        registry.c(com.bumptech.glide.load.b.g.class, InputStream.class,
                new com.bumptech.glide.integration.okhttp3.c_2.a_2(createOkHttpClient()));
    }
    @Override
    public void a(@NonNull Context context, @NonNull com.bumptech.glide.g builder) {
        super.a(context, builder);
        
        com.bumptech.glide.load.engine.a.l calculator = new com.bumptech.glide.load.engine.a.l.a_2(context).a(2.0F).a();
        int defaultBitmapPoolSize = calculator.a();
        builder.a(new com.bumptech.glide.load.engine.a.i(defaultBitmapPoolSize));

        builder.a(new com.bumptech.glide.load.engine.a.g(context));

    }

    @Override
    public boolean a() {
        return false;
    }

    private z createOkHttpClient() {
        // only for logging
        HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
        logging.a(HttpLoggingInterceptor.Level.BODY);

        z.a_2 builder = new z.a_2()
                .a(CONNECT_TIMEOUT_MS, TimeUnit.MILLISECONDS)
                .c(WRITE_TIMEOUT_MS, TimeUnit.MILLISECONDS)
                .b(READ_TIMEOUT_MS, TimeUnit.MILLISECONDS)
                .a(sslSocketFactory, trustManager)
                .a(hostnameVerifier)
                ;

        return builder.c();
    }

    private void initTrustManager() {
        // use the platform's trust store
        try {
            TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            factory.init((KeyStore) null);
            // The first X509TrustManager wins. If none is found or the factory throws,
            // trustManager stays null.
            for (TrustManager manager : factory.getTrustManagers()) {
                if (manager instanceof X509TrustManager) {
                    trustManager = (X509TrustManager) manager;
                    break;
                }
            }
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (KeyStoreException e) {
            e.printStackTrace();
        }

        hostnameVerifier = HttpsURLConnection.getDefaultHostnameVerifier();

        // Must follow the trust manager lookup, since initSslSocketFactory reads trustManager.
        initSslSocketFactory();
    }

    private void initSslSocketFactory() {
        SSLContext sslContext;
        try {
            // A null array makes SSLContext.init fall back to the default installed trust
            // managers. If getInstance or init throws, sslSocketFactory stays null and that null
            // reaches the client builder.
            TrustManager[] trustManagers = trustManager != null ? new TrustManager[]{trustManager} : null;

            sslContext = SSLContext.getInstance("TLS");
            sslContext.init(null, trustManagers, new SecureRandom());
            sslSocketFactory = sslContext.getSocketFactory();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (KeyManagementException e) {
            e.printStackTrace();
        }
    }
}
