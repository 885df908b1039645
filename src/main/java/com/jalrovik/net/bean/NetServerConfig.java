/*
 * Holds a flat set of server addresses, page URLs and other settings as strings, plus one
 * NetTestServerBean and a list of NetSitePath entries. They are reached through plain getters and
 * setters that neither check values nor supply defaults. Every field starts as null and keeps
 * exactly what a setter stores, empty strings included. When parceled, the whole object is written
 * and read through Java serialization rather than field by field. Its parcel form is therefore its
 * serialized form, and every object it reaches must be serializable.
 */
package com.jalrovik.net.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.List;

/**
 * No field named serialVersionUID is declared, so Java derives the stream version from the class's
 * structure. Adding, removing, renaming or retyping any field, including newFetaure or
 * meetingControlMemebersUrl, means bytes written by a build with the old field set fail to
 * deserialize in the new one.
 */
public class NetServerConfig implements Parcelable, Serializable {

    /**
     * PC 端内嵌网页的相关接口
     */
    private String pcCalendarUrl;
    private String pcContactUrl;
    private String pcHostMeetingUrl;
    private String pcJoinMeetingUrl;
    private String pcScheduledMeetingUrl;
    private String pcMeetingDetailUrl;
    private String pcEditLiveUrl;
    private String pcEditScheduledMeetingUrl;
    private String pcInviteMeetingUrl;
    private String pcclientLiveEntryUrl;

    /**
     * These strings are returned exactly as stored: nothing joins paths, trims or checks the
     * format. A reader of conferenceControlUrl, for example, gets the exact text a setter gave, or
     * null.
     */
    private String conferenceControlUrl;
    private String appInviteMeetingUrl;
    /**
     * A single String rather than a list; splitting it into separate numbers, if needed, is left
     * to whoever reads it.
     */
    private String pstnOutNumbers;
    private String sharingServerUrl;
    private String logServer;

    private String faq;
    private String serviceNumber;
    private String featurenemo;
    private String hardwareLiveUrl;
    private String newFetaure;
    private String yellowPageUrl;
    private String liveEntryUrl;
    private String opennemos;
    private String clientDownloadUrl;
    private String matrixApplicationServer;
    private String serviceLine;
    private String nemoManualUrl;

    private String liveVideoUrl;
    private String shortConnectUrl;
    private String liveWebServer;
    private String appDownload;
    private String nemoConfigPageUrl;
    private String nemoConfigHelpPageUrl;
    private String nemoNumberHelpUrl;
    private String officialSite;

    private String nemoPublicnemo;
    private String nemoPstnChargeUrl;
    private String liveCustomerService;

    /**
     * albumServerPrefix and albumServerClearPrefix are separate fields with no link in this class,
     * so setting one never updates the other.
     */
    private String albumServerPrefix;
    private String appShareCenterUrl;
    private String meetingControl;
    private String ipeiban;
    private String contentSourceServer;
    private String stunserver;
    private String semanticServer;
    private String shareCenterUrl;
    private String aiUpload;
    private String accessServer;
    private String albumServerClearPrefix;
    private String meetingControlMemebersUrl;
    private String webServerUrl;
    private String cloudMeetingRoom;
    private String privacyPolicyUrl;

    private String commandClientPrefix;
    private String deviceSettingsWebViewPrefix;
    /**
     * Serialized together with this object, so NetTestServerBean and everything it references must
     * implement Serializable. A non-null value that does not makes writeToParcel fail, while null
     * is written as null without touching that class.
     */
    private NetTestServerBean netTestServer;
    private String customerServiceNemo;
    private String tos;
    /**
     * Serialization records the list's concrete class and each element, so the list stored here
     * must be a serializable implementation such as ArrayList. Each NetSitePath travels in its
     * Serializable form, and its own writeToParcel and Parcel constructor are not used on this
     * path.
     */
    private List<NetSitePath> sitePath;
    private String bbs;
    private String imageUpload;

