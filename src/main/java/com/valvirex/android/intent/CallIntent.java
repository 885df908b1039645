/*
 * Packs call parameters into an Intent under the keys from CallParamKey and reads them back
 * through static getters. A caller either builds a new CallIntent with an action or fills an
 * existing Intent through the static putExtra; both write the same seven keys. Contact, device,
 * peer type and call mode go in as Parcelable extras, and the phone number and local type go in as
 * strings. The constructor stores the remote URI as a RemoteUri Parcelable, while the static form
 * stores it as a String.
 */
package com.valvirex.android.intent;

import android.content.Intent;
import android.os.Parcelable;

import com.valvirex.android.rest.model.UserDevice;
import com.valvirex.android.rest.model.UserProfile;
import com.valvirex.shared.call.CallMode;
import com.valvirex.shared.call.PeerType;
import com.valvirex.shared.call.RemoteUri;

import java.util.ArrayList;

/**
 * add constant define for call Intent.
 */
public class CallIntent extends Intent {

    public CallIntent(String action, UserProfile contact, UserDevice device, PeerType peerType,
                      CallMode callMode, RemoteUri remoteUri, String remotePhoneNumber, String callLocalType) {
        super(action);
        // Each cast selects the Parcelable overload of putExtra; a null argument passes the cast
        // and is stored as a null extra.
        this.putExtra(CallParamKey.KEY_CONTACT, (Parcelable) contact);
        this.putExtra(CallParamKey.KEY_DEVICE, (Parcelable) device);
        this.putExtra(CallParamKey.KEY_PEER_TYPE, (Parcelable) peerType);
        this.putExtra(CallParamKey.KEY_CALLMODE, (Parcelable) callMode);
        this.putExtra(CallParamKey.KEY_REMOTE_URI, (Parcelable) remoteUri);
        this.putExtra(CallParamKey.KEY_REMOTE_PHONE, remotePhoneNumber);
        this.putExtra(CallParamKey.KEY_CALL_LOCAL_TYPE, callLocalType);
    }

    /**
     * Sets the action on the given intent and overwrites any extras already stored under these
     * keys.
     */
    public static void putExtra(Intent intent, String action, UserProfile contact,
                                UserDevice device, PeerType peerType,
                                CallMode callMode, String remoteUri, String phone,
                                String callLocalType) {
        intent.setAction(action);
        intent.putExtra(CallParamKey.KEY_CONTACT, (Parcelable) contact);
        intent.putExtra(CallParamKey.KEY_DEVICE, (Parcelable) device);
        intent.putExtra(CallParamKey.KEY_PEER_TYPE, (Parcelable) peerType);
        intent.putExtra(CallParamKey.KEY_CALLMODE, (Parcelable) callMode);
        intent.putExtra(CallParamKey.KEY_REMOTE_URI, remoteUri);
        intent.putExtra(CallParamKey.KEY_REMOTE_PHONE, phone);
        intent.putExtra(CallParamKey.KEY_CALL_LOCAL_TYPE, callLocalType);
    }

    public static int getCallIndex(Intent intent) {
        // Reads the literal key "callIndex" rather than a CallParamKey constant, and returns 0
        // when the extra is absent.
        return intent.getIntExtra("callIndex", 0);
    }

    public static UserProfile getContact(Intent intent) {
        // getParcelableExtra returns null when the key is missing; the result type is inferred
        // from the method's return type.
        return intent.getParcelableExtra(CallParamKey.KEY_CONTACT);
    }

    public static UserDevice getDevice(Intent intent) {
        return intent.getParcelableExtra(CallParamKey.KEY_DEVICE);
    }

    public static PeerType getPeerType(Intent intent) {
        return intent.getParcelableExtra(CallParamKey.KEY_PEER_TYPE);
    }

    public static CallMode getCallMode(Intent intent) {
        return intent.getParcelableExtra(CallParamKey.KEY_CALLMODE);
    }

    public static String getRemoteUriString(Intent intent) {
        // Returns null when no string extra is stored under this key.
        return intent.getStringExtra(CallParamKey.KEY_REMOTE_URI);
    }

    public static String getRemotePhone(Intent intent){
        return intent.getStringExtra(CallParamKey.KEY_REMOTE_PHONE);
    }

    public static String getLocalType(Intent intent) { return intent.getStringExtra(CallParamKey.KEY_CALL_LOCAL_TYPE); }

    public static ArrayList<String> getCallAliasString(Intent intent) {
        // Also uses a literal key; returns null when the extra is absent.
        return intent.getStringArrayListExtra("callee_uri_alias");
    }

}
