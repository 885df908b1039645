/*
 * Builds the URL strings and the WebSocket URI that the networking code calls, from a mix of
 * static and per-instance state. Static AtomicReferences hold the current scheme, host, HTTPS port
 * and HTTP port; static fields hold the default host and domain, the user id and an optional
 * NetServerConfig. Most URL getters first try an address from NetServerConfig that HttpUrl.parse
 * accepts. If there is none, they fall back to newBaseBuilder (scheme, host and port from those
 * references) or to a fixed default host. They then add path segments and query parameters,
 * usually including the security key from RestManager. setServerHosts needs reset() after it, and
 * setServerConfig and setUserId should run before the builders that read them.
 */
package com.jalrovik.net.manager;

import android.log.L;
import android.net.Uri;

import com.jalrovik.net.bean.NetServerConfig;
import com.jalrovik.net.util.SignUtil;
import com.jalrovik.net.util.ServerAddress;
import com.jalrovik.net.util.StringUtils;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.concurrent.atomic.AtomicReference;

import okhttp3.HttpUrl;

/**
 * Used both as a lazily created singleton, which owns the name-to-host map, and through static
 * members that share the connection settings. Instance getters read the same static state, so
 * every caller sees the same host and ports.
 */
public class UrlManager {

    private final static String TAG = "UrlManager";

    /**
     * Fallback for the current host, used by resolveHost when ServerAddress reports no host; null
     * until setServerHosts runs.
     */
    private static String defaultHost;

    /**
     * Host used only by the getVodPubUrl fallback; null until setServerHosts runs.
     */
    private static String defaultDomain;

    /**
     * Fixed host used by the app-download, official-site and album-upload fallbacks when
     * NetServerConfig gives no usable URL.
     */
    private static final String DEFAULT_WWW_HOST = "www.videocloud.example";

    /**
     * Fixed host used by the new-feature, live-service, opennemos, nemo-config and live-entry
     * fallbacks.
     */
    private static final String DEFAULT_CLOUD_HOST = "cloud.videocloud.example";

    private static final String KEY_PRIVATE_CLOUD = "privatecloud";
    private static final String KEY_SECURITY_KEY = "securityKey";
    private static final String KEY_CUSTOMIZED = "customizedkey";

    /**
     * parameters
     */
    private static final String KEY_SUBJECT = "subject";
    private static final String KEY_DATE_TYPE = "dateType";
    private static final String KEY_ADEVICE_TYPE = "adeviceType";
    private static final String KEY_USER_ID = "userId";
    private static final String KEY_ACCOUNT = "account";
    private static final String KEY_NUMBER = "number";
    private static final String KEY_USER_DISPLAY_NAME = "userDisplayName";
    private static final String KEY_DEVICE_ID = "deviceId";
    private static final String KEY_DEVICE_SN = "deviceSn";
    private static final String KEY_DEVICE_TYPE = "deviceType";
    private static final String KEY_DEVICE_TOKEN = "deviceToken";
    private static final String KEY_ADEVICE_ID = "adeviceId";
    private static final String KEY_DEVICE_DISPLAY_NAME = "deviceDisplayName";
    private static final String KEY_PLATFORM = "platform";
    private static final String KEY_NEMO_ID = "nemoId";
    private static final String KEY_UID = "uid";
    private static final String KEY_PUBLIC_ID = "public_id";
    private static final String KEY_LONGITUDE = "longitude";
    private static final String KEY_LATITUDE = "latitude";
    private static final String KEY_APP_VERSION = "appVersion";

    private static final String KEY_FILE_NAME = "fileName";
    private static final String KEY_FILE_ID = "fileId";

    /**
     * The holder class is initialized on the first call, so the instance and its hostMap are built
     * once, under the JVM's class-initialization lock.
     */
    public static UrlManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * Copies each XyHost name and value into hostMap; setHost can later replace values but never
     * add names. The log line reminds callers that some hosts, VOD_BROKER among them, must still
     * be supplied through setHost.
     */
    private UrlManager() {
        hostMap = new HashMap<>(16);
        for(UrlConstants.XyHost host : UrlConstants.XyHost.values()){
            hostMap.put(host.getName(), host.getValue());
        }
        L.i(TAG, "请根据需要添加对应的host, 目前需要动态添加名为VOD_BROKER, 更多请查看com.jalrovik.net.manager.UrlConstants.HostName中没有对应value的host");
    }

    /**
     * Stores the values only. Calling this static method itself initializes the class, which fills
     * the host reference from the old defaultHost (possibly null), so reset() must follow for the
     * new host to take effect.
     */
    public static void setServerHosts(String host, String domain) {
        defaultHost = host;
        defaultDomain = domain;
    }

    /**
     * Recomputes all four references from ServerAddress and the defaults. A scheme or port set
     * through setScheme or setPort is lost here, since scheme always returns to "https".
     */
    public static void reset() {
        scheme.set(getHttpsScheme());
        host.set(resolveHost());
        port.set(resolvePort());
        httpPort.set(resolveHttpPort());
    }

    private static String getHttpsScheme() {
        return "https";
    }

    public static String getHttpScheme() {
        return "http";
    }

    /**
     * A host from ServerAddress wins over defaultHost; with neither, the result is null and
     * newBaseBuilder cannot build on it.
     */
    private static String resolveHost() {
        return ServerAddress.hasHost() ? ServerAddress.getHost() : defaultHost;
    }