    /**
     * The four vod fields are independent strings: vodBrokerHost is not derived from vodBroker,
     * and nothing here keeps the two consistent when one changes.
     */
    private String vodUpload;
    private String vodPub;
    private String vodBroker;
    private String vodBrokerHost;

    /**
     * Being static, it is neither part of the serialized state nor the version id that Java
     * serialization looks for.
     */
    public static final long STATIC_ID = 1L;

    /**
     * Like every accessor in this class, reads the field directly with no conversion or fallback,
     * so a value never set reads as null.
     */
    public String getLiveEntryUrl() {
        return liveEntryUrl;
    }

    /**
     * Like every setter here, assigns without checks, so passing null or an empty string simply
     * replaces the previous value. Nothing is notified of the change, and no method is
     * synchronized, so sharing one instance across threads needs outside locking.
     */
    public void setLiveEntryUrl(String liveEntryUrl) {
        this.liveEntryUrl = liveEntryUrl;
    }

    public String getServiceNumber() {
        return serviceNumber;
    }

    public void setServiceNumber(String serviceNumber) {
        this.serviceNumber = serviceNumber;
    }

    public String getLiveWebServer() {
        return liveWebServer;
    }

    public void setLiveWebServer(String liveWebServer) {
        this.liveWebServer = liveWebServer;
    }

    public String getVodBrokerHost() {
        return vodBrokerHost;
    }

    public void setVodBrokerHost(String vodBrokerHost) {
        this.vodBrokerHost = vodBrokerHost;
    }

    public String getOpennemos() {
        return opennemos;
    }

    public void setOpennemos(String opennemos) {
        this.opennemos = opennemos;
    }

    /**
     * Returns the shared object, not a copy, so changes made through it show up in this config and
     * in the next parcel write.
     */
    public NetTestServerBean getNetTestServer() {
        return netTestServer;
    }

    public void setNetTestServer(NetTestServerBean netTestServer) {
        this.netTestServer = netTestServer;
    }

    public String getNemoNumberHelpUrl() {
        return nemoNumberHelpUrl;
    }

    public void setNemoNumberHelpUrl(String nemoNumberHelpUrl) {
        this.nemoNumberHelpUrl = nemoNumberHelpUrl;
    }

    public String getShortConnectUrl() {
        return shortConnectUrl;
    }

    public void setShortConnectUrl(String shortConnectUrl) {
        this.shortConnectUrl = shortConnectUrl;
    }

    public String getPcclientLiveEntryUrl() {
        return pcclientLiveEntryUrl;
    }

    public void setPcclientLiveEntryUrl(String pcclientLiveEntryUrl) {
        this.pcclientLiveEntryUrl = pcclientLiveEntryUrl;
    }

    public String getLiveCustomerService() {
        return liveCustomerService;
    }

    public void setLiveCustomerService(String liveCustomerService) {
        this.liveCustomerService = liveCustomerService;
    }

    public String getMeetingControlMemebersUrl() {
        return meetingControlMemebersUrl;
    }

    public void setMeetingControlMemebersUrl(String meetingControlMemebersUrl) {
        this.meetingControlMemebersUrl = meetingControlMemebersUrl;
    }

    public String getNemoManualUrl() {
        return nemoManualUrl;
    }

    public void setNemoManualUrl(String nemoManualUrl) {
        this.nemoManualUrl = nemoManualUrl;
    }

    public String getVodPub() {
        return vodPub;
    }

    public void setVodPub(String vodPub) {
        this.vodPub = vodPub;
    }

    public String getLiveVideoUrl() {
        return liveVideoUrl;
    }

    public void setLiveVideoUrl(String liveVideoUrl) {
        this.liveVideoUrl = liveVideoUrl;
    }

    public String getFaq() {
        return faq;
    }

    public void setFaq(String faq) {
        this.faq = faq;
    }

    public String getFeaturenemo() {
        return featurenemo;
    }

