/*
 * Holds one set of provisioning settings as plain fields with defaults. These cover identity,
 * STUN/ICE tuning, call rate and mode, send and receive frame rates and resolutions (including
 * H.265 and CVTx variants), encoder resolution lists, SOCKS proxy details and a remote SDK config
 * string. Getters and setters read and write the fields directly, with no checks, except
 * setEnableOpus(String), which parses text. Defaults apply until a setter overrides them.
 */
package com.valvirex.android.business.po;

import com.valvirex.shared.DeviceType;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Provision data entity.
 */
public class Provision {
    /**
     * 用户名
     */
    private String uri;
    /**
     * 昵称显示名
     */
    private String displayName;
    /**
     * 安全令牌
     */
    private String securityKey;

    /**
     * Exposed through getSoftwareVersion and setSoftwareVersion rather than accessors named after
     * the field; null until set.
     */
    private String swVersion;

    /**
     * Defaults to an empty string, not null, so callers read "" until a server is set.
     */
    private String stunServer = "";

    /**
     * iceRto, iceRc and iceRm start at 500, 5 and 16; their setters accept any int without a range
     * check.
     */
    private int iceRto = 500;

    private int iceRc = 5;

    private int iceRm = 16;

    /**
     * Kept as a String, unlike the boolean enableIce and enableDba, and null until set.
     */
    private String enableFaceDetect;

    /**
     * Starts at 512; setCallRate does not compare it with the DBA bounds below.
     */
    private int callRate = 512;

    /**
     * Worked values: 500*1024 = 512000 and 10*1024*1000 = 10240000. Both products are computed in
     * int and fit before widening to long, and no method of this class reads them.
     */
    public final static long MIN_KEY_DBA_UP_AND_DOWN = 500*1024;
    public final static long MAX_KEY_DBA_UP_AND_DOWN = 10*1024*1000;

    /**
     * Free-form string; setCallMode stores any value, including null.
     */
    private String callMode = "AUDIO_VIDEO";
    /**
     * 上传相关
     */
    private int maxFrameRateTx = 15;

    private int maxFrameRateRx = 15;

    /**
     * Resolutions are strings joined by an underscore, such as "320_180" here and "640_360" for
     * receive.
     */
    private String maxResolutionTx = "320_180";
    /**
     * 下载相关
     */
    private String maxResolutionRx = "640_360";

    /**
     * Off by default, while enableDba below starts on.
     */
    private boolean enableIce;

    private boolean enableDba = true;

    /**
     * The four H.265 frame-rate and resolution fields are Strings defaulting to "", unlike the int
     * frame rates above.
     */
    private String maxFrameRateRx265 = "";

    private String maxFrameRateTx265 = "";

    private String maxResolutionRx265 = "";

    private String maxResolutionTx265 = "";

    /**
     * Each instance gets its own mutable list. getEncoderGroups265 returns that same list, so a
     * caller's edits change this object.
     */
    private ArrayList<String> encoderGroups265 = new ArrayList<>(Arrays.asList("640_360", "320_180"));


    public boolean isEnableIce() {
        return enableIce;
    }

    public void setEnableIce(boolean enableIce) {
        this.enableIce = enableIce;
    }

    public boolean isEnableDba() {
        return enableDba;
    }

    public void setEnableDba(boolean enableDba) {
        this.enableDba = enableDba;
    }




    /**
     * Until set, the device type is SOFT and the device id is 0.
     */
    private DeviceType deviceType = DeviceType.SOFT;

    private long deviceId = 0;


    private String location = "";


    /**
     * Returns maxResolutionTx, the same value as getMaxResolutionTx.
     */
    public String getMaxResolution(){
        return maxResolutionTx;
    }

    public String getMaxResolutionRx() {
        return maxResolutionRx;
    }

    public void setMaxResolutionRx(String maxResolutionRx) {
        this.maxResolutionRx = maxResolutionRx;
    }