    /**
     * Example: with a ServerAddress host and HTTPS port "8443" the result is 8443. With an empty
     * port string, or no host, the result is UrlConstants.Ports.HTTPS_PORT. A non-numeric string
     * makes Integer.parseInt throw NumberFormatException.
     */
    private static int resolvePort() {
        if (ServerAddress.hasHost() && StringUtils.isNotEmpty(ServerAddress.getHttpsPort())) {
            return Integer.parseInt(ServerAddress.getHttpsPort());
        }
        return UrlConstants.Ports.HTTPS_PORT;
    }

    /**
     * Same rule as resolvePort, but for the plain HTTP port and UrlConstants.Ports.HTTP_PORT.
     */
    private static int resolveHttpPort() {
        if (ServerAddress.hasHost() && StringUtils.isNotEmpty(ServerAddress.getHttpPort())) {
            return Integer.parseInt(ServerAddress.getHttpPort());
        }
        return UrlConstants.Ports.HTTP_PORT;
    }

    /**
     * Optional per-deployment addresses. While it is null, every getter below takes its fallback
     * branch.
     */
    private static NetServerConfig serverConfig;

    public static NetServerConfig getServerConfig() {
        return serverConfig;
    }

    public static void setServerConfig(NetServerConfig config) {
        serverConfig = config;
    }

    /**
     * Static fields initialize in source order, so these four run after the constants and
     * serverConfig but before any setter can be called. They therefore reflect ServerAddress and
     * defaultHost as they stood when the class loaded.
     */
    private static AtomicReference<String> scheme = new AtomicReference<>(getHttpsScheme());

    private static AtomicReference<String> host = new AtomicReference<>(resolveHost());

    private static AtomicReference<Integer> port = new AtomicReference<>(resolvePort());

    private static AtomicReference<Integer> httpPort = new AtomicReference<>(resolveHttpPort());

    /**
     * Name-to-host table for the singleton, filled in the constructor; a plain HashMap.
     */
    private Map<String, String> hostMap;

    public static String getHost() {
        return host.get();
    }

    public static String getScheme() {
        return scheme.get();
    }

    public static void setScheme(String scheme) {
        UrlManager.scheme.set(scheme);
    }

    public static int getPort() {
        return port.get();
    }

    public static void setPort(int port) {
        UrlManager.port.set(port);
    }

    /**
     * Returns the live reference itself, so a caller that sets it changes the port every later
     * reader sees.
     */
    public static AtomicReference<Integer> getHttpPortRef() {
        return httpPort;
    }

    /**
     * Replaces the reference object. reset() and later reads then use whatever reference was
     * passed in.
     */
    public static void setHttpPortRef(AtomicReference<Integer> httpPort) {
        UrlManager.httpPort = httpPort;
    }

    /**
     * Debug mode selects unencrypted WebSocket, matching getActivePort, which then picks the HTTP
     * port.
     */
    public static String getWsScheme() {
        return RestManager.isDebug() ? "ws" : "wss";
    }

    /**
     * Example: in debug mode with httpPort 80 and port 443 the result is 80; otherwise it is 443.
     */
    public static int getActivePort() {
        return RestManager.isDebug() ? httpPort.get() : port.get();
    }

    public static String getDefaultDomain() {
        return defaultDomain;
    }
    /**
     * Unlike resolveHttpPort, this reads ServerAddress's HTTP port without checking hasHost, and
     * falls back to the stored reference rather than the constant.
     */
    public static int getConfiguredHttpPort() {
        return StringUtils.isNotEmpty(ServerAddress.getHttpPort())
                ? Integer.parseInt(ServerAddress.getHttpPort()) : httpPort.get();
    }

    /**
     * Zero until setUserId runs. Several path builders embed it, so a URL built earlier carries 0.
     */
    private static long userId;

    public static void setUserId(long userId) {
        UrlManager.userId = userId;
    }

    public static long getUserId() {
        return userId;
    }

    public static String appendSecurityKey(String baseUrl) {
        String securityKey = String.format(Locale.US, "%s=%s&", KEY_SECURITY_KEY, RestManager.getSecurityKey());
        if (!baseUrl.contains(KEY_SECURITY_KEY)) {
            baseUrl = baseUrl.contains("?") ? baseUrl + "&" + securityKey : baseUrl + "?" + securityKey;
        }
        return baseUrl;
    }

    /**
     * 动态设置url
     * @param hostName com.jalrovik.net.manager.UrlConstants.HostName中的内容
     */
    public void setHost(String hostName, String host){
        // Only names created from XyHost in the constructor are accepted; an unknown name throws
        // NoSuchElementException.
        if(hostMap.containsKey(hostName)){
            // HttpUrl.parse returns null for anything that is not a full http or https URL, so a
            // bare "host.example" without a scheme is rejected with IllegalArgumentException.
            if(HttpUrl.parse(host) != null){
                hostMap.put(hostName, host);
            }
            else{
                throw new IllegalArgumentException("要存入的Host "+hostName+"对应的value:" + host +"不合法!");
            }
        }
        else{
            throw new NoSuchElementException("没有找到已经定义的Host名称:" + hostName +",请先在com.jalrovik.net.manager.UrlConstants.XyHost中定义!");
        }
    }

    /**
     * 获取host
     * @param hostName com.jalrovik.net.manager.UrlConstants.HostName中的内容
     * @return 返回hostName所对应的host
     */
    public String getHostByName(String hostName){
        // A name that exists with a null value returns null rather than throwing, and HashMap
        // allows that if XyHost supplied no value and setHost has not stored one.
        if(hostMap != null && hostMap.containsKey(hostName)) {
            return hostMap.get(hostName);
        }
        else{
            throw new NoSuchElementException("没有找到已经定义的Host名称:" + hostName +",请先在com.jalrovik.net.manager.UrlConstants.XyHost中定义!");
        }
     }

