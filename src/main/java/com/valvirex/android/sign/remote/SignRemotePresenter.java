package com.valvirex.android.sign.remote;

import android.os.RemoteException;

import app.service.IServiceAIDL;
import com.valvirex.android.call.BasePresenter;

public class SignRemotePresenter extends BasePresenter {

    public void enableVote(int action) {
        try {
            IServiceAIDL mService = getService();
            if(mService !=null){
                mService.enableWhiteBoard(action, true);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    public void submitVoteItem(int index) {
        IServiceAIDL mService = getService();
        if(mService !=null){
            try {
                mService.startWhiteboard(index);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

    }

    public void cancelVoteItem(int index) {
        IServiceAIDL mService = getService();
        if(mService !=null){
            try {
                mService.stopWhiteboard(index);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }
    public void sendVoteText(String text) {
        if(getService() !=null){
            try {
                getService().sendWhiteBoardData(text);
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