    /**
     * 是否启用opus编码，默认为true
     */
    private boolean enableOpus = true;
    /**
     * 是否需要参会者列表
     */
    private boolean uiNeedRoster = true;
    /**
     * 本端支持的编码分辨率
     */
    private ArrayList<String> encoderGroups = new ArrayList<>(Arrays.asList("640_360", "320_180"));
    /**
     * Cvtx帧率
     */
    private float maxFrameRateCVTx = 15;
    /**
     * Cvtx上行分辨率，getMaxResolutionCVTx()
     */
    private String maxResolutionCVTx = "1280_720";


    private ArrayList<String> encoderGroupsCVTx = new ArrayList<>(Arrays.asList("1280_720"));

    /**
     * Holds a string that defaults to "{}" and is stored as given by setRemoteSDKConfig.
     */
    private String RemoteSDKConfig = "{}";
    /**
     * 代理的地址
     */
    private String SocksProxyIp;

    /**
     * 代理的地址端口
     */
    private String SocksProxyPort;
    /**
     * 授权代理的name
     */
    private String SocksProxyUserName;
    /**
     * 授权代理的password
     */
    private String SocksProxyPassword;

    /**
     * Null until setMatrixApplicationServer is called.
     */
    private String matrixApplicationServer;

    public String getSoftwareVersion() {
        return swVersion;
    }

    public String getUri() {
        return uri;
    }

