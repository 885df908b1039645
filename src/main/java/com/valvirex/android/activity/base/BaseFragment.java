/*
 * Abstract fragment base that binds the same background service through its host activity for as
 * long as the fragment is attached, and shows one blocking progress dialog at a time. onAttach
 * binds, and onDetach unregisters any messenger and then unbinds. When the connection arrives, a
 * subclass messenger is registered and the subclass hook runs. Pause, resume and visibility
 * changes are also forwarded to the analytics agent.
 */
package com.valvirex.android.activity.base;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Log;
import android.support.v4.app.Fragment;
import android.widget.PopupMenu;
import android.widget.Toast;

import app.service.IServiceAIDL;

import com.valvirex.android.intent.IntentActions;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

@Instrumented
public abstract class BaseFragment extends Fragment {

    private IServiceAIDL mService = null;
    private Messenger mMessenger = null;
    /**
     * The single progress dialog this fragment shows; each popupDialog call replaces it.
     */
    private ProgressDialog dialog;

    public IServiceAIDL getAIDLService() {return mService; }

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        // Binding goes through the host activity, so getActivity must already be non-null here.
        // The result arrives later in servConn.
        doBindService();

    }

    @Override
    public void onDetach() {
        // Unbinding runs before super.onDetach, because doUnbindService still needs getActivity.
        doUnbindService();
        super.onDetach();
    }

    @Override
    public void onPause() {
        VdsAgent.onFragmentPause(this);
        super.onPause();
    }

    @Override
    public void onResume() {
        VdsAgent.onFragmentResume(this);
        super.onResume();
    }

    public void popupDialog(CharSequence message) {
        // Uses an empty title.
        popupDialog("", message);
    }

    public void popupDialog(int messageId) {
        // Resolves the string resource first, which needs the fragment to be attached.
        popupDialog("", getResources().getString(messageId));
    }

    /**
     * Dismisses any dialog already showing, then shows a new indeterminate one that the user
     * cannot cancel. Only hideDialog or another popupDialog call removes it.
     */
    public void popupDialog(CharSequence title, CharSequence message) {
        if (dialog != null) {
            dialog.dismiss();
        }
        dialog = new ProgressDialog(getActivity());
        dialog.setIndeterminate(true);
        dialog.setCancelable(false);
        dialog.setOnCancelListener(null);
        dialog.setTitle(title);
        dialog.setMessage(message);
        dialog.show();
        // Reports the shown dialog to the analytics agent
        boolean reported = false;
        // The checks run in order, and the reported flag stops the chain after the first match, so
        // the dialog is reported at most once.
        if (VdsAgent.isRightClass("android/app/ProgressDialog", "show", "()V", "android/app/Dialog")) {
            VdsAgent.showDialog((Dialog) dialog);
            reported = true;
        }
        if (!reported && VdsAgent.isRightClass("android/app/ProgressDialog", "show", "()V", "android/widget/Toast")) {
            VdsAgent.showToast((Toast) (Object) dialog);
            reported = true;
        }
        if (!reported && VdsAgent.isRightClass("android/app/ProgressDialog", "show", "()V", "android/app/TimePickerDialog")) {
            VdsAgent.showDialog((TimePickerDialog) (Object) dialog);
            reported = true;
        }
        if (!reported && VdsAgent.isRightClass("android/app/ProgressDialog", "show", "()V", "android/widget/PopupMenu")) {
            VdsAgent.showPopupMenu((PopupMenu) (Object) dialog);
        }
    }

    /**
     * Dismisses the dialog but keeps the reference; a later popupDialog dismisses it again before
     * replacing it.
     */
    public void hideDialog() {
        if (dialog != null) {
            dialog.dismiss();
        }

    }

    /**
     * Service binding
     */
    private void doBindService(){
        // When no explicit intent can be built, nothing is bound and neither hook ever runs.
        Intent i = new Intent(IntentActions.Service.getNemoService(getActivity()));
        Intent eintent= IntentActions.Service.createExplicitFromImplicitIntent(getActivity(), i);
        if (eintent != null) {
            getActivity().bindService(eintent, servConn, Context.BIND_AUTO_CREATE);
        }
    }

    private void doUnbindService(){
        if (mService != null && mMessenger!= null) {
            try {
                mService.unregisterClient(mMessenger);
            }catch ( RemoteException e){

            }
            mMessenger = null;
        }
        // This runs even when nothing was bound. In that case unbindService throws
        // IllegalArgumentException for the unknown connection, which is printed and ignored.
        try {
            getActivity().unbindService(servConn);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }
    private ServiceConnection servConn = new ServiceConnection(){

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            mService = IServiceAIDL.Stub.asInterface(service);
            mMessenger = getMessenger();
            if(mMessenger != null) {
                try {
                    mService.registerClient(mMessenger);
                } catch (RemoteException e) {
                    Log.e("BaseFragment", "Failed to register client with service", e);
                    // A failed registration clears both the messenger and the proxy, so
                    // getAIDLService returns null and the subclass hook is not called.
                    mMessenger = null;
                    mService = null;
                    return;
                }
            }
            BaseFragment.this.onServiceConnected(mService);
        }
        @Override
        public void onServiceDisconnected(ComponentName name) {
            // The binding remains after a disconnect, so a reconnect calls onServiceConnected
            // again.
            mService = null;
            BaseFragment.this.onServiceDisconnected();
        }
    };

    /**
     * Override to return a messenger that is registered with the service on connection; null
     * registers none.
     */
    protected Messenger getMessenger() {
        return null;
    }

    protected void onServiceConnected(IServiceAIDL service) {}

    protected void onServiceDisconnected() {}

    /**
     * Show and hide changes and pager visibility hints are passed to the analytics agent after the
     * framework records them.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        VdsAgent.onFragmentHiddenChanged(this, hidden);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        VdsAgent.setFragmentUserVisibleHint(this, isVisibleToUser);
    }
}