    public void setFeaturenemo(String featurenemo) {
        this.featurenemo = featurenemo;
    }

    public String getWebServerUrl() {
        return webServerUrl;
    }

    public void setWebServerUrl(String webServerUrl) {
        this.webServerUrl = webServerUrl;
    }

    public String getPstnOutNumbers() {
        return pstnOutNumbers;
    }

    public void setPstnOutNumbers(String pstnOutNumbers) {
        this.pstnOutNumbers = pstnOutNumbers;
    }

    public String getNewFetaure() {
        return newFetaure;
    }

    public void setNewFetaure(String newFetaure) {
        this.newFetaure = newFetaure;
    }

    public String getStunserver() {
        return stunserver;
    }

    public void setStunserver(String stunserver) {
        this.stunserver = stunserver;
    }

    public String getVodUpload() {
        return vodUpload;
    }

    public void setVodUpload(String vodUpload) {
        this.vodUpload = vodUpload;
    }

    public String getMatrixApplicationServer() {
        return matrixApplicationServer;
    }

    public void setMatrixApplicationServer(String matrixApplicationServer) {
        this.matrixApplicationServer = matrixApplicationServer;
    }

    public String getLogServer() {
        return logServer;
    }

    public void setLogServer(String logServer) {
        this.logServer = logServer;
    }

    public String getConferenceControlUrl() {
        return conferenceControlUrl;
    }

    public void setConferenceControlUrl(String conferenceControlUrl) {
        this.conferenceControlUrl = conferenceControlUrl;
    }

    public String getAppInviteMeetingUrl() {
        return appInviteMeetingUrl;
    }

    public void setAppInviteMeetingUrl(String appInviteMeetingUrl) {
        this.appInviteMeetingUrl = appInviteMeetingUrl;
    }

    public String getPcEditLiveUrl() {
        return pcEditLiveUrl;
    }

    public void setPcEditLiveUrl(String pcEditLiveUrl) {
        this.pcEditLiveUrl = pcEditLiveUrl;
    }

    public String getPcMeetingDetailUrl() {
        return pcMeetingDetailUrl;
    }

    public void setPcMeetingDetailUrl(String pcMeetingDetailUrl) {
        this.pcMeetingDetailUrl = pcMeetingDetailUrl;
    }

    public String getAlbumServerPrefix() {
        return albumServerPrefix;
    }

    public void setAlbumServerPrefix(String albumServerPrefix) {
        this.albumServerPrefix = albumServerPrefix;
    }

    public String getVodBroker() {
        return vodBroker;
    }

    public void setVodBroker(String vodBroker) {
        this.vodBroker = vodBroker;
    }

    public String getPcJoinMeetingUrl() {
        return pcJoinMeetingUrl;
    }

    public void setPcJoinMeetingUrl(String pcJoinMeetingUrl) {
        this.pcJoinMeetingUrl = pcJoinMeetingUrl;
    }

    public String getPcHostMeetingUrl() {
        return pcHostMeetingUrl;
    }

    public void setPcHostMeetingUrl(String pcHostMeetingUrl) {
        this.pcHostMeetingUrl = pcHostMeetingUrl;
    }

    public String getServiceLine() {
        return serviceLine;
    }

    public void setServiceLine(String serviceLine) {
        this.serviceLine = serviceLine;
    }

    public String getClientDownloadUrl() {
        return clientDownloadUrl;
    }

    public void setClientDownloadUrl(String clientDownloadUrl) {
        this.clientDownloadUrl = clientDownloadUrl;
    }

    public String getContentSourceServer() {
        return contentSourceServer;
    }

    public void setContentSourceServer(String contentSourceServer) {
        this.contentSourceServer = contentSourceServer;
    }

    public String getMeetingControl() {
        return meetingControl;
    }

    public void setMeetingControl(String meetingControl) {
        this.meetingControl = meetingControl;
    }