    public String getRestPath(String path_name){
        // Enum.valueOf needs the exact constant name; any other string throws
        // IllegalArgumentException.
        return UrlConstants.XyRest.valueOf(path_name).getValue();
    }

    public String getHostName(){
        return host.get();
    }

    /**
     * Returns the configured value as given, or an empty string when no configuration is set.
     */
    public String getAppShareCenterUrl() {
        return serverConfig != null ? serverConfig.getAppShareCenterUrl() : "";
    }

    /**
     * 崩溃日志上传地址
     */
    public String getCrashLogUploadUrl(){
        HttpUrl.Builder baseBuilder;
        if(serverConfig != null){
            // A log-server string that HttpUrl.parse rejects falls back to the current host, the
            // same as when no configuration is set.
            HttpUrl httpUrl = HttpUrl.parse(serverConfig.getLogServer());
            if (httpUrl == null) {
                baseBuilder = newBaseBuilder();
            } else {
                baseBuilder = httpUrl.newBuilder();
            }
        }else{
            baseBuilder = newBaseBuilder();
        }
        baseBuilder.addEncodedPathSegments("api/rest/v3/en").addEncodedPathSegment("crashLogUpload")
                .addEncodedQueryParameter("securityKey", RestManager.getSecurityKey());
        return baseBuilder.toString();

    }

    /**
     * With a configuration, the access-server string is joined by hand to the path and query.
     * Otherwise the seven-argument URI constructor quotes illegal characters in each part and
     * always writes the port.
     */
    public URI getWebSocketUri() {
        final String scheme = getWsScheme();
        final String host = getHost();
        final int port = getActivePort();
        final String securityKey = String.format(Locale.US, "%s=%s&", "securityKey", RestManager.getSecurityKey());
        final String path = "/en/websocket/message";
        final String query = securityKey;

        try {
            if (serverConfig != null){
                final String uri = serverConfig.getAccessServer() + "/en/websocket/message?" + securityKey;
                return new URI(uri);
            }
            return new URI(scheme, null, host, port, path, query, null);
        } catch (URISyntaxException e) {
            // A malformed URI surfaces as an unchecked IllegalArgumentException, so callers need
            // no checked-exception handling.
            throw  new IllegalArgumentException("cannot create uri", e);
        }
    }

    /**
     * Shared base for most endpoints; a new builder each call, so callers can append freely.
     * HttpUrl.Builder.host rejects a null or malformed host, so the host must already be resolved.
     */
    private static HttpUrl.Builder newBaseBuilder() {
        final HttpUrl.Builder builder = new HttpUrl.Builder();
        builder.scheme(UrlManager.getScheme())
                .host(UrlManager.getHost())
                .port(UrlManager.getPort());
        return builder;
    }

    public static String getBaseUrl() {
        return newBaseBuilder().toString();
    }

    /**
     * 调试日志上传地址
     */
    public String getDebugLogUploadUrl() {
        // Same base selection as getCrashLogUploadUrl, with debugLogUpload as the last segment.
        HttpUrl.Builder baseBuilder;
        if(serverConfig != null){
            HttpUrl httpUrl = HttpUrl.parse(serverConfig.getLogServer());
            if (httpUrl == null) {
                baseBuilder = newBaseBuilder();
            } else {
                baseBuilder = httpUrl.newBuilder();
            }
        }else{
            baseBuilder = newBaseBuilder();
        }
        baseBuilder.addEncodedPathSegments("api/rest/v3/en").addEncodedPathSegment("debugLogUpload")
                .addEncodedQueryParameter("securityKey", RestManager.getSecurityKey());
        return baseBuilder.toString();
    }

    /**
     * Uses the same base selection as the upload getters but appends the query by hand. Fixed
     * values go in for dateType ("log") and deviceType ("AndroidApp"), and the static userId is
     * embedded.
     */
    public String buildDebugLogUrl(String subject, String account, String number, String userName, long deviceId, String deviceName) {
        HttpUrl.Builder builder;
        if(serverConfig != null){
            HttpUrl httpUrl = HttpUrl.parse(serverConfig.getLogServer());
            if (httpUrl == null) {
                builder = newBaseBuilder();
            } else {
                builder = httpUrl.newBuilder();
            }
        }else{
            builder = newBaseBuilder();
        }

        String baseUrl = builder.toString();

        String userNameWithoutPunctuation = StringUtils.removePunctuation(userName);

        // The query is joined by hand, each text value percent-encoded, so that a '+', '&', '='
        // or '#' in it arrives as it is. Only the user name passes through
        // StringUtils.removePunctuation. The base from newBaseBuilder prints with a trailing '/',
        // which is why the path starts without one.
        return baseUrl + "api/rest/v3/en/debugLogUpload?"
                + KEY_SECURITY_KEY + "=" + RestManager.getSecurityKey()
                + "&"
                + KEY_SUBJECT + "=" + Uri.encode(subject)
                + "&"
                + KEY_DATE_TYPE + "=" + "log"
                + "&"
                + KEY_DEVICE_TYPE + "=" + "AndroidApp"
                + "&"
                + KEY_USER_ID + "=" + UrlManager.getUserId()
                + "&"
                + KEY_ACCOUNT + "=" + Uri.encode(account)
                + "&"
                + KEY_NUMBER + "=" + Uri.encode(number)
                + "&"
                + KEY_USER_DISPLAY_NAME + "=" + Uri.encode(userNameWithoutPunctuation)
                + "&"
                + KEY_DEVICE_ID + "=" + deviceId
                + "&"
                + KEY_DEVICE_DISPLAY_NAME + "=" + Uri.encode(deviceName)
                + "&";
    }

