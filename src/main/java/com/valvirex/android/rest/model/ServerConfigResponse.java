/*
 * Holds the server configuration as one object that Gson can fill from JSON, ORMLite can store as
 * a table row, and Android can pass between components as a Parcelable. Nearly every member is a
 * String field with a plain getter and setter. Fields marked @DatabaseField become columns, and id
 * is the primary key. Parceling goes through Java serialization: writeToParcel writes the whole
 * object with writeSerializable, and CREATOR reads it back and casts it, so every non-static field
 * travels with it. toString prints the fields for logging.
 */
package com.valvirex.android.rest.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.valvirex.android.model.ConnectTest;
import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.ArrayList;

@DatabaseTable
public class ServerConfigResponse implements Parcelable, Serializable {

    /**
     * A fixed id value offered to callers. Nothing in this class assigns it, so id stays 0 until
     * setId runs.
     */
    public static final long STATIC_ID = 1;

    /**
     * Fixes the stream version for Java serialization, which parceling also uses. Changing it
     * makes instances serialized earlier fail to read back with InvalidClassException.
     */
    private static final long serialVersionUID = 52550482602219544L;

    /**
     * The class has only the implicit no-arg constructor, so Gson runs this initializer. The value
     * therefore stays "" when the JSON lacks the key, though an explicit JSON null still
     * overwrites it.
     */
    @DatabaseField
    private String tos = "";

    /**
     * Primary key column (id = true): ORMLite looks rows up and updates them by this value. Gson
     * fills it only when the JSON has an "id" key; otherwise it stays 0.
     */
    @DatabaseField(id = true)
    private long id;

    @DatabaseField
    private String serviceLine;

    /**
     * Gson reads and writes this field under the JSON key "vodBroker", while ORMLite still names
     * the column after the field. The accessors are getVodBroker and setVodBroker.
     */
    @SerializedName("vodBroker")
    @DatabaseField
    private String vodBrokerHost;

    @DatabaseField
    private String vodPub;

    @DatabaseField
    private String vodUpload;

    @DatabaseField
    private String logServer;

    @DatabaseField
    private String appDownload;

    @DatabaseField
    private String officialSite;

    @DatabaseField
    private String bbs;

    @DatabaseField
    private String faq;

    @DatabaseField
    private String newFetaure;

    @DatabaseField
    private String shopping;

    @DatabaseField
    private String accessServer;

    @DatabaseField
    private String ipeiban;

    @DatabaseField
    private String opennemos;

    @DatabaseField
    private String imageUpload;

    @DatabaseField
    private String albumServerClearPrefix;

    @DatabaseField
    private String nemoConfigPageUrl;

    @DatabaseField
    private String nemoConfigHelpPageUrl;

    @DatabaseField
    private String featurenemo;

    @DatabaseField
    private String pstnOutNumbers;

    @DatabaseField
    private String liveCustomerService;

    private ArrayList<ConnectTest> connectionTest;

    /**
     * sharingServerUrl through meetingControlMemebersUrl, plus tos and matrixApplicationServer,
     * start as "". Every other String field starts as null, so readers must handle both.
     */
    @DatabaseField
    private String sharingServerUrl = "";

    @DatabaseField
    private String liveEntryUrl ="";
    @DatabaseField
    private String appInviteMeetingUrl = "";
    @DatabaseField
    private String appShareCenterUrl = "";
    @DatabaseField
    private String webServerUrl = "";

    @DatabaseField
    private String conferenceControlUrl = "";

    @DatabaseField
    private String meetingControlMemebersUrl = "";

    @DatabaseField
    private String stunserver;

    @DatabaseField
    private String cloudMeetingRoom;

    @DatabaseField
    private String nemoNumberHelpUrl;

    @DatabaseField
    private String privacyPolicyUrl;

    @DatabaseField
    private String matrixApplicationServer = "";