    public String getHardwareLiveUrl() {
        return hardwareLiveUrl;
    }

    public void setHardwareLiveUrl(String hardwareLiveUrl) {
        this.hardwareLiveUrl = hardwareLiveUrl;
    }

    public String getOfficialSite() {
        return officialSite;
    }

    public void setOfficialSite(String officialSite) {
        this.officialSite = officialSite;
    }

    public String getNemoConfigPageUrl() {
        return nemoConfigPageUrl;
    }

    public void setNemoConfigPageUrl(String nemoConfigPageUrl) {
        this.nemoConfigPageUrl = nemoConfigPageUrl;
    }

    public String getSemanticServer() {
        return semanticServer;
    }

    public void setSemanticServer(String semanticServer) {
        this.semanticServer = semanticServer;
    }

    public String getPcContactUrl() {
        return pcContactUrl;
    }

    public void setPcContactUrl(String pcContactUrl) {
        this.pcContactUrl = pcContactUrl;
    }

    public String getNemoConfigHelpPageUrl() {
        return nemoConfigHelpPageUrl;
    }

    public void setNemoConfigHelpPageUrl(String nemoConfigHelpPageUrl) {
        this.nemoConfigHelpPageUrl = nemoConfigHelpPageUrl;
    }

    public String getPcCalendarUrl() {
        return pcCalendarUrl;
    }

    public void setPcCalendarUrl(String pcCalendarUrl) {
        this.pcCalendarUrl = pcCalendarUrl;
    }

    public String getNemoPublicnemo() {
        return nemoPublicnemo;
    }

    public void setNemoPublicnemo(String nemoPublicnemo) {
        this.nemoPublicnemo = nemoPublicnemo;
    }

    public String getNemoPstnChargeUrl() {
        return nemoPstnChargeUrl;
    }

    public void setNemoPstnChargeUrl(String nemoPstnChargeUrl) {
        this.nemoPstnChargeUrl = nemoPstnChargeUrl;
    }

    public String getSharingServerUrl() {
        return sharingServerUrl;
    }

    public void setSharingServerUrl(String sharingServerUrl) {
        this.sharingServerUrl = sharingServerUrl;
    }

    public String getTos() {
        return tos;
    }

    public void setTos(String tos) {
        this.tos = tos;
    }

    public String getShareCenterUrl() {
        return shareCenterUrl;
    }

    public void setShareCenterUrl(String shareCenterUrl) {
        this.shareCenterUrl = shareCenterUrl;
    }

    public String getAiUpload() {
        return aiUpload;
    }

    public void setAiUpload(String aiUpload) {
        this.aiUpload = aiUpload;
    }

    public String getAccessServer() {
        return accessServer;
    }

    public void setAccessServer(String accessServer) {
        this.accessServer = accessServer;
    }

    public String getAlbumServerClearPrefix() {
        return albumServerClearPrefix;
    }

    public void setAlbumServerClearPrefix(String albumServerClearPrefix) {
        this.albumServerClearPrefix = albumServerClearPrefix;
    }

    public String getAppDownload() {
        return appDownload;
    }

    public void setAppDownload(String appDownload) {
        this.appDownload = appDownload;
    }

    public String getPcScheduledMeetingUrl() {
        return pcScheduledMeetingUrl;
    }

    public void setPcScheduledMeetingUrl(String pcScheduledMeetingUrl) {
        this.pcScheduledMeetingUrl = pcScheduledMeetingUrl;
    }

    public String getAppShareCenterUrl() {
        return appShareCenterUrl;
    }

    public void setAppShareCenterUrl(String appShareCenterUrl) {
        this.appShareCenterUrl = appShareCenterUrl;
    }

    public String getIpeiban() {
        return ipeiban;
    }

    public void setIpeiban(String ipeiban) {
        this.ipeiban = ipeiban;
    }

    public String getYellowPageUrl() {
        return yellowPageUrl;
    }

