/*
 * Represents a remote endpoint as a value joined to a DeviceType in the form value@TYPE. The
 * constructors either split a full uri into its two parts or build the full uri from a value and a
 * type through generateUri, so at construction the three fields agree. The setters change only
 * uriValue or remoteType and leave uri unchanged. Static helpers parse raw strings without
 * creating an instance. Instances cross processes as Java-serialized objects inside a Parcel.
 */
package com.valvirex.shared.call;

import android.os.Parcel;
import android.os.Parcelable;

import com.valvirex.shared.DeviceType;

import java.io.Serializable;

/**
 * 对远端对象做封装，包含远端对象值和设备类型
 */
public final class RemoteUri implements Parcelable,Serializable {

    public static final String SEPARATOR = "@";
    private static final long serialVersionUID = -2299030547953697247L;

    /**远端对象*/
    private String uri;//完整的uri
    /**远端设备类型*/
    private DeviceType remoteType;
    /**远端对象值*/
    private String uriValue;

    public RemoteUri(String uri){
        // split uses "@" as a regex with no special meaning, so for example "1001@SOFT" gives
        // value "1001" and type SOFT. Input with no "@" makes uriSplits[1] throw, and
        // DeviceType.valueOf needs the exact enum name.
        String[] uriSplits = uri.split(SEPARATOR);
        this.uri = uri;
        this.uriValue = uriSplits[0];
        this.remoteType = DeviceType.valueOf(uriSplits[1]);
    }

    public RemoteUri(String uri, DeviceType remoteType){
        this.uriValue = uri;
        this.remoteType = remoteType;
        // Builds the full form, for example value "1001" with type SOFT gives "1001@SOFT" when the
        // type's toString is its name.
        this.uri = generateUri(uri, remoteType);
    }

    public RemoteUri(String uri,int remoteType){
        this.uriValue = uri;
        // Resolves the int code through DeviceType.valueOf(int) first, so the full uri is built
        // from the resolved type.
        this.remoteType = DeviceType.valueOf(remoteType);
        this.uri = generateUri(uri, this.remoteType);
    }

    public static String getUriValue(String uri){
        try {
            // Returns the text before the first "@", or the whole string if there is none; a null
            // uri throws inside the try and the method returns null.
            return uri.split(SEPARATOR)[0];
        } catch (Exception e) {
            return null;
        }
    }

    public static String generateUri(String uri, DeviceType remoteType) {
        // Nothing is caught here, so a null uri or type throws.
        return uri.concat(SEPARATOR).concat(remoteType.toString());
    }

    public static DeviceType getRemoteTypeByUri(String uri){
        try{
            String[] uriSplits = uri.split(SEPARATOR);
            DeviceType[] types = DeviceType.values();
            for (int i = 0; i < types.length; i++) {
                // Unlike the single-argument constructor, the match ignores case, so "1001@soft"
                // also resolves to SOFT.
                if (uriSplits[1].equalsIgnoreCase(types[i].name())) {
                    return types[i];
                }
            }
        }catch(Exception e){
            // Catches a missing type segment or a null uri and logs it, then falls through to the
            // default.
            e.printStackTrace();
        }
        // SOFT is the fallback for an unknown name, a missing "@" or any error, so isSoft("1001")
        // returns true.
        return DeviceType.SOFT;
    }

    /**判断远端是否是SOFT类型*/
    public static boolean isSoft(String uri){
        return getRemoteTypeByUri(uri)==DeviceType.SOFT;
    }

    public DeviceType getRemoteType() {
        return remoteType;
    }

    /**
     * Does not rebuild uri, so after this call getUri can disagree with the parts, and equals will
     * then compare the stale uri.
     */
    public void setRemoteType(DeviceType remoteType) {
        this.remoteType = remoteType;
    }

    public String getUriValue() {
        return uriValue;
    }

    public void setUriValue(String uriValue) {
        this.uriValue = uriValue;
    }

    public String getUri() {
        return uri;
    }

    @Override
    public String toString() {
        return "RemoteUri [uri=" + uri + ", remoteType=" + remoteType + ", uriValue=" + uriValue + "]";
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        RemoteUri other = (RemoteUri) obj;
        // equals compares type, full uri and value, with case-sensitive string checks, and
        // hashCode mixes the same three fields.
        if (remoteType != other.remoteType)
            return false;
        if (uri == null) {
            if (other.uri != null)
                return false;
        } else if (!uri.equals(other.uri))
            return false;
        return uriValue == null ? other.uriValue == null : uriValue.equals(other.uriValue);
    }

    @Override
    public int hashCode() {
        int result = 1;
        result = 31 * result + (remoteType == null ? 0 : remoteType.hashCode());
        result = 31 * result + (uri == null ? 0 : uri.hashCode());
        result = 31 * result + (uriValue == null ? 0 : uriValue.hashCode());
        return result;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeSerializable(this);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<RemoteUri> CREATOR = new Creator<RemoteUri>() {
        @Override
        public RemoteUri createFromParcel(Parcel source) {
            return (RemoteUri) source.readSerializable();
        }

        @Override
        public RemoteUri[] newArray(int size) {
            return new RemoteUri[size];
        }
    };
}
