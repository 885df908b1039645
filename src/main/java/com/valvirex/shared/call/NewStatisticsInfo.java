/*
 * Carries the monitoring statistics of a call in three maps: a people map and a content map, each
 * from a key to a list of entry maps, plus a flat networkInfo map. The public KEY_ constants and
 * RX_LOST give the key names as strings. The fields are final and set once by the constructor,
 * which stores the given map references without copying. writeToParcel and CREATOR move the object
 * as one Java-serialized value, so every stored map value must be serializable for parceling to
 * work.
 */
package com.valvirex.shared.call;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

/**
 * 呼叫的监控通道对象
 */
public class NewStatisticsInfo implements Parcelable,Serializable {

    public final static String KEY_FRAME_RATE = "frameRate";

    public final static String KEY_RESOLUTION = "resolution";

    public final static String KEY_ACT_BW = "actBw";

    public final static String KEY_RTT = "rtt";

    public final static String KEY_TX_LOST = "txLost";

    public final static String KEY_RX_JITTER = "rxJitter";

    public final static String KEY_TX_JITTER = "txJitter";

    public final static String KEY_CODEC_TYPE = "codecType";

    public final static String KEY_DIS_NAME = "disName";

    public final static String KEY_TX_DETECT_BW = "txDetectBw";

    public final static String KEY_RX_DETECT_BW = "rxDetectBw";

    public final static String KEY_AUDIO_TX_INFO = "audioTxInfo";

    public final static String KEY_AUDIO_RX_INFO = "audioRxInfo";

    public final static String KEY_VIDEO_TX_INFO = "videoTxInfo";

    public final static String KEY_VIDEO_RX_INFO = "videoRxInfo";

    public final static String RX_LOST = "rxLost";


    public final Map<String, List<Map<String,Object>>> people;

    public final Map<String, List<Map<String,Object>>> content;

    public final Map<String,Object> networkInfo;


    public NewStatisticsInfo(Map<String, List<Map<String,Object>>> people,Map<String, List<Map<String,Object>>> content,Map<String,Object> networkInfo) {
        this.people = people;
        this.content = content;
        this.networkInfo = networkInfo;
    }

    /**
     * Returns true as soon as one list in content is non-empty; a null content map, an empty map,
     * or a map whose lists are all empty gives false.
     */
    public boolean hasContent() {
        if (content != null) {
            for (String key : content.keySet()) {
                if (content.get(key).isEmpty()==false) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // No serialVersionUID is declared, so Java derives one from the class structure, and the
        // writing and reading sides need identical class definitions.
        dest.writeSerializable(this);
    }
    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<NewStatisticsInfo> CREATOR = new Creator<NewStatisticsInfo>() {
        @Override
        public NewStatisticsInfo createFromParcel(Parcel source) {
            return (NewStatisticsInfo) source.readSerializable();
        }

        @Override
        public NewStatisticsInfo[] newArray(int size) {
            return new NewStatisticsInfo[size];
        }
    };

}