    public void setYellowPageUrl(String yellowPageUrl) {
        this.yellowPageUrl = yellowPageUrl;
    }

    public String getCloudMeetingRoom() {
        return cloudMeetingRoom;
    }

    public void setCloudMeetingRoom(String cloudMeetingRoom) {
        this.cloudMeetingRoom = cloudMeetingRoom;
    }

    public String getImageUpload() {
        return imageUpload;
    }

    public void setImageUpload(String imageUpload) {
        this.imageUpload = imageUpload;
    }

    public String getPrivacyPolicyUrl() {
        return privacyPolicyUrl;
    }

    public void setPrivacyPolicyUrl(String privacyPolicyUrl) {
        this.privacyPolicyUrl = privacyPolicyUrl;
    }

    public String getCommandClientPrefix() {
        return commandClientPrefix;
    }

    public void setCommandClientPrefix(String commandClientPrefix) {
        this.commandClientPrefix = commandClientPrefix;
    }

    public String getPcInviteMeetingUrl() {
        return pcInviteMeetingUrl;
    }

    public void setPcInviteMeetingUrl(String pcInviteMeetingUrl) {
        this.pcInviteMeetingUrl = pcInviteMeetingUrl;
    }

    public String getDeviceSettingsWebViewPrefix() {
        return deviceSettingsWebViewPrefix;
    }

    public void setDeviceSettingsWebViewPrefix(String deviceSettingsWebViewPrefix) {
        this.deviceSettingsWebViewPrefix = deviceSettingsWebViewPrefix;
    }

    public String getPcEditScheduledMeetingUrl() {
        return pcEditScheduledMeetingUrl;
    }

    public void setPcEditScheduledMeetingUrl(String pcEditScheduledMeetingUrl) {
        this.pcEditScheduledMeetingUrl = pcEditScheduledMeetingUrl;
    }

    public String getCustomerServiceNemo() {
        return customerServiceNemo;
    }

    public void setCustomerServiceNemo(String customerServiceNemo) {
        this.customerServiceNemo = customerServiceNemo;
    }

    /**
     * Hands out the stored list itself, so adding or removing entries through it changes this
     * config directly; a list never set is returned as null.
     */
    public List<NetSitePath> getSitePath() {
        return sitePath;
    }

    /**
     * Keeps the caller's list without copying, so later changes the caller makes to that list are
     * seen here too.
     */
    public void setSitePath(List<NetSitePath> sitePath) {
        this.sitePath = sitePath;
    }

    public String getBbs() {
        return bbs;
    }

    public void setBbs(String bbs) {
        this.bbs = bbs;
    }

    /**
     * Android finds this field by the name CREATOR when unparceling, so it must stay public,
     * static and named exactly this.
     */
    public static final Creator<NetServerConfig> CREATOR = new Creator<NetServerConfig>() {
        @Override
        public NetServerConfig createFromParcel(Parcel source) {
            // Deserializes the block written by writeToParcel and casts it. The result is a new
            // instance whose list, NetSitePath entries and NetTestServerBean are fresh copies: a
            // sitePath of two entries comes back as a new list of two new NetSitePath objects with
            // equal field values. Editing them leaves the sender's object unchanged. If the
            // current parcel position does not hold a serialized NetServerConfig, the read or the
            // cast throws.
            return (NetServerConfig) source.readSerializable();
        }

        @Override
        public NetServerConfig[] newArray(int size) {
            // Only allocates the array; every slot starts as null until the caller fills it.
            return new NetServerConfig[size];
        }
    };

    @Override
    public int describeContents() {
        // Zero because the serialized state carries no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes the whole object graph as one Java-serialized block and ignores flags, so
        // PARCELABLE_WRITE_RETURN_VALUE changes nothing. createFromParcel must read it back with
        // readSerializable at the same parcel position, and any unserializable object reachable
        // from here makes the write fail.
        dest.writeSerializable(this);
    }

}