    /**
     * Always on the current host; the path has three segments, api/rest/version, with the platform
     * fixed to appweb.
     */
    public String getVersionUrl() {
        HttpUrl.Builder builder = newBaseBuilder();
        builder.addEncodedPathSegments("api/rest/version").addEncodedQueryParameter(KEY_PLATFORM, "appweb");
        return builder.toString();
    }

    public String getVodPlayUrl(String cryptoKey, long fid) {
        String baseUri = "%s://%s:%s";
        String vodBroker = null;
        if (serverConfig != null && StringUtils.isNotEmpty(serverConfig.getVodBroker())) {
            vodBroker = serverConfig.getVodBroker();
        }
        if (vodBroker == null) {
            vodBroker = String.format(baseUri, UrlManager.getScheme(), UrlManager.getHost(), UrlManager.getPort());
        }
        return String.format("%s/vod/v3/play.link?fid=%s&cryptoKey=%s&securityKey=%s", vodBroker, fid, cryptoKey, RestManager.getSecurityKey());
    }

    /**
     * The fallback is plain http on defaultDomain, with the port from getConfiguredHttpPort. Both
     * branches end with the single segment vodpub and a public_id parameter.
     */
    public String getVodPubUrl(String publicId) {
        HttpUrl httpUrl = null;

        HttpUrl.Builder builder = null;
        if (serverConfig != null) {
            httpUrl = HttpUrl.parse(serverConfig.getVodPub());
            if (httpUrl != null) {
                builder = httpUrl.newBuilder();
            }
        }
        if (builder == null) {
            builder = new HttpUrl.Builder().scheme(UrlManager.getHttpScheme())
                    .host(UrlManager.getDefaultDomain())
                    .port(UrlManager.getConfiguredHttpPort());
        }
        builder.addEncodedPathSegments("vodpub")
                .addEncodedQueryParameter("public_id", publicId);
        return builder.toString();
    }

    public String getEncodedVodPubUrl(String publicId) {
        // Hands the built URL to SignUtil.signUri with a null second argument and returns the
        // string form of its result.
        return SignUtil.signUri(getVodPubUrl(publicId), null).toString();
    }

    public String getAppDownloadUrl() {
        HttpUrl.Builder builder = null;
        if (serverConfig != null) {
            HttpUrl httpUrl = HttpUrl.parse(serverConfig.getAppDownload());
            if (httpUrl != null) {
                builder = httpUrl.newBuilder();
            }
        }
        if (builder == null) {
            builder = new HttpUrl.Builder()
                    .scheme(UrlManager.getHttpScheme())
                    .host(DEFAULT_WWW_HOST)
                    .addEncodedPathSegments("app");
        }

        return builder.toString();
    }

    public String getOfficialSiteUrl() {
        HttpUrl.Builder builder = null;
        if (serverConfig != null) {
            HttpUrl httpUrl = HttpUrl.parse(serverConfig.getOfficialSite());
            if (httpUrl != null) {
                builder = httpUrl.newBuilder();
            }
        }
        if (builder == null) {
            builder = new HttpUrl.Builder()
                    .scheme(UrlManager.getHttpScheme())
                    .host(DEFAULT_WWW_HOST);
        }

        return builder.toString();
    }

    public String getAgreementUrl() {
        HttpUrl.Builder builder = null;
        if (serverConfig != null && StringUtils.isNotEmpty(serverConfig.getTos())) {
            HttpUrl httpUrl = HttpUrl.parse(serverConfig.getTos());
            if (httpUrl != null) {
                builder = httpUrl.newBuilder();
            }
        }
        if (builder == null) {
            builder = new HttpUrl.Builder()
                    .scheme(UrlManager.getHttpScheme())
                    .host(host.get())
                    .port(httpPort.get())
                    .addEncodedPathSegments("client/agreement");
        }


        return builder.toString();
    }

    /**
     * The configured string is returned without parsing. The fallback is the bare base URL, so a
     * missing policy URL yields the server root.
     */
    public String getPrivacyPolicyUrl() {
        if (serverConfig != null && StringUtils.isNotEmpty(serverConfig.getPrivacyPolicyUrl())) {
            return serverConfig.getPrivacyPolicyUrl();
        }
        return newBaseBuilder().toString();
    }

    /**
     * The getter on NetServerConfig is spelled getNewFetaure; the fallback path is
     * nemo/newFunction on the cloud host over http.
     */
    public String getNewFeatureUrl() {
        HttpUrl.Builder builder = null;
        if (serverConfig != null && StringUtils.isNotEmpty(serverConfig.getNewFetaure())) {
            HttpUrl httpUrl = HttpUrl.parse(serverConfig.getNewFetaure());
            if (httpUrl != null) {
                builder = httpUrl.newBuilder();
            }
        }
        if (builder == null) {
            builder = new HttpUrl.Builder()
                    .scheme(UrlManager.getHttpScheme())
                    .host(DEFAULT_CLOUD_HOST)
                    .addEncodedPathSegments("nemo/newFunction");
        }

        return builder.toString();
    }

