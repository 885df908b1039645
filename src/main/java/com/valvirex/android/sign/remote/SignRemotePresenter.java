/*
 * Forwards whiteboard commands for a call to the remote service returned by the inherited
 * getService(). Each command does nothing when the service is null. A RemoteException is printed
 * and swallowed, so callers get no failure signal. The lifecycle overrides only delegate to the
 * base presenter.
 */
package com.valvirex.android.sign.remote;

import android.os.RemoteException;

import app.service.IServiceAIDL;
import com.valvirex.android.call.BasePresenter;

public class SignRemotePresenter extends BasePresenter {

    /**
     * Always passes true, so this only ever enables the whiteboard for the given call index.
     */
    public void enableWhiteboard(int callIndex) {
        try {
            IServiceAIDL mService = getService();
            if(mService !=null){
                mService.enableWhiteBoard(callIndex, true);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    public void startWhiteboard(int callIndex) {
        IServiceAIDL mService = getService();
        if(mService !=null){
            try {
                mService.startWhiteboard(callIndex);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

    }

    public void stopWhiteboard(int callIndex) {
        IServiceAIDL mService = getService();
        if(mService !=null){
            try {
                mService.stopWhiteboard(callIndex);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }
    /**
     * Unlike the other commands, the data is sent without a call index.
     */
    public void sendWhiteboardData(String data) {
        if(getService() !=null){
            try {
                getService().sendWhiteBoardData(data);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }
    @Override
    protected void onShow() {
        super.onShow();
    }

    @Override
    protected void onHide() {
        super.onHide();
    }

    @Override
    protected void onReset() {
        super.onReset();
    }

    @Override
    protected void onRelease() {
        super.onRelease();
    }
}
