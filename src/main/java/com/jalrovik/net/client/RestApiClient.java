/*
 * Builds one shared OkHttpClient when constructed and hands out Retrofit services over it with
 * lenient Gson and RxJava2 adapters. The constructor must set up the trust manager, hostname
 * verifier and SSL socket factory before buildClient reads them. Requests on the shared client
 * pass through caller interceptors, then HeaderInterceptor, HostRewriteInterceptor and
 * SignatureInterceptor, with body-level logging as a network interceptor. The timeout form of
 * createService builds a fresh client carrying only the logging interceptor.
 */
package com.jalrovik.net.client;

import android.content.Context;
import android.log.L;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.jalrovik.net.http.converter.GsonConverterFactory;

import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.Call;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;

public class RestApiClient extends BaseRestApi {

    private OkHttpClient client;
    private X509TrustManager trustManager;
    private SSLSocketFactory sslSocketFactory;
    private HostnameVerifier hostnameVerifier;
    /**
     * Read once by buildClient; changing the list afterwards does not affect the built client.
     */
    private List<Interceptor> interceptors;
    /**
     * Static and read only in buildClient, so setUserAgent must run before a client is constructed
     * for its value to reach the n-ua header; later calls leave existing clients unchanged.
     */
    private static String userAgent;

    public static void setUserAgent(String userAgent) {
        RestApiClient.userAgent = userAgent;
    }

    public RestApiClient(Context context) {
        this(context, null);
    }
    public RestApiClient(Context context, List<Interceptor> interceptors) {
        super(context);
        initTrustManagers();
        this.interceptors = interceptors;
        client = buildClient();
    }

    private void initTrustManagers() {
        trustManager = createDefaultTrustManager();
        hostnameVerifier = HttpsURLConnection.getDefaultHostnameVerifier();
        initSslSocketFactory();
    }

    // 使用系统默认的证书信任库
    private static X509TrustManager createDefaultTrustManager() {
        // Returns the first X509TrustManager the factory offers, or null when none is offered or
        // the lookup throws.
        try {
            TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            factory.init((KeyStore) null);
            for (TrustManager manager : factory.getTrustManagers()) {
                if (manager instanceof X509TrustManager) {
                    return (X509TrustManager) manager;
                }
            }
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (KeyStoreException e) {
            e.printStackTrace();
        }
        return null;
    }

    private void initSslSocketFactory() {
        try {
            // The socket factory wraps the same trust manager that OkHttp is given beside it; on
            // failure sslSocketFactory stays null.
            final SSLContext sslContext = SSLContext.getInstance("SSL");
            sslContext.init(null, new TrustManager[]{trustManager}, new SecureRandom());
            sslSocketFactory = sslContext.getSocketFactory();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (KeyManagementException e) {
            e.printStackTrace();
        }
    }

    private OkHttpClient buildClient() {
        // The shared bridge masks securityKey and drops messages of 1M chars or more.
        // buildClientWithTimeouts uses the same logger.
        HttpLoggingInterceptor.Logger logger = ApiLogBridge.getInstance();
        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(logger);
        // BODY level logs request and response headers and bodies.
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);

        OkHttpClient.Builder builder = new OkHttpClient.Builder()
                .connectTimeout(DEFAULT_CONNECT_TIMEOUT, TimeUnit.MILLISECONDS)
                .writeTimeout(DEFAULT_WRITE_TIMEOUT, TimeUnit.MILLISECONDS)
                .readTimeout(DEFAULT_READ_TIMEOUT, TimeUnit.MILLISECONDS)
                .sslSocketFactory(sslSocketFactory, trustManager)
                .hostnameVerifier(hostnameVerifier);

        // 添加额外的拦截器
        if(interceptors != null) {
            // Caller interceptors are added first, so they see each request before the built-in
            // headers, host rewrite and signing are applied.
            for(Interceptor interceptor : interceptors) {
                builder.addInterceptor(interceptor);
            }
        }

        // Order matters: the host rewrite must precede signing so SignatureInterceptor signs the
        // final URL; as a network interceptor, logging sees the signed request with the headers
        // OkHttp adds itself.
        builder.addInterceptor(new HeaderInterceptor(userAgent))
                .addInterceptor(new HostRewriteInterceptor())
                .addInterceptor(new SignatureInterceptor())
                .addNetworkInterceptor(loggingInterceptor);

        return builder.build();
    }

    private Retrofit createRetrofit(String url, OkHttpClient client) {
        // Each service gets its own lenient Gson and Retrofit; this overload takes the base URL as
        // a string, the next one as a parsed HttpUrl.
        com.google.gson.Gson gson = new GsonBuilder().setLenient().create();
        return new Retrofit.Builder()
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create(gson))
                .baseUrl(url)
                .client(client)
                .build();
    }

    private Retrofit createRetrofit(HttpUrl httpUrl, OkHttpClient client) {
        Gson gson = new GsonBuilder().setLenient().create();
        return new Retrofit.Builder()
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create(gson))
                .baseUrl(httpUrl)
                .client(client)
                .build();
    }

    @Override
    public <T> T createService(String baseUrl, Class<T> cla) {
        // Parsing first turns a bad URL into an IllegalArgumentException naming it; Retrofit
        // further rejects a base URL whose path does not end in /.
        HttpUrl httpUrl = HttpUrl.parse(baseUrl);
        L.i("request:baseUrl:"+baseUrl+ "   \nhttpUrl:"+httpUrl);
        if (httpUrl == null) {
            throw new IllegalArgumentException("baseUrl 参数不合法:" + baseUrl);
        }
        return createRetrofit(httpUrl, client).create(cla);
    }

    @Override
    public <T> T createService(String baseUrl, long connectTimeout, long readTimeout, long writeTimeout, Class<T> cla) {
        HttpUrl httpUrl = HttpUrl.parse(baseUrl);
        if (httpUrl == null) {
            throw new IllegalArgumentException("baseUrl 参数不合法:" + baseUrl);
        }
        // Services from this form skip the header, host rewrite and signature interceptors and any
        // caller interceptors, since their client carries only logging.
        return createRetrofit(httpUrl, buildClientWithTimeouts(connectTimeout, readTimeout, writeTimeout)).create(cla);
    }

    private OkHttpClient buildClientWithTimeouts(long connectTimeout, long readTimeout, long writeTimeout) {
        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(ApiLogBridge.getInstance());
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);

        // Zero means the 30000 ms default rather than OkHttp's no-timeout: e.g. (0, 5000, 0) gives
        // connect 30000, read 5000, write 30000.
        OkHttpClient.Builder builder = new OkHttpClient.Builder()
                .connectTimeout((connectTimeout == 0 ? DEFAULT_CONNECT_TIMEOUT : connectTimeout), TimeUnit.MILLISECONDS)
                .writeTimeout((writeTimeout == 0 ? DEFAULT_WRITE_TIMEOUT : writeTimeout), TimeUnit.MILLISECONDS)
                .readTimeout((readTimeout == 0 ? DEFAULT_READ_TIMEOUT : readTimeout), TimeUnit.MILLISECONDS)
                .sslSocketFactory(sslSocketFactory, trustManager)
                .hostnameVerifier(hostnameVerifier);

        builder.addNetworkInterceptor(loggingInterceptor);

        return builder.build();
    }

    @Override
    public Call newCall(Request request) {
        // Raw requests go through the same interceptor chain as services from the two-argument
        // createService.
        return client.newCall(request);
    }
}