    /**
     * Parameters are added to both branches, after any query the configured URL already has. A
     * null value added with addEncodedQueryParameter is written as the bare name with no '='.
     */
    public String getLiveCustomerServiceUrl(String longitude, String latitude, String appVersion) {
        HttpUrl.Builder builder = null;
        if (serverConfig != null && StringUtils.isNotEmpty(serverConfig.getLiveCustomerService())) {
            HttpUrl httpUrl = HttpUrl.parse(serverConfig.getLiveCustomerService());
            if (httpUrl != null) {
                builder = httpUrl.newBuilder();
            }
        }
        if (builder == null) {
            builder = new HttpUrl.Builder()
                    .scheme(getHttpsScheme())
                    .host(DEFAULT_CLOUD_HOST)
                    .addEncodedPathSegments("page/customer/live_service");
        }
        builder.addEncodedQueryParameter(KEY_PLATFORM, "android")
                .addEncodedQueryParameter(KEY_LONGITUDE, longitude)
                .addEncodedQueryParameter(KEY_LATITUDE, latitude)
                .addEncodedQueryParameter(KEY_APP_VERSION, appVersion)
                .addEncodedQueryParameter(KEY_SECURITY_KEY, RestManager.getSecurityKey());
        return builder.toString();
    }

    /**
     * Same shape as getLiveCustomerServiceUrl, with the single segment opennemos in the fallback
     * and no location parameters.
     */
    public String getOpenNemosUrl(String appVersion) {
        HttpUrl.Builder builder = null;
        if (serverConfig != null && StringUtils.isNotEmpty(serverConfig.getOpennemos())) {
            HttpUrl httpUrl = HttpUrl.parse(serverConfig.getOpennemos());
            if (httpUrl != null) {
                builder = httpUrl.newBuilder();
            }
        }
        if (builder == null) {
            builder = new HttpUrl.Builder()
                    .scheme(getHttpsScheme())
                    .host(DEFAULT_CLOUD_HOST)
                    .addEncodedPathSegment("opennemos");
        }
        builder.addEncodedQueryParameter(KEY_PLATFORM, "android")
                .addEncodedQueryParameter(KEY_APP_VERSION, appVersion)
                .addEncodedQueryParameter(KEY_SECURITY_KEY, RestManager.getSecurityKey());
        return builder.toString();
    }

    public String getAlbumUploadUrl(long nemoId) {
        HttpUrl.Builder builder = null;
        if (serverConfig != null && StringUtils.isNotEmpty(serverConfig.getImageUpload())) {
            HttpUrl httpUrl = HttpUrl.parse(serverConfig.getImageUpload());
            if (httpUrl != null) {
                builder = httpUrl.newBuilder();
            }
        }
        if (builder == null) {
            builder = new HttpUrl.Builder().scheme(getHttpsScheme()).host(DEFAULT_WWW_HOST);
        }
        builder.addEncodedPathSegments("api/rest/v3/en").addEncodedPathSegments(String.format("album/%s/items", nemoId)).addEncodedQueryParameter(KEY_SECURITY_KEY, RestManager.getSecurityKey());
        return builder.toString();
    }

    /**
     * Parameters are named adeviceId and adeviceType, taken from adviceId and adviceType. The
     * customized key comes from RestManager rather than from an argument.
     */
    public String getNemoConfigUrl(long nemoId, String appVersion, String adviceId, String adviceType) {
        HttpUrl.Builder builder = null;
        if (serverConfig != null && StringUtils.isNotEmpty(serverConfig.getNemoConfigPageUrl())) {
            HttpUrl httpUrl = HttpUrl.parse(serverConfig.getNemoConfigPageUrl());
            if (httpUrl != null) {
                builder = httpUrl.newBuilder();
            }
        }
        if (builder == null) {
            builder = new HttpUrl.Builder().scheme(UrlManager.getHttpScheme()).host(DEFAULT_CLOUD_HOST);
        }
        builder.addEncodedPathSegment("nemoconfig")
                .addEncodedQueryParameter(KEY_PLATFORM, "android")
                .addEncodedQueryParameter(KEY_NEMO_ID, String.valueOf(nemoId))
                .addEncodedQueryParameter(KEY_APP_VERSION, appVersion)
                .addEncodedQueryParameter(KEY_ADEVICE_ID, adviceId)
                .addEncodedQueryParameter(KEY_ADEVICE_TYPE, adviceType)
                .addEncodedQueryParameter(KEY_CUSTOMIZED, RestManager.getCustomizedKey());
        return builder.toString();
    }

    /**
     * Returns the configured help page as normalized by HttpUrl, with no security key.
     * getHelpPageUrl reads the same setting but adds the key and falls back to the server root.
     */
    public String getNemoConfigHelpUrl() {
        if (serverConfig != null && StringUtils.isNotEmpty(serverConfig.getNemoConfigHelpPageUrl())) {
            HttpUrl httpUrl = HttpUrl.parse(serverConfig.getNemoConfigHelpPageUrl());
            if (httpUrl != null) {
                return httpUrl.toString();
            }
        }
        return new HttpUrl.Builder().scheme(UrlManager.getHttpScheme()).host(DEFAULT_CLOUD_HOST)
                                .addEncodedPathSegments("nemoconfig/configHelp.jsp").toString();
    }

    /**
     * Returns null when no configuration is set; otherwise whatever NetServerConfig holds.
     */
    @io.reactivex.annotations.Nullable
    public String getAlbumServerClearPrefix() {
        return serverConfig == null ? null : serverConfig.getAlbumServerClearPrefix();
    }