    /**
     * Reads and writes connectionTest even though the accessor names are spelled differently. The
     * list reference is returned and stored directly, so changes the caller makes to it show in
     * this object.
     */
    public ArrayList<ConnectTest> getConnetTest() {
        return connectionTest;
    }
    public void setConnetTest(ArrayList<ConnectTest> connectTests) {
        this.connectionTest = connectTests;
    }

    public void setAppShareCenterUrl(String appShareCenterUrl) {
        this.appShareCenterUrl = appShareCenterUrl;
    }

    public String getMatrixApplicationServer() {
        return matrixApplicationServer;
    }

    public void setMatrixApplicationServer(String matrixApplicationServer) {
        this.matrixApplicationServer = matrixApplicationServer;
    }

    public String getAppShareCenterUrl() {
        return appShareCenterUrl;
    }

    public String getOpennemos() {
        return opennemos;
    }

    public void setOpennemos(String opennemos) {
        this.opennemos = opennemos;
    }

    public String getStunserver() {
        return stunserver;
    }

    public void setStunserver(String stunserver) {
        this.stunserver = stunserver;
    }

    /**
     * @return the id
     */
    public long getId() {
        return this.id;
    }

    /**
     * @param id the id to set
     */
    public void setId(long id) {
        this.id = id;
    }

    /**
     * @return the serviceLine
     */
    public String getServiceLine() {
        return serviceLine;
    }

    /**
     * @param serviceLine the serviceLine to set
     */
    public void setServiceLine(String serviceLine) {
        this.serviceLine = serviceLine;
    }

    /**
     * @return the voBroker
     */
    public String getVodBroker() {
        return vodBrokerHost;
    }

    /**
     * @param voBroker the voBroker to set
     */
    public void setVodBroker(String voBroker) {
        this.vodBrokerHost = voBroker;
    }

    /**
     * @return the vodPub
     */
    public String getVodPub() {
        return vodPub;
    }

    /**
     * @param vodPub the vodPub to set
     */
    public void setVodPub(String vodPub) {
        this.vodPub = vodPub;
    }

    /**
     * @return the logServer
     */
    public String getLogServer() {
        return logServer;
    }

    /**
     * @param logServer the logServer to set
     */
    public void setLogServer(String logServer) {
        this.logServer = logServer;
    }

    /**
     * @return the appDownload
     */
    public String getAppDownload() {
        return appDownload;
    }

    /**
     * @param appDownload the appDownload to set
     */
    public void setAppDownload(String appDownload) {
        this.appDownload = appDownload;
    }

    /**
     * @return the officialSite
     */
    public String getOfficialSite() {
        return officialSite;
    }

    /**
     * @param officialSite the officialSite to set
     */
    public void setOfficialSite(String officialSite) {
        this.officialSite = officialSite;
    }

    /**
     * @return the bbs
     */
    public String getBbs() {
        return bbs;
    }

    /**
     * @param bbs the bbs to set
     */
    public void setBbs(String bbs) {
        this.bbs = bbs;
    }

    /**
     * @return the imageUpload
     */
    public String getImageUpload() {
        return imageUpload;
    }

    /**
     * @param imageUpload the imageUpload to set
     */
    public void setImageUpload(String imageUpload) {
        this.imageUpload = imageUpload;
    }

    /**
     * @return the shopping
     */
    public String getShopping() {
        return shopping;
    }

    /**
     * @param shopping the shopping to set
     */
    public void setShopping(String shopping) {
        this.shopping = shopping;
    }

    /**
     * @return the iPeiban
     */
    public String getIPeiban() {
        return ipeiban;
    }

    /**
     * @param peiban the peiban to set
     */
    public void setIPeiban(String peiban) {
        this.ipeiban = peiban;
    }

    /**
     * @return the accessServer
     */
    public String getAccessServer() {
        return accessServer;
    }

    /**
     * @param accessServer the accessServer to set
     */
    public void setAccessServer(String accessServer) {
        this.accessServer = accessServer;
    }

