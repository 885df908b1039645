package com.valvirex.android.activity.call;

import app.service.IServiceAIDL;

import com.valvirex.android.utils.Dtmf;

/**
 * Forwards DTMF key presses to the call activity.
 */
final class DtmfKeyForwarder implements Dtmf.DtmfListener {

    /**
     * Holds the activity and the service for as long as this listener lives.
     */
    private final CallActivity activity;
    private final IServiceAIDL service;

    private DtmfKeyForwarder(CallActivity activity, IServiceAIDL service) {
        this.activity = activity;
        this.service = service;
    }

    public static Dtmf.DtmfListener create(CallActivity activity, IServiceAIDL service) {
        return new DtmfKeyForwarder(activity, service);
    }

    @Override
    public void onDtmfKey(String symbol) {
        // Every key goes through the service given at creation.
        activity.onDtmfKey(service, symbol);
    }
}