    /**
     * uid is the static userId, so setUserId must run first or the URL carries 0.
     */
    public String getLiveEntryUrl() {
        HttpUrl.Builder builder = null;
        if (serverConfig != null && StringUtils.isNotEmpty(serverConfig.getLiveEntryUrl())) {
            HttpUrl httpUrl = HttpUrl.parse(serverConfig.getLiveEntryUrl());
            if (httpUrl != null) {
                builder = httpUrl.newBuilder();
            }
        }
        if (builder == null) {
            builder = new HttpUrl.Builder().scheme(getHttpsScheme()).host(DEFAULT_CLOUD_HOST)
                    .addEncodedPathSegments("live/liveVideo/user");
        }
        builder.addEncodedQueryParameter(KEY_SECURITY_KEY, RestManager.getSecurityKey())
               .addEncodedQueryParameter(KEY_UID, String.valueOf(userId));
        return builder.toString();
    }

    @io.reactivex.annotations.Nullable
    public String getServiceLine() {
        return serverConfig == null ? "" : serverConfig.getServiceLine();
    }

    public String getThumbnailUrl(String fileName, long fileId) {
        HttpUrl.Builder base = newBaseBuilder();
        base.addEncodedPathSegments("api/rest/v3/en").addEncodedPathSegment("thumbnail")
                .addEncodedQueryParameter(KEY_SECURITY_KEY, RestManager.getSecurityKey())
                .addEncodedQueryParameter(KEY_FILE_NAME, fileName)
                .addEncodedQueryParameter(KEY_FILE_ID, String.valueOf(fileId));
        return base.toString();
    }

    public String getEncodedThumbnailUrl(String fileName, long fileId) {
        return SignUtil.signUri(getThumbnailUrl(fileName, fileId), null).toString();
    }

    @io.reactivex.annotations.Nullable
    public String getAlbumUrl(String relativePath) {
        if (serverConfig != null && StringUtils.isNotEmpty(serverConfig.getAlbumServerClearPrefix())) {
            HttpUrl httpUrl = HttpUrl.parse(serverConfig.getAlbumServerClearPrefix());
            if (httpUrl != null) {
                return httpUrl.newBuilder().addEncodedPathSegments(relativePath)
                        .addEncodedQueryParameter(KEY_SECURITY_KEY, RestManager.getSecurityKey())
                        .toString();
            }
        }

        return null;
    }

    /**
     * Turns the null from getAlbumUrl into an empty string, so the signer only ever sees a built
     * URL.
     */
    public String getEncodedAlbumUrl(String relativePath) {
        String url = getAlbumUrl(relativePath);
        return url == null ? "" : SignUtil.signUri(url, null).toString();
    }

    /**
     * The userId parameter shadows the static field, so the path uses the argument. Example:
     * userId 5 gives ".../device/5/token_upload?deviceToken=...".
     */
    public String getPushTokenUploadUrl(String pushToken, long userId) {
        HttpUrl.Builder builder = newBaseBuilder();
        builder.addEncodedPathSegments("device" + "/" + userId + "/"+ "token_upload")
               .addEncodedQueryParameter(KEY_DEVICE_TOKEN, pushToken)
               .addEncodedQueryParameter(KEY_SECURITY_KEY, RestManager.getSecurityKey());
        return builder.toString();
    }

    /**
     * No security key is added. The customized key is included only when isCustomized is true.
     */
    public String getRegisterCodeUrl(String channel, boolean isCustomized, String customizedKey) {
        HttpUrl.Builder builder = newBaseBuilder();
        builder.addEncodedPathSegment("verificationCode")
                .addEncodedQueryParameter("action", "register")
                .addEncodedQueryParameter("channel", channel);
        if (isCustomized) {
            builder.addEncodedQueryParameter(KEY_CUSTOMIZED, customizedKey);
        }
        return builder.toString();
    }

    /**
     * Identical to getRegisterCodeUrl except for action=resetpwd.
     */
    public String getResetPasswordCodeUrl(String channel, boolean isCustomized, String customizedKey) {
        HttpUrl.Builder builder = newBaseBuilder();
        builder.addEncodedPathSegment("verificationCode")
                .addEncodedQueryParameter("action", "resetpwd")
                .addEncodedQueryParameter("channel", channel);
        if (isCustomized) {
            builder.addEncodedQueryParameter(KEY_CUSTOMIZED, customizedKey);
        }
        return builder.toString();
    }

    /**
     * Built by hand on the base's trailing '/'. Only '+' in phone_mail is replaced, by "%2B", so
     * "+100" arrives as "%2B100"; other characters and verification_code are inserted as given.
     */
    public String getVerifyAccountUrl(String phone_mail, String verification_code) {
        return newBaseBuilder()
                .toString() + String.format("verificationCode?phone=%s&verificationCode=%s&securityKey=%s",
                phone_mail.replace("+", "%2B"), verification_code, RestManager.getSecurityKey());
    }

    /**
     * customizedKey is always added, even when null, in which case only the parameter name
     * appears.
     */
    public String getRegisterUrl(String customizedKey) {
        HttpUrl.Builder builder = newBaseBuilder();
        builder.addEncodedPathSegment("register").addEncodedQueryParameter(KEY_CUSTOMIZED, customizedKey);
        return builder.toString();
    }

    /**
     * Embeds the static user id as a path segment, so an unset id yields "/friendInvite/0".
     */
    public String getFriendInviteUrl() {
        HttpUrl.Builder builder = newBaseBuilder();
        builder.addEncodedPathSegment("friendInvite").addEncodedPathSegment(String.valueOf(getUserId())).addEncodedQueryParameter(KEY_SECURITY_KEY, RestManager.getSecurityKey());
        return builder.toString();
    }

