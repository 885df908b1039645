/*
 * Unpacks call-control requests from the data Bundle of an Android Message and forwards them to
 * the inherited call SDK methods, through one eagerly created instance. answerCall reads six keyed
 * values and passes them to acceptCall in a fixed order; requestVideoStreams forwards the
 * parcelable list stored under one key.
 */
package vulture.module.call.sdk.extend;

import android.os.Message;

import com.valvirex.shared.call.CallMode;
import com.valvirex.shared.call.PeerType;

import vulture.module.call.sdk.CallSdkWrapImpl;

/**
 * 单例实现
 * @see {@link CallSdkWrapImpl}
 */

public class CallSdkWrapExtend extends CallSdkWrapImpl {

    public static CallSdkWrapExtend getInstance(){ return instance;}

    private static CallSdkWrapExtend instance = new CallSdkWrapExtend();
    private CallSdkWrapExtend(){
        super();
    }

    /**
     * A missing key gives the Bundle's default (0, false or null), and that default is passed on
     * unchanged.
     */
    public void answerCall(Message message) {
        int callIndex = message.getData().getInt("callIndex");
        String uri = message.getData().getString("uri");
        PeerType callPeerType = message.getData().getParcelable("peertype");
        boolean noCallControl = message.getData().getBoolean("nocallcontrol");
        CallMode callMode = message.getData().getParcelable("callmode");
        boolean replace = message.getData().getBoolean("replace");
        super.acceptCall(callIndex, uri, callPeerType, noCallControl, callMode, replace);
    }

    public void requestVideoStreams(Message message) {
        super.requestVideoStreams(message.getData().getParcelableArrayList("videoStreamRequests"));
    }

}
