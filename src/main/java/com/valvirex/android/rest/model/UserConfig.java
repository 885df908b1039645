/*
 * Holds per-user settings: some are stored as a single ORMLite row, the rest are kept only in
 * memory, and the whole object moves between Android components by Java serialization. Only id,
 * storageInMinutes, watermarkClearable, vodDownloadable, embedAEC and audioSource carry
 * @DatabaseField. Every other field is lost when the object is saved and reloaded, but all fields
 * survive parceling. getAudioConfig gathers the six audio string fields into one map.
 */
package com.valvirex.android.rest.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.HashMap;
import java.util.Map;

@DatabaseTable
public class UserConfig implements Parcelable, Resource {
    /**
     * Fixes the serialized form that writeToParcel writes and CREATOR reads back; if the field
     * layout changes without a matching value here, readSerializable can fail on parcels written
     * with a different layout.
     */
    private static final long serialVersionUID = 385846773760613157L;
	public static final long STATIC_ID = 1L;
    @DatabaseField(id = true)
    private long id;
    
    @DatabaseField
    private long storageInMinutes;
    
    @DatabaseField
    private boolean watermarkClearable;
    
    @DatabaseField
    private boolean vodDownloadable;
    
    private String flowControl;
    
    private String enableFaceDetect;
    private String enableSetFaceInfo;

    /**
     * Starts as "" rather than null, so getAudioConfig yields an empty string for this key until a
     * value is set; the other audio fields with an initializer behave the same way.
     */
    @DatabaseField
    private String embedAEC = "";
    
    @DatabaseField
    private String audioSource = "";
    
    private String enableOpus;
    
    private String streamType = "";
    
    private String captureSampleRate = "";
    
    private String renderSampleRate = "";
    
    private String outDRCGain = "";

    private String mediaConfig;
    
    private String RemoteSDKConfig;

    public String getEnableFaceDetect() {
        return enableFaceDetect;
    }

    public void setEnableFaceDetect(String enableFaceDetect) {
        this.enableFaceDetect = enableFaceDetect;
    }

    @Override
    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getStorageInMinutes() {
        return storageInMinutes;
    }

    public void setStorageInMinutes(long storageInMinutes) {
        this.storageInMinutes = storageInMinutes;
    }

    public boolean isWatermarkClearable() {
        return watermarkClearable;
    }

    public void setWatermarkClearable(boolean watermarkClearable) {
        this.watermarkClearable = watermarkClearable;
    }

    public boolean isVodDownloadable() {
        return vodDownloadable;
    }

    public void setVodDownloadable(boolean vodDownloadable) {
        this.vodDownloadable = vodDownloadable;
    }

    public String getFlowControl() {
        return flowControl;
    }

    public void setFlowControl(String flowControl) {
        this.flowControl = flowControl;
    }

    public String getEmbedAEC() {
        return embedAEC;
    }

    public void setEmbedAEC(String embedAEC) {
        this.embedAEC = embedAEC;
    }

    public String getAudioSource() {
        return audioSource;
    }

    public void setAudioSource(String audioSource) {
        this.audioSource = audioSource;
    }

    public String getEnableOpus() {
        return enableOpus;
    }

    public void setEnableOpus(String enableOpus) {
        this.enableOpus = enableOpus;
    }

    public String getStreamType() {
        return streamType;
    }

    public void setStreamType(String streamType) {
        this.streamType = streamType;
    }

    public String getCaptureSampleRate() {
        return captureSampleRate;
    }

    public void setCaptureSampleRate(String captureSampleRate) {
        this.captureSampleRate = captureSampleRate;
    }

    public String getRenderSampleRate() {
        return renderSampleRate;
    }

    public void setRenderSampleRate(String renderSampleRate) {
        this.renderSampleRate = renderSampleRate;
    }

    public String getOutDRCGain() {
        return outDRCGain;
    }

    public void setOutDRCGain(String outDRCGain) {
        this.outDRCGain = outDRCGain;
    }

    public String getMediaConfig() {
        return mediaConfig;
    }

    public void setMediaConfig(String mediaConfig) {
        this.mediaConfig = mediaConfig;
    }

    public String getRemoteSDKConfig() {
        return RemoteSDKConfig;
    }

    public void setRemoteSDKConfig(String remoteSDKConfig) {
        RemoteSDKConfig = remoteSDKConfig;
    }

    /**
     * Builds a new map on every call with six fixed keys, each named after its field and read
     * through the getters. A value set to null through a setter appears as a null entry, which
     * HashMap accepts. Changing the returned map does not change this object.
     */
    public Map<String,String> getAudioConfig() {
        Map<String,String> map = new HashMap<String,String>(10);
        map.put("embedAEC",getEmbedAEC());
        map.put("audioSource",getAudioSource());
        map.put("streamType",getStreamType());
        map.put("captureSampleRate",getCaptureSampleRate());
        map.put("renderSampleRate",getRenderSampleRate());
        map.put("outDRCGain",getOutDRCGain());
        return map;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel arg0, int flags) {
        // Writes the whole object, columns and in-memory fields alike, as one serialized value;
        // this compiles only because UserConfig is Serializable through Resource, and flags is not
        // used.
        arg0.writeSerializable(this);
    }

    public static final Parcelable.Creator<UserConfig> CREATOR = new Parcelable.Creator<UserConfig>() {
        public UserConfig createFromParcel(Parcel in) {
            // Reverses writeToParcel by reading the serialized object and casting it. It must stay
            // paired with writeSerializable, since the parcel holds no field-by-field layout.
            return (UserConfig) in.readSerializable();
        }

        public UserConfig[] newArray(int size) {
            return new UserConfig[size];
        }
    };

}
