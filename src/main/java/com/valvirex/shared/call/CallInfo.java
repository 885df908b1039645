/*
 * Carries the state of one call as a Serializable bean: the remote party, rate, peer type, mode,
 * call and content state, and a disconnect reason. Only setAppend does more than store its
 * argument. It parses the text and, when the result carries a caller_number, copies it into
 * callerNumber. So callerNumber can be set either directly or as a side effect of setAppend.
 */
package com.valvirex.shared.call;

import android.utils.CommonUtils2;

import com.valvirex.json.JsonUtils;

import java.io.Serializable;

public class CallInfo implements Serializable{
	private static final long serialVersionUID = -3102179770388270472L;
	private String remoteName;
    private String remoteURI;
    private int callRate;
    private PeerType peerType;
    private CallMode callMode;
    private CallState callState;
    private ContentState contentState;
    private String disconnectReason;
    private boolean caller;
    private String callerNumber;
    private String append;
    private String groupvc;

    public String getRemoteName() {
        return remoteName;
    }

    public void setRemoteName(String remoteName) {
        this.remoteName = remoteName;
    }

    public String getRemoteURI() {
        return remoteURI;
    }

    public void setRemoteURI(String remoteURI) {
        this.remoteURI = remoteURI;
    }

    public int getCallRate() {
        return callRate;
    }

    public void setCallRate(int callRate) {
        this.callRate = callRate;
    }

    public PeerType getPeerType() {
        return peerType;
    }

    public void setPeerType(PeerType peerType) {
        this.peerType = peerType;
    }

    public CallMode getCallMode() {
        return callMode;
    }

    public void setCallMode(CallMode callMode) {
        this.callMode = callMode;
    }

    public CallState getCallState() {
        return callState;
    }

    public void setCallState(CallState callState) {
        this.callState = callState;
    }

    public ContentState getContentState() {
        return contentState;
    }

    public void setContentState(ContentState contentState) {
        this.contentState = contentState;
    }

    public String getDisconnectReason() {
        return disconnectReason;
    }

    public void setDisconnectReason(String disconnectReason) {
        this.disconnectReason = disconnectReason;
    }

    public boolean isCaller() {
        return caller;
    }

    public void setCaller(boolean caller) {
        this.caller = caller;
    }

    public String getCallerNumber() {
        return callerNumber;
    }

    public void setCallerNumber(String callerNumber) {
        this.callerNumber = callerNumber;
    }

    public String getAppend() {
        return append;
    }

    public String getGroupvc() {
        // Maps null to "", so callers can compare or concatenate the result without a null check.
        return groupvc == null ? "" : groupvc;
    }

    public void setGroupvc(String groupvc) {
        this.groupvc = groupvc;
    }

    public boolean isGroupVc() {
        // True only for a non-empty value: null and "" both give false, matching the "" that
        // getGroupvc returns for null.
        return !(groupvc == null || groupvc.isEmpty());
    }

    public void setAppend(String append) {
        // Parsing is skipped for null or empty input, but that input is still stored below.
        if (append != null && !append.isEmpty()) {
            CallerNumberJson json = JsonUtils.fromJson(append, CallerNumberJson.class);
            // Only a non-null parse result with a non-null caller_number changes callerNumber;
            // otherwise any earlier callerNumber is kept.
            if (json != null && json.getCaller_number() != null) {
                setCallerNumber(CommonUtils2.toStringOrDefault((Object) json.getCaller_number(), ""));
            }
        }

        // The raw text is kept whether or not parsing produced a caller number.
        this.append = append;
    }

    /**
     * Target type for parsing the append text; being static, it can be created without an
     * enclosing CallInfo instance.
     */
    public static class CallerNumberJson {
        private String caller_number;

        public String getCaller_number() {
            return caller_number;
        }

        public void setCaller_number(String caller_number) {
            this.caller_number = caller_number;
        }
    }

}
