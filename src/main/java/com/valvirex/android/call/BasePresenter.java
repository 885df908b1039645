package com.valvirex.android.call;

import app.service.IServiceAIDL;

/**
 * Base of the call screen's presenters: keeps the service the screen is bound to, and the
 * lifecycle hooks that subclasses extend.
 */
public abstract class BasePresenter {

    protected IServiceAIDL aidlService;

    public void setService(IServiceAIDL service) {
        aidlService = service;
    }

    public IServiceAIDL getService() {
        return aidlService;
    }

    public void setListener(IServiceAIDL listener) {
        setService(listener);
    }

    public void onViewAndServiceReady(IServiceAIDL service) {
        setService(service);
    }

    public void moveToBackground() {
    }

    public void release() {
        onRelease();
    }

    protected void onShow() {
    }

    protected void onHide() {
    }

    protected void onReset() {
    }

    protected void onRelease() {
    }

    protected void onStop() {
    }

    protected void onDestroy() {
    }
}