    public void setUri(String uri) {
        this.uri = uri;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public void setSoftwareVersion(String swVersion) {
        this.swVersion = swVersion;
    }

    public String getStunServer() {
        return stunServer;
    }

    public void setStunServer(String stunServer) {
        this.stunServer = stunServer;
    }

    public int getIceRto() {
        return iceRto;
    }

    public void setIceRto(int iceRto) {
        this.iceRto = iceRto;
    }

    public int getIceRc() {
        return iceRc;
    }

    public void setIceRc(int iceRc) {
        this.iceRc = iceRc;
    }

    public int getIceRm() {
        return iceRm;
    }

    public void setIceRm(int iceRm) {
        this.iceRm = iceRm;
    }

    public int getCallRate() {
        return callRate;
    }

    public void setCallRate(int callRate) {
        this.callRate = callRate;
    }

    public String getCallMode() {
        return callMode;
    }

    public void setCallMode(String callMode) {
        this.callMode = callMode;
    }

    public int getMaxFrameRateTx() {
        return maxFrameRateTx;
    }

    public void setMaxFrameRateTx(int maxFrameRateTx) {
        this.maxFrameRateTx = maxFrameRateTx;
    }

    public int getMaxFrameRateRx() {
        return maxFrameRateRx;
    }

    public void setMaxFrameRateRx(int maxFrameRateRx) {
        this.maxFrameRateRx = maxFrameRateRx;
    }

    public String getMaxResolutionTx() {
        return maxResolutionTx;
    }

    public void setMaxResolutionTx(String maxResolutionTx) {
        this.maxResolutionTx = maxResolutionTx;
    }

    public DeviceType getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(DeviceType deviceType) {
        this.deviceType = deviceType;
    }

    public long getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(long deviceId) {
        this.deviceId = deviceId;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public boolean isEnableOpus() {
        return enableOpus;
    }

    public void setEnableOpus(boolean enableOpus) {
        this.enableOpus = enableOpus;
    }

    /**
     * Matches case-insensitively: "TRUE" sets true and "False" sets false. Null or any other text,
     * such as "yes", leaves the current value unchanged.
     */
    public void setEnableOpus(String enableOpus) {
        if (enableOpus != null) {
            if (enableOpus.equalsIgnoreCase("true")) {
                this.enableOpus = true;
            } else if (enableOpus.equalsIgnoreCase("false")) {
                this.enableOpus = false;
            }
        }
    }

    /**
     * Returns the internal list itself, not a copy.
     */
    public ArrayList<String> getEncoderGroups() {
        return encoderGroups;
    }

    /**
     * Stores the given reference as is, so a null list is kept and later edits by the caller show
     * through.
     */
    public void setEncoderGroups(ArrayList<String> encoderGroups) {
        this.encoderGroups = encoderGroups;
    }

    public String getRemoteSDKConfig() {
        return RemoteSDKConfig;
    }

    public void setRemoteSDKConfig(String remoteSDKConfig) {
        RemoteSDKConfig = remoteSDKConfig;
    }

    public String getSocksProxyIp() {
        return SocksProxyIp;
    }

    public void setSocksProxyIp(String socksProxyIp) {
        SocksProxyIp = socksProxyIp;
    }

    public String getSocksProxyPort() {
        return SocksProxyPort;
    }

    public void setSocksProxyPort(String socksProxyPort) {
        SocksProxyPort = socksProxyPort;
    }

    public String getSocksProxyUserName() {
        return SocksProxyUserName;
    }

    public void setSocksProxyUserName(String socksProxyUserName) {
        SocksProxyUserName = socksProxyUserName;
    }

    public String getSocksProxyPassword() {
        return SocksProxyPassword;
    }

    public void setSocksProxyPassword(String socksProxyPassword) {
        SocksProxyPassword = socksProxyPassword;
    }


    /**
     * Float, unlike the int maxFrameRateTx and maxFrameRateRx.
     */
    public float getMaxFrameRateCVTx() {
        return maxFrameRateCVTx;
    }

    public void setMaxFrameRateCVTx(float maxFrameRateCVTx) {
        this.maxFrameRateCVTx = maxFrameRateCVTx;
    }

    public String getMaxResolutionCVTx() {
        return maxResolutionCVTx;
    }

    public void setMaxResolutionCVTx(String maxResolutionCVTx) {
        this.maxResolutionCVTx = maxResolutionCVTx;
    }

    public ArrayList<String> getEncoderGroupsCVTx() {
        return encoderGroupsCVTx;
    }

    public void setEncoderGroupsCVTx(ArrayList<String> encoderGroupsCVTx) {
        this.encoderGroupsCVTx = encoderGroupsCVTx;
    }

    public String getMatrixApplicationServer() {
        return matrixApplicationServer;
    }

    public void setMatrixApplicationServer(String matrixApplicationServer) {
        this.matrixApplicationServer = matrixApplicationServer;
    }

    public String getEnableFaceDetect() {
        return enableFaceDetect;
    }

    public void setEnableFaceDetect(String enableFaceDetect) {
        this.enableFaceDetect = enableFaceDetect;
    }

    public String getSecurityKey() {
        return securityKey;
    }

    public void setSecurityKey(String securityKey) {
        this.securityKey = securityKey;
    }

    public String getMaxFrameRateRx265() {
        return maxFrameRateRx265;
    }

    public void setMaxFrameRateRx265(String maxFrameRateRx265) {
        this.maxFrameRateRx265 = maxFrameRateRx265;
    }

    public String getMaxFrameRateTx265() {
        return maxFrameRateTx265;
    }

    public void setMaxFrameRateTx265(String maxFrameRateTx265) {
        this.maxFrameRateTx265 = maxFrameRateTx265;
    }

    public String getMaxResolutionRx265() {
        return maxResolutionRx265;
    }

    public void setMaxResolutionRx265(String maxResolutionRx265) {
        this.maxResolutionRx265 = maxResolutionRx265;
    }

    public String getMaxResolutionTx265() {
        return maxResolutionTx265;
    }

    public void setMaxResolutionTx265(String maxResolutionTx265) {
        this.maxResolutionTx265 = maxResolutionTx265;
    }

    public ArrayList<String> getEncoderGroups265() {
        return encoderGroups265;
    }

    public void setEncoderGroups265(ArrayList<String> encoderGroups265) {
        this.encoderGroups265 = encoderGroups265;
    }

    /**
     * Kept as a String and null until set.
     */
    private String toggleCustomLayout;


    public String getToggleCustomLayout() {
        return toggleCustomLayout;
    }

    public void setToggleCustomLayout(String toggleCustomLayout) {
        this.toggleCustomLayout = toggleCustomLayout;
    }
}