    /**
     * Example: user 5, friend 9 gives ".../friendreq/5/contacts/9?securityKey=K".
     */
    public String getFriendRequestUrl(long friendId) {
        HttpUrl.Builder builder = newBaseBuilder();
        builder.addEncodedPathSegments(String.format("friendreq/%s/contacts/%s", getUserId(), friendId))
                .addEncodedQueryParameter(KEY_SECURITY_KEY, RestManager.getSecurityKey());

        return builder.toString();
    }

    /**
     * The trailing '/' in "password/" adds an empty last segment, so the path prints as
     * "/password/".
     */
    public String getPasswordUrl(String customizedKey) {
        HttpUrl.Builder builder = newBaseBuilder();
        builder.addEncodedPathSegments("password/").addEncodedQueryParameter(KEY_CUSTOMIZED, customizedKey);
        return builder.toString();
    }

    /**
     * deviceType is added only when non-empty; the other parameters are always present.
     */
    public String getBindDeviceUrl(long deviceId, String deviceSn,
                                   String deviceType) {
        HttpUrl.Builder builder = newBaseBuilder();
        builder.addEncodedPathSegments(String.format("users/%s/bindDevice", getUserId()))
               .addEncodedQueryParameter(KEY_DEVICE_ID, String.valueOf(deviceId))
               .addEncodedQueryParameter(KEY_DEVICE_SN, deviceSn)
               .addEncodedQueryParameter(KEY_SECURITY_KEY, RestManager.getSecurityKey());
        if(StringUtils.isNotEmpty(deviceType)){
            builder.addEncodedQueryParameter(KEY_DEVICE_TYPE, deviceType);
        }
        return builder.toString();
    }

    /**
     * Example: nemoId 42 gives ".../circleofnemo/42?securityKey=K".
     */
    public String getCircleOfNemoUrl(long nemoId) {
        HttpUrl.Builder builder = newBaseBuilder();
        builder.addEncodedPathSegments(String.format("circleofnemo/%s", nemoId))
                .addEncodedQueryParameter(KEY_SECURITY_KEY, RestManager.getSecurityKey());
        return builder.toString();
    }

    /**
     * type is added before the security key, in the order given.
     */
    public String getNemoCircleMemberUrl(long nemoId, long memberId, String type) {
        HttpUrl.Builder builder = newBaseBuilder();
        builder.addEncodedPathSegments(String.format("circleofnemo/%s/member/%s", nemoId, memberId))
                .addEncodedQueryParameter("type", type)
                .addEncodedQueryParameter(KEY_SECURITY_KEY, RestManager.getSecurityKey());
        return builder.toString();
    }

    /**
     * Same path family as getBindDeviceUrl, but with no device parameters.
     */
    public String getBindDeviceByCodeUrl() {
        HttpUrl.Builder builder = newBaseBuilder();
        builder.addEncodedPathSegments(String.format("users/%s/bindDeviceByCode", getUserId()))
                .addEncodedQueryParameter(KEY_SECURITY_KEY, RestManager.getSecurityKey());
        return builder.toString();

    }

    /**
     * Both ids are embedded in the path; the user id comes from the static field.
     */
    public String getRemoveMetadataUrl(long metadataId) {
        HttpUrl.Builder builder = newBaseBuilder();
        builder.addEncodedPathSegments(String.format("remove_metadata/%s/%s", getUserId(), metadataId))
                .addEncodedQueryParameter(KEY_SECURITY_KEY, RestManager.getSecurityKey());
        return builder.toString();
    }

    /**
     * Shares its path with getFriendInvitationUrl; only the accept=yes parameter tells them apart.
     */
    public String getAcceptFriendUrl(String friendId) {
        HttpUrl.Builder builder = newBaseBuilder();
        builder.addEncodedPathSegments(String.format("friend/%s/contacts/%s", getUserId(), friendId))
                .addEncodedQueryParameter("accept", "yes")
                .addEncodedQueryParameter(KEY_SECURITY_KEY, RestManager.getSecurityKey());
        return builder.toString();
    }

    /**
     * Same path as getAcceptFriendUrl, with methodBy=invitation instead.
     */
    public String getFriendInvitationUrl(String friendId) {
        HttpUrl.Builder builder = newBaseBuilder();
        builder.addEncodedPathSegments(String.format("friend/%s/contacts/%s", getUserId(), friendId))
                .addEncodedQueryParameter("methodBy", "invitation")
                .addEncodedQueryParameter(KEY_SECURITY_KEY, RestManager.getSecurityKey());


        return builder.toString();
    }

    /**
     * Unlike the upload getters, an empty log-server value is skipped before parsing. eventReport
     * is appended directly to the log-server path, with no api/rest/v3/en prefix.
     */
    public String getEventReportUrl() {
        HttpUrl.Builder builder = null;
        if (serverConfig != null && StringUtils.isNotEmpty(serverConfig.getLogServer())) {
            HttpUrl httpUrl = HttpUrl.parse(serverConfig.getLogServer());
            if (httpUrl != null) {
                builder = httpUrl.newBuilder();
            }
        }
        if (builder == null) {
            builder = newBaseBuilder();
        }
        builder.addEncodedPathSegments("eventReport");
        builder.addEncodedQueryParameter(KEY_SECURITY_KEY, RestManager.getSecurityKey());
        return builder.toString();
    }

    /**
     * Falls back to the server root with only the security key, not to a help path.
     */
    public String getHelpPageUrl() {
        HttpUrl.Builder builder = null;
        if(serverConfig != null && StringUtils.isNotEmpty(serverConfig.getNemoConfigHelpPageUrl())){
            HttpUrl httpUrl = HttpUrl.parse(serverConfig.getNemoConfigHelpPageUrl());
            if (httpUrl != null) {
                builder = httpUrl.newBuilder();
            }
        }
        if(builder == null){
            builder = newBaseBuilder();
        }
        builder.addEncodedQueryParameter(KEY_SECURITY_KEY,RestManager.getSecurityKey());
        return builder.toString();
    }