    /**
     * @return the vodUpload
     */
    public String getVodUpload() {
        return vodUpload;
    }

    /**
     * @param vodUpload the vodUpload to set
     */
    public void setVodUpload(String vodUpload) {
        this.vodUpload = vodUpload;
    }

    /**
     * @return the faq
     */
    public String getFaq() {
        return faq;
    }

    /**
     * @param faq the faq to set
     */
    public void setFaq(String faq) {
        this.faq = faq;
    }

    /**
     * @return the newFetaure
     */
    public String getNewFetaure() {
        return newFetaure;
    }

    /**
     * @param newFetaure the newFetaure to set
     */
    public void setNewFetaure(String newFetaure) {
        this.newFetaure = newFetaure;
    }

    public String getAlbumServerClearPrefix() {
        return albumServerClearPrefix;
    }

    public void setAlbumServerClearPrefix(String albumServerClearPrefix) {
        this.albumServerClearPrefix = albumServerClearPrefix;
    }

    public String getNemoConfigPageUrl() {
        return nemoConfigPageUrl;
    }

    public void setNemoConfigPageUrl(String nemoConfigPageUrl) {
        this.nemoConfigPageUrl = nemoConfigPageUrl;
    }

    public String getNemoConfigHelpPageUrl() {
        return nemoConfigHelpPageUrl;
    }

    public void setNemoConfigHelpPageUrl(String nemoConfigHelpPageUrl) {
        this.nemoConfigHelpPageUrl = nemoConfigHelpPageUrl;
    }

    public String getFeaturenemo() {
        return featurenemo;
    }

    public void setFeaturenemo(String featurenemo) {
        this.featurenemo = featurenemo;
    }

    public String getPstnOutNumbers() {
        return pstnOutNumbers;
    }

    public void setPstnOutNumbers(String pstnOutNumbers) {
        this.pstnOutNumbers = pstnOutNumbers;
    }

    public String getLiveCustomerService() {
        return liveCustomerService;
    }

    public void setLiveCustomerService(String liveCustomerService) {
        this.liveCustomerService = liveCustomerService;
    }

    public String getCloudMeetingRoom() {
        return cloudMeetingRoom;
    }

    public void setCloudMeetingRoom(String cloudMeetingRoom) {
        this.cloudMeetingRoom = cloudMeetingRoom;
    }

    public String getNemoNumberHelpUrl() {
        return nemoNumberHelpUrl;
    }

    public void setNemoNumberHelpUrl(String nemoNumberHelpUrl) {
        this.nemoNumberHelpUrl = nemoNumberHelpUrl;
    }

    public String getTos() {
        return tos;
    }

    public void setTos(String tos) {
        this.tos = tos;
    }

    public String getSharingServerUrl() {
        return sharingServerUrl;
    }

    public void setSharingServerUrl(String sharingServerUrl) {
        this.sharingServerUrl = sharingServerUrl;
    }

    public String getLiveEntryUrl() {
        return liveEntryUrl;
    }

    public void setLiveEntryUrl(String liveEntryUrl) {
        this.liveEntryUrl = liveEntryUrl;
    }

    public String getAppInviteMeetingUrl() {
        return appInviteMeetingUrl;
    }

    public void setAppInviteMeetingUrl(String appInviteMeetingUrl) {
        this.appInviteMeetingUrl = appInviteMeetingUrl;
    }

    public String getWebServerUrl() {
        return webServerUrl;
    }

    public void setWebServerUrl(String webServerUrl) {
        this.webServerUrl = webServerUrl;
    }

    public String getConferenceControlUrl() {
        return conferenceControlUrl;
    }

    public void setConferenceControlUrl(String conferenceControlUrl) {
        this.conferenceControlUrl = conferenceControlUrl;
    }

    public String getMeetingControlMemebersUrl() {
        return meetingControlMemebersUrl;
    }

