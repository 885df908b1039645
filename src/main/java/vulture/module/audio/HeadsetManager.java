/*
 * Tracks wired-headset, Bluetooth SCO and A2DP connection state from system broadcasts, reports
 * changes to one HeadsetStateListener, and drives the Bluetooth SCO route through AudioManager.
 * One lazily created instance keeps the context from its first getInstance call; register must be
 * called before the receiver updates any flag, and unregister removes it. setBluetoothOn records
 * the wanted SCO state, which each later SCO broadcast reapplies.
 */
package vulture.module.audio;

import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.log.L;
import android.media.AudioManager;

public class HeadsetManager {
    public static final int TYPE_WIRED_HEADSET = 0;
    public static final int TYPE_BLUETOOTH = 1;

    private static HeadsetManager instance;

    private static final String TAG = "HeadsetManager";

    private Context context;

    private AudioManager audioManager;
    private BluetoothAdapter bluetoothAdapter;

    /**
     * Set only by broadcasts, so these stay false until register has run and a matching event
     * arrives.
     */
    private boolean wiredHeadsetConnected = false;
    private boolean bluetoothScoConnected = false;
    private boolean a2dpConnected = false;
    /**
     * Last value passed to setBluetoothOn, reapplied on every SCO state broadcast.
     */
    private boolean targetBluetoothOn = false;

    private HeadsetStateListener listener;

    private BroadcastReceiver headsetReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            L.i(TAG, "Headset action:" + action);

            if (action.equals(Intent.ACTION_HEADSET_PLUG)) {
                int state = intent.getIntExtra("state", 0);
                String name = intent.getStringExtra("name");
                L.i(TAG, "wired headset state:" + state + ", name:" + name);
                // Only 1 counts as plugged, and a missing extra defaults to 0, unplugged; the raw
                // state is what the listener receives.
                if (state == 1) {
                    // Wire headset plugged.
                    wiredHeadsetConnected = true;
                } else {
                    // Wire headset unplugged
                    wiredHeadsetConnected = false;
                }
                if (listener != null) {
                    listener.onStateChanged(TYPE_WIRED_HEADSET, state);
                }
            } else if (action.equals(AudioManager.ACTION_SCO_AUDIO_STATE_UPDATED)) {
                int state = intent.getIntExtra(AudioManager.EXTRA_SCO_AUDIO_STATE, -1);
                L.i(TAG, "bluetooth state: " + state + ", mTargetBluetoothOn: " + targetBluetoothOn);
                // Every SCO update, including intermediate states, reapplies the requested route.
                audioManager.setBluetoothScoOn(targetBluetoothOn);
                // States other than connected and disconnected leave the flag and the listener
                // untouched.
                if (state == AudioManager.SCO_AUDIO_STATE_CONNECTED) {
                    bluetoothScoConnected = true;
                } else if (state == AudioManager.SCO_AUDIO_STATE_DISCONNECTED) {
                    bluetoothScoConnected = false;
                }
                // SCO changes are hidden from the listener while A2DP is connected, and A2DP
                // changes are hidden while SCO is connected. Under the same TYPE_BLUETOOTH the
                // listener gets SCO_AUDIO_STATE values here but BluetoothProfile state values
                // below.
                if (listener != null && !a2dpConnected) {
                    if (state == AudioManager.SCO_AUDIO_STATE_CONNECTED ||
                            state == AudioManager.SCO_AUDIO_STATE_DISCONNECTED) {
                        listener.onStateChanged(TYPE_BLUETOOTH, state);
                    }

                }
            } else if (action.equals(BluetoothA2dp.ACTION_CONNECTION_STATE_CHANGED)) {
                int state = intent.getIntExtra(BluetoothProfile.EXTRA_STATE, -1);
                L.i(TAG, "bluetooth a2dp state: " + state);
                if (state == BluetoothProfile.STATE_CONNECTED) {
                    a2dpConnected = true;
                } else if (state == BluetoothProfile.STATE_DISCONNECTED) {
                    a2dpConnected = false;
                }
                if (listener != null && !bluetoothScoConnected) {
                    if (state == BluetoothProfile.STATE_CONNECTED ||
                            state == BluetoothProfile.STATE_DISCONNECTED) {
                        listener.onStateChanged(TYPE_BLUETOOTH, state);
                    }
                }
            }
        }
    };

    private HeadsetManager(Context context) {
        this.context = context;

        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // getDefaultAdapter returns null on devices without Bluetooth; a null adapter makes both
        // profile checks return false.
        if (bluetoothAdapter == null) {
            try {
                bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            } catch (RuntimeException e) {
                L.w(TAG, "BluetoothManager.getInstance: get default bluetooth adapter faild, message is "
                        + e.getMessage());
            }
        }
    }

    /**
     * Later calls return the first instance and ignore their context argument.
     */
    public static HeadsetManager getInstance(Context context) {
        if (instance == null) {
            instance = new HeadsetManager(context);
        }
        return instance;
    }

    public void setListener(HeadsetStateListener listener) {
        this.listener = listener;
    }

    public void setBluetoothOn(boolean on) {
        L.i(TAG, "setBluetoothOn on: " + on + ", " +
                "mIsBluetoothConnected: " + bluetoothScoConnected + ", " +
                "isBluetoothScoOn = " + audioManager.isBluetoothScoOn());
        targetBluetoothOn = on;
        // If the request differs from the tracked SCO link, SCO is started or stopped; otherwise
        // only a route flag that disagrees is corrected. Example: on=true with SCO connected but
        // isBluetoothScoOn false starts SCO again and sets the flag true.
        if (on != bluetoothScoConnected) {
            if (on) {
                audioManager.startBluetoothSco();
            } else {
                audioManager.setBluetoothScoOn(false);
                audioManager.stopBluetoothSco();
            }
        } else if (on != audioManager.isBluetoothScoOn()) {
            if (!audioManager.isBluetoothScoOn()) {
                audioManager.startBluetoothSco();
            }
            audioManager.setBluetoothScoOn(on);
        }
    }

    public void register() {
        IntentFilter filter = new IntentFilter(Intent.ACTION_HEADSET_PLUG);
        filter.addAction(AudioManager.ACTION_SCO_AUDIO_STATE_UPDATED);
        filter.addAction(BluetoothA2dp.ACTION_CONNECTION_STATE_CHANGED);
        // Wired plug, SCO state and A2DP connection events all go to headsetReceiver.
        context.registerReceiver(headsetReceiver, filter);
    }

    public void unregister() {
        try {
            // Exceptions, such as for a receiver that was never registered, are logged and not
            // rethrown.
            context.unregisterReceiver(headsetReceiver);
        } catch (Exception e) {
            L.w(TAG, "BluetoothManager.unregister: unregister receiver faild, message is " + e.getMessage());
        }
    }

    public boolean isWiredHeadsetConnected() {
        return wiredHeadsetConnected;
    }

    public boolean isBluetoothHeadsetConnected() {
        if (bluetoothAdapter == null) {
            return false;
        }
        // Asks the adapter at call time instead of using the broadcast-tracked flags.
        int a2st = bluetoothAdapter.getProfileConnectionState(BluetoothProfile.HEADSET);
        return a2st == BluetoothAdapter.STATE_CONNECTED;
    }

    public boolean isBluetoothA2dpConnected() {
        if (bluetoothAdapter == null) {
            return false;
        }
        int a2st = bluetoothAdapter.getProfileConnectionState(BluetoothProfile.A2DP);
        return a2st == BluetoothAdapter.STATE_CONNECTED;
    }

    public interface HeadsetStateListener {
        void onStateChanged(int type, int state);
    }
}