    /**
     * The fallback sets the port explicitly to UrlConstants.Ports.HTTP_PORT, printed only when it
     * differs from the http default.
     */
    public String getBbsLogoutUrl(){
        HttpUrl.Builder builder = null;
        if(serverConfig != null && StringUtils.isNotEmpty(serverConfig.getBbs())){
            HttpUrl httpUrl = HttpUrl.parse(serverConfig.getBbs());
            if (httpUrl != null) {
                builder = httpUrl.newBuilder();
            }
        }
        if(builder == null){
            builder = new HttpUrl.Builder()
                    .scheme(UrlManager.getHttpScheme())
                    .host("bbs.forum.example")
                    .port(UrlConstants.Ports.HTTP_PORT);
        }
        builder.addEncodedPathSegment("logout.php");
        return builder.toString();
    }

    /**
     * The extra empty segment adds a trailing slash, giving
     * ".../page/cloudConf/?roomId=...&securityKey=K".
     */
    public String getCloudConfUrl(String roomId){
        HttpUrl.Builder builder = newBaseBuilder();
        builder.addEncodedPathSegments("page/cloudConf")
                .addEncodedPathSegment("")
                .addEncodedQueryParameter("roomId", roomId)
                .addEncodedQueryParameter(KEY_SECURITY_KEY, RestManager.getSecurityKey());
        return builder.toString();
    }

    public String getCloudMeetingRoomUrl(String confNo){
        HttpUrl.Builder builder = null;
        if(serverConfig != null && StringUtils.isNotEmpty(serverConfig.getCloudMeetingRoom())){
            HttpUrl httpUrl = HttpUrl.parse(serverConfig.getCloudMeetingRoom());
            if (httpUrl != null) {
                builder = httpUrl.newBuilder();
            }
        }
        // The trailing '/' in the segment string leaves an empty last segment, so the fallback
        // path prints as "/page/cloudMeetingRoom/".
        if(builder == null){
            builder = newBaseBuilder().addEncodedPathSegments("page/cloudMeetingRoom/");
        }

        builder.addEncodedQueryParameter("cloudConfNo", confNo)
                .addEncodedQueryParameter(KEY_SECURITY_KEY, RestManager.getSecurityKey());
        return builder.toString();
    }

    /**
     * Returns an empty string when no invite URL is configured, so callers must check for it.
     */
    public String getInviteMeetingUrl(String meetingNumber) {
        if (serverConfig != null && StringUtils.isNotEmpty(serverConfig.getAppInviteMeetingUrl())) {
            HttpUrl httpUrl = HttpUrl.parse(serverConfig.getAppInviteMeetingUrl());
            if (httpUrl != null) {
                return httpUrl.newBuilder().addEncodedQueryParameter("scheduledMeetingId", meetingNumber)
                        .addEncodedQueryParameter(KEY_SECURITY_KEY, RestManager.getSecurityKey()).toString();
            }
        }
        return "";
    }

    /**
     * Locale.ENGLISH keeps the formatting independent of the device locale; the fallback is a
     * fixed absolute URL.
     */
    public String getFaceUserInfoUrl() {
        if (serverConfig != null && StringUtils.isNotEmpty(serverConfig.getMatrixApplicationServer())) {
            return String.format(Locale.ENGLISH, "%s/ai/face/user-info", serverConfig.getMatrixApplicationServer());
        }
        return "https://matrix.videocloud.example/ai/face/user-info";
    }

    public String getFaceUsersInfoUrl() {
        if (serverConfig != null && StringUtils.isNotEmpty(serverConfig.getMatrixApplicationServer())) {
            return String.format(Locale.ENGLISH, "%s/ai/face/usersInfo", serverConfig.getMatrixApplicationServer());
        }
        return "https://matrix.videocloud.example/ai/face/usersInfo";
    }

    public String getFaceImageUploadUrl() {
        if (serverConfig != null && StringUtils.isNotEmpty(serverConfig.getMatrixApplicationServer())) {
            return String.format(Locale.ENGLISH, "%s/ai/face/addUpdateUser", serverConfig.getMatrixApplicationServer());
        }
        return "https://matrix.videocloud.example/ai/face/addUpdateUser";
    }

    /**
     * %d with Locale.ENGLISH writes the id in ASCII digits; the fallback concatenates the same id.
     */
    public String getFaceUserImageUrl(long userId) {
        if (serverConfig != null && StringUtils.isNotEmpty(serverConfig.getMatrixApplicationServer())) {
            return String.format(Locale.ENGLISH, "%s/ai/face/userImageUrl?userId=%d", serverConfig.getMatrixApplicationServer(), userId);
        }
        return "https://matrix.videocloud.example/ai/face/userImageUrl?userId=" + userId;
    }

    /**
     * addQueryParameter, unlike the encoded variant used elsewhere, treats keyWord as raw text and
     * percent-encodes it. The full URL is logged before it is returned.
     */
    public String getSearchDeviceUrl(String keyWord) {
        String builder = newBaseBuilder().addEncodedPathSegments("device/search").addQueryParameter("key",keyWord).toString();
        L.i(TAG, "searchDevice:" + builder);
        return builder;
    }

    /**
     * Holds the single instance; created when getInstance first touches this class.
     */
    private static class InstanceHolder {
        private final static UrlManager INSTANCE = new UrlManager();
    }
}