    public void setMeetingControlMemebersUrl(String meetingControlMemebersUrl) {
        this.meetingControlMemebersUrl = meetingControlMemebersUrl;
    }

    public String getPrivacyPolicyUrl() {
        return privacyPolicyUrl;
    }

    public void setPrivacyPolicyUrl(String privacyPolicyUrl) {
        this.privacyPolicyUrl = privacyPolicyUrl;
    }

    /**
     * Rebuilds an instance by reading one serializable object and casting it, mirroring the single
     * write in writeToParcel. A parcel holding another type at that position fails with
     * ClassCastException.
     */
    @SuppressWarnings("unused")
    public static final Creator<ServerConfigResponse> CREATOR = new Creator<ServerConfigResponse>() {
        @Override
        public ServerConfigResponse createFromParcel(Parcel parcel) {
            return (ServerConfigResponse) parcel.readSerializable();
        }

        @Override
        public ServerConfigResponse[] newArray(int size) {
            // Only allocates the array; its slots stay null for the framework to fill.
            return new ServerConfigResponse[size];
        }
    };

    @Override
    public int describeContents() {
        // Returns 0, declaring no special contents such as file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // Writes the whole object graph in one Java serialization step instead of field by field.
        // Adding a field needs no parcel code, but the field's value must be serializable or
        // writing fails.
        parcel.writeSerializable(this);
    }

    @Override
    public String toString() {
        // Prints each field as name='value', with null shown as 'null'. matrixApplicationServer is
        // not part of the output, and connectionTest is printed through the list's own toString.
        return "ServerConfigResponse{" +
                "id=" + id +
                ", serviceLine='" + serviceLine + '\'' +
                ", vodBrokerHost='" + vodBrokerHost + '\'' +
                ", vodPub='" + vodPub + '\'' +
                ", vodUpload='" + vodUpload + '\'' +
                ", logServer='" + logServer + '\'' +
                ", appDownload='" + appDownload + '\'' +
                ", officialSite='" + officialSite + '\'' +
                ", bbs='" + bbs + '\'' +
                ", faq='" + faq + '\'' +
                ", newFetaure='" + newFetaure + '\'' +
                ", shopping='" + shopping + '\'' +
                ", accessServer='" + accessServer + '\'' +
                ", ipeiban='" + ipeiban + '\'' +
                ", opennemos='" + opennemos + '\'' +
                ", imageUpload='" + imageUpload + '\'' +
                ", albumServerClearPrefix='" + albumServerClearPrefix + '\'' +
                ", nemoConfigPageUrl='" + nemoConfigPageUrl + '\'' +
                ", nemoConfigHelpPageUrl='" + nemoConfigHelpPageUrl + '\'' +
                ", featurenemo='" + featurenemo + '\'' +
                ", pstnOutNumbers='" + pstnOutNumbers + '\'' +
                ", liveCustomerService='" + liveCustomerService + '\'' +
                ", stunserver='" + stunserver + '\'' +
                ", cloudMeetingRoom='" + cloudMeetingRoom + '\'' +
                ", nemoNumberHelpUrl='" + nemoNumberHelpUrl + '\'' +
                ", tos='" + tos + '\'' +
                ", sharingServerUrl='" + sharingServerUrl + '\'' +
                ", liveEntryUrl='" + liveEntryUrl + '\'' +
                ", appInviteMeetingUrl='" + appInviteMeetingUrl + '\'' +
                ", appShareCenterUrl='" + appShareCenterUrl + '\'' +
                ", webServerUrl='" + webServerUrl + '\'' +
                ", conferenceControlUrl='" + conferenceControlUrl + '\'' +
                ", meetingControlMemebersUrl='" + meetingControlMemebersUrl + '\'' +
                ", privacyPolicyUrl='" + privacyPolicyUrl + '\'' +
                ", connectionTest=" + connectionTest +
                '}';
    }
}
