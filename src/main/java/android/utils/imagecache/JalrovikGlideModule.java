/*
 * Configures Glide for the app. Network images are fetched through an OkHttp client with 10-second
 * connect, read and write timeouts and TLS built from the platform's default trust store and host
 * name verifier. The memory cache is sized for two screens of images, and the disk cache sits in
 * the app's internal cache directory. The constructor builds the trust manager, verifier and
 * socket factory, in that order, before Glide calls registerComponents, which reads them to build
 * the client.
 */
package android.utils.imagecache;

import android.content.Context;
import android.support.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.Registry;
import com.bumptech.glide.integration.okhttp3.OkHttpUrlLoader;
import com.bumptech.glide.load.engine.cache.InternalCacheDiskCacheFactory;
import com.bumptech.glide.load.engine.cache.LruResourceCache;
import com.bumptech.glide.load.engine.cache.MemorySizeCalculator;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.module.AppGlideModule;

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
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

public class JalrovikGlideModule extends AppGlideModule {
    private X509TrustManager trustManager;
    private HostnameVerifier hostnameVerifier;
    private SSLSocketFactory sslSocketFactory;

    /**
     * 10000 ms, that is 10 seconds; write and connect use the same value.
     */
    private static final long READ_TIMEOUT_MS = 10000;

    private static final long WRITE_TIMEOUT_MS = 10000;

    private static final long CONNECT_TIMEOUT_MS = 10000;


    public JalrovikGlideModule() {
        super();
        initTrustManager();
    }

    @Override
    public void registerComponents(@NonNull Context context, @NonNull Glide glide, @NonNull Registry registry) {
        // Replacing the GlideUrl-to-InputStream loader routes every URL fetch through the OkHttp
        // client built here.
        registry.replace(GlideUrl.class, InputStream.class,
                new OkHttpUrlLoader.Factory(createOkHttpClient()));
    }
    @Override
    public void applyOptions(@NonNull Context context, @NonNull GlideBuilder builder) {
        super.applyOptions(context, builder);
        
        // Glide computes the size from the display and device memory, here allowing about two
        // screens' worth of full-size bitmaps.
        MemorySizeCalculator calculator = new MemorySizeCalculator.Builder(context).setMemoryCacheScreens(2.0F).build();
        int memoryCacheSize = calculator.getMemoryCacheSize();
        builder.setMemoryCache(new LruResourceCache(memoryCacheSize));

        // Disk cache with the factory's default size and folder name inside the internal cache
        // dir.
        builder.setDiskCache(new InternalCacheDiskCacheFactory(context));

    }

    @Override
    public boolean isManifestParsingEnabled() {
        // Glide then does not look for GlideModules listed in AndroidManifest.xml.
        return false;
    }

    private OkHttpClient createOkHttpClient() {
        // only for logging
        HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
        logging.setLevel(HttpLoggingInterceptor.Level.BODY);

        OkHttpClient.Builder builder = new OkHttpClient.Builder()
                .connectTimeout(CONNECT_TIMEOUT_MS, TimeUnit.MILLISECONDS)
                .writeTimeout(WRITE_TIMEOUT_MS, TimeUnit.MILLISECONDS)
                .readTimeout(READ_TIMEOUT_MS, TimeUnit.MILLISECONDS)
                .sslSocketFactory(sslSocketFactory, trustManager)
                .hostnameVerifier(hostnameVerifier)
                ;

        return builder.build();
    }

    /**
     * The platform's check of the host name against the server's certificate.
     */
    static boolean verifyHostname(String hostname, SSLSession session) {
        // Delegates to the platform default verifier, the same one stored in hostnameVerifier.
        return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
    }

    private void initTrustManager() {
        // use the platform's trust store
        try {
            TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            // A null KeyStore makes the factory load the system's default trusted certificates.
            factory.init((KeyStore) null);
            for (TrustManager manager : factory.getTrustManagers()) {
                if (manager instanceof X509TrustManager) {
                    // Takes the first X509TrustManager; if there is none, or the factory throws,
                    // trustManager stays null.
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

        initSslSocketFactory();
    }

    private void initSslSocketFactory() {
        SSLContext sslContext;
        try {
            // With a null array, SSLContext.init falls back to the installed default trust
            // managers.
            TrustManager[] trustManagers = trustManager != null ? new TrustManager[]{trustManager} : null;

            sslContext = SSLContext.getInstance("TLS");
            // No key managers are given, so no client certificate is offered.
            sslContext.init(null, trustManagers, new SecureRandom());
            sslSocketFactory = sslContext.getSocketFactory();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (KeyManagementException e) {
            e.printStackTrace();
        }
    }
}
