/*
 * Keeps every known call session in a SparseArray keyed by call index, and separately remembers
 * the one session that most recently reached the connected state as the ongoing call. Sessions are
 * added by createCallSession and changed by updateCallState; a disconnected state removes them,
 * which also clears the ongoing reference when it points at the same index. Every method is
 * synchronized on the instance, so compound updates such as re-keying or drop-and-clear are atomic
 * with respect to each other.
 */
package vulture.module.call;

import android.log.L;
import android.util.SparseArray;

import com.valvirex.shared.SDKLayoutInfo;
import com.valvirex.shared.call.CallMode;
import com.valvirex.shared.call.CallSession;
import com.valvirex.shared.call.CallState;

import java.util.ArrayList;
import java.util.List;

public class CallSessionManager {

    /**
     * Set only by updateCallState on a connected state, and cleared only by dropCallSession for a
     * matching index.
     */
    private CallSession onGoingCall;

    private volatile SparseArray<CallSession> callSessions = new SparseArray<>();

    private static final String TAG = "CallSessionManager";

    public synchronized void  createCallSession(int callIndex, CallMode callMode, boolean dialOut) {
        L.i("CallSessionManager, createCallSession:" +
                ", callIndex" + callIndex + ", callmode:" + callMode + ", dialOut:" + dialOut);
        CallSession callSession = new CallSession();
        callSession.setCallIndex(callIndex);
        callSession.setCallMode(callMode);
        callSession.setDialOut(dialOut);
        // An existing session at the same index is replaced, and the new session has no call state
        // yet.
        this.callSessions.put(callIndex, callSession);
    }

    /**
     * Returns a fresh list in ascending call-index order. Callers can change the list without
     * touching the map, but the sessions themselves are shared.
     */
    public synchronized List<CallSession> getCallSessionList() {
        List<CallSession> callSessionArrayList = new ArrayList<>();
        if (this.callSessions != null && this.callSessions.size() > 0) {
            for (int index = 0; index < this.callSessions.size(); index++) {
                callSessionArrayList.add(this.callSessions.valueAt(index));
            }
        }
        return callSessionArrayList;
    }

    public synchronized CallSession getOnGoingSession() {
        if (this.onGoingCall != null) {
            return this.onGoingCall;
        } else {
            return null;
        }
    }

    public synchronized void setLayoutInfo(ArrayList<SDKLayoutInfo> layoutInfo) {
        if (this.onGoingCall != null) {
            this.onGoingCall.setLayoutInfos(layoutInfo);
        }
    }

    /**
     * Moves the entry to the new key. Example: oldIndex 3 and newIndex 5 put the session at 5 and
     * delete 3, and any session already at 5 is overwritten. The ongoing session is updated too
     * when its index is 3.
     */
    public synchronized void updateCallIndex(int newIndex, int oldIndex) {
        if (this.onGoingCall != null) {
            if (oldIndex == this.onGoingCall.getCallIndex()) {
                this.onGoingCall.setCallIndex(newIndex);
            }
        }
        if (this.callSessions.get(oldIndex) != null) {
            this.callSessions.put(newIndex, this.callSessions.get(oldIndex));
            this.callSessions.remove(oldIndex);
        }
    }

    /**
     * An unknown callIndex is ignored, and in that case meetingId is not stored either.
     */
    public synchronized void updateCallState(int callIndex, String meetingId, CallState callState) {
        CallSession callSession = this.callSessions.get(callIndex);

        if (callSession != null) {
            callSession.setCallState(callState);
            callSession.setMeetingId(meetingId);
            if (callState == CallState.CALL_STATE_CONNECTED) {
                this.onGoingCall = callSession;
            } else if (callState == CallState.CALL_STATE_DISCONNECTED) {
                // Removes the session just updated, so a disconnected session is never kept in the
                // map.
                dropCallSession(callIndex);
            }
        }
    }

    public synchronized CallSession getCallSession(int callIndex) {
        return callSessions.get(callIndex);
    }

    public synchronized void dropCallSession(int callIndex) {
        L.i(TAG, "dropCallSession called, callIndex=" + callIndex);
        if (this.onGoingCall != null) {
            if (this.onGoingCall.getCallIndex() == callIndex) {
                this.onGoingCall = null;
            }
        }
        // Deleting an index that is not present does nothing.
        callSessions.delete(callIndex);
    }

    /**
     * Only sessions in audio-video, audio-only or observer mode count; sessions with any other
     * mode leave the result false.
     */
    public synchronized boolean isInCall() {
        if (callSessions.size() == 0) {
            return false;
        } else {
            for (int index = 0; index < this.callSessions.size(); index++) {
                if (this.callSessions.valueAt(index).getCallMode() == CallMode.CallMode_AudioVideo
                        || this.callSessions.valueAt(index).getCallMode() == CallMode.CallMode_AudioOnly
                        || this.callSessions.valueAt(index).getCallMode() == CallMode.CallMode_Observer) {
                    return true;
                }
            }
            return false;
        }
    }

    public synchronized boolean hasConnectedCall() {
        // Once any session passes the mode check, a connected session of any mode makes the result
        // true.
        if (isInCall()) {
            for (int index = 0; index < callSessions.size(); index++) {
                if (callSessions.valueAt(index).getCallState() == CallState.CALL_STATE_CONNECTED) {
                    return true;
                }
            }
        }
        return false;
    }

    public synchronized void printInfo(){
        if (callSessions.size() == 0) {
            L.i("CallSessionManager, printInfo:"+", callSessions.size() == 0 ");
        } else {
            for(int index = 0; index < callSessions.size(); index++) {
                L.i(callSessions.valueAt(index).toString());
            }
        }
    }
}
