/*
 * Carries the content of a notification from server to client as one mutable bean whose fields
 * cover many kinds of notification at once. Any one message fills only some fields; the rest keep
 * their defaults, which are null for objects and 0 or false for primitives, apart from the audio
 * strings set below. Each field has a getter (isEnableOpus for the boolean) and a setter that
 * store and return values unchanged, with no checks. The only derived member is getAudioConfig,
 * which gathers six audio strings into a new map. Some fields differ only in letter case, such as
 * displayName and displayname or nemoid and nemoId, and each one has its own separate accessors.
 */
package com.valvirex.android.rest.model;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * send to client from server content
 *
 */
public class NotificationContent {

	/**
	 * owner account
	 */
	private String owner;
	
	/**
	 * device id
	 */
	private long deviceId;
	
	/**
	 * timestamp, time, requestTimestamp and createTime are four independent long fields. None is
	 * computed from another, and each reads 0 until its own setter is called.
	 */
	private long timestamp;

	private long time;
	
	private String channel;
	
	/**
	 * display name
	 */
	private String displayName;
	
	
	/**
	 * friend is stored separately from friendid and from friendname, friendphone and
	 * friendpicture, so setting one never fills another.
	 */
	private String friend;
	
	
	private long fileId;
	
	
	private long operator;
	
	/**
	 * friend id
	 */
	private String friendid;
	
	
	private String friendname;
	
	private String friendphone;
	
	private String friendpicture;
	
	/**
	 * This numeric requester id is independent of the String requester field declared further
	 * down, and each keeps its own value.
	 */
	private long requesterid;
	
	
	private String requestername;
	
	private String requesterphone;
	
	private String requesterpicture;
	
	/**
	 * nemo id
	 */
	private long nemoid;
	
	private String nemoName;
	
	/**
	 * circle id
	 */
	private long circleid;
	
	private String requesttype;
	
	/**
	 * display name
	 */
	private String displayname;
	
	/**
	 * profilepicture
	 */
	private String profilepicture;
	/**
	 * message
	 */
	private String message;
	
	/**
	 * type
	 */
	private String type;
	
	/**
	 * url
	 */
	private String url;
	
	/**
	 * thumbnail
	 */
	private String thumbnail;
	
	
	/**
	 * recordid
	 */
	private String recordid;
	
	/**
	 * nemo presence
	 */
	private String presence;
	
	private long id;
	
	/**
	 * This is a separate field from nemoid above. A value set through setNemoId is read only by
	 * getNemoId, and a value set through setNemoid only by getNemoid, so callers must use the
	 * matching pair.
	 */
	private long nemoId;
	
	private String requester;
	
	private long count;
	
	/**
	 * decryptAlgorithm and decryptKey are only stored and returned here; nothing in this class
	 * reads or applies them.
	 */
	private String decryptAlgorithm;
	
	private String decryptKey;
	private String flowControl;
	private int adviceType;
	private String adviceId;
	private long createTime;
	
	private long requestTimestamp;
	
	private String msgId;

    private String avatar;
    /**
     * added users
     */

    private ArrayList<NemoCircleAuthUser> addedUsers;

    /**
     * remove users
     */
    private ArrayList<NemoCircleAuthUser> removedUsers;

    /**
     * The added and removed lists of users and devices are null, not empty, until a setter runs,
     * so callers must check for null before iterating.
     */
    private ArrayList<NemoCircleAuthDevice> addedNemos;

    private ArrayList<NemoCircleAuthDevice> removedNemos;

	/**
	 * Unlike the other collection fields, this one is typed as List rather than ArrayList, so
	 * setConfig takes any List implementation; it is also null until set.
	 */
	private List<ChangeNemoConfigData.KVConfig> config;
	
	private ArrayList<CommunityRules> authorityRules;
	/**
	 * album items
	 */
	private ArrayList<AlbumItem> items;
	
	private ArrayList<ReqNemo> sourcenemos; 
	
	private String sourceNemoNumber;
	
	private long targetnemo;
	
	private String sourceCircleName;
	
	private String targetCircleName;
	
	private long circleofnemo;
	
	private String memberType;
	
	private long memberId;
	
	/**
	 * A single Requestee object rather than a list, null until setRequestee is called.
	 */
	private Requestee requestee;

	/**
	 * enableFaceDetect is a String and starts as null, whereas enableOpus below is a primitive
	 * boolean that starts as false.
	 */
	private String enableFaceDetect;
	
	private boolean enableOpus;
	
	/**
	 * The six audio strings from embedAEC through outDRCGain start as empty strings rather than
	 * null, so getAudioConfig yields an empty value for any of them left unset.
	 */
	private String embedAEC = "";
	
	private String audioSource = "";
	
	private String streamType = "";
	
	private String captureSampleRate = "";
	
	private String renderSampleRate = "";
	
	private String outDRCGain = "";
	
	/**
	 * Starts as the two-character text {} instead of null. The setter's parameter differs from the
	 * field name in case, so the assignment needs no this.
	 */
	private String RemoteSDKConfig = "{}";

	public String getEnableFaceDetect() {
		return enableFaceDetect;
	}

	public void setEnableFaceDetect(String enableFaceDetect) {
		this.enableFaceDetect = enableFaceDetect;
	}

	public long getNemoId() {
		return nemoId;
	}

	public void setNemoId(long nemoId) {
		this.nemoId = nemoId;
	}

	public String getUrl() {
		return url;
	}
	
	public void setUrl(String url) {
		this.url = url;
	}
	
	public String getThumbnail() {
		return thumbnail;
	}
	
	public void setThumbnail(String thumbnail) {
		this.thumbnail = thumbnail;
	}
	
	public String getDisplayName() {
		return displayName;
	}
	
	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}
	
	public String getDecryptAlgorithm() {
		return decryptAlgorithm;
	}

	public void setDecryptAlgorithm(String decryptAlgorithm) {
		this.decryptAlgorithm = decryptAlgorithm;
	}

	public String getDecryptKey() {
		return decryptKey;
	}

	public void setDecryptKey(String decryptKey) {
		this.decryptKey = decryptKey;
	}

	public String getFriendid() {
		return friendid;
	}
	
	public void setFriendid(String friendid) {
		this.friendid = friendid;
	}
	
	/**
	 * Reads displayname, not displayName. The two getters differ only in case, and each returns
	 * only what its own setter stored.
	 */
	public String getDisplayname() {
		return displayname;
	}
	
	public void setDisplayname(String displayname) {
		this.displayname = displayname;
	}
	
	public String getProfilepicture() {
		return profilepicture;
	}
	
	public void setProfilepicture(String profilepicture) {
		this.profilepicture = profilepicture;
	}
	
	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public long getId() {
		return id;
	}
	
	public void setId(long id) {
		this.id = id;
	}
	
	
	public String getFriend() {
		return friend;
	}

	public void setFriend(String friend) {
		this.friend = friend;
	}

	public String getFriendname() {
		return friendname;
	}

	public void setFriendname(String friendname) {
		this.friendname = friendname;
	}

	public String getFriendphone() {
		return friendphone;
	}

	public void setFriendphone(String friendphone) {
		this.friendphone = friendphone;
	}

	public String getFriendpicture() {
		return friendpicture;
	}

	public void setFriendpicture(String friendpicture) {
		this.friendpicture = friendpicture;
	}

	public String getRequester() {
		return requester;
	}
	
	public void setRequester(String requester) {
		this.requester = requester;
	}
	
	public String getRequestername() {
		return requestername;
	}

	public void setRequestername(String requestername) {
		this.requestername = requestername;
	}

	public String getRequesterpicture() {
		return requesterpicture;
	}
	public void setRequesterpicture(String requesterpicture) {
		this.requesterpicture = requesterpicture;
	}
	
	public String getMessage() {
		return message;
	}
	
	public void setMessage(String message) {
		this.message = message;
	}
	
	public String getOwner() {
		return owner;
	}
	public void setOwner(String owner) {
		this.owner = owner;
	}
	public long getDeviceId() {
		return deviceId;
	}
	public void setDeviceId(long deviceId) {
		this.deviceId = deviceId;
	}
	public String getPresence() {
		return presence;
	}
	public void setPresence(String presence) {
		this.presence = presence;
	}
	
	
	public long getTime() {
		return time;
	}
	public void setTime(long time) {
		this.time = time;
	}
	public long getNemoid() {
		return nemoid;
	}
	public void setNemoid(long nemoid) {
		this.nemoid = nemoid;
	}
	public long getCircleid() {
		return circleid;
	}
	public void setCircleid(long circleid) {
		this.circleid = circleid;
	}
	
	

    public ArrayList<NemoCircleAuthUser> getAddedUsers() {
        return addedUsers;
    }

    /**
     * Keeps the caller's list itself rather than a copy, so later changes to that list show
     * through getAddedUsers; every list setter in this class behaves the same way.
     */
    public void setAddedUsers(ArrayList<NemoCircleAuthUser> addedUsers) {
        this.addedUsers = addedUsers;
    }

    public ArrayList<NemoCircleAuthUser> getRemovedUsers() {
        return removedUsers;
    }

    public void setRemovedUsers(ArrayList<NemoCircleAuthUser> removedUsers) {
        this.removedUsers = removedUsers;
    }

	

	public ArrayList<NemoCircleAuthDevice> getAddedNemos() {
		return addedNemos;
	}

	public void setAddedNemos(ArrayList<NemoCircleAuthDevice> addedNemos) {
		this.addedNemos = addedNemos;
	}

	public ArrayList<NemoCircleAuthDevice> getRemovedNemos() {
		return removedNemos;
	}

	public void setRemovedNemos(ArrayList<NemoCircleAuthDevice> removedNemos) {
		this.removedNemos = removedNemos;
	}

	public String getRequesterphone() {
		return requesterphone;
	}

	public void setRequesterphone(String requesterphone) {
		this.requesterphone = requesterphone;
	}

	public String getNemoName() {
		return nemoName;
	}

	public void setNemoName(String nemoName) {
		this.nemoName = nemoName;
	}

	public long getFileId() {
		return fileId;
	}

	public void setFileId(long fileId) {
		this.fileId = fileId;
	}

	public long getRequesterid() {
		return requesterid;
	}

	public void setRequesterid(long requesterid) {
		this.requesterid = requesterid;
	}

	public String getRequesttype() {
		return requesttype;
	}

	public void setRequesttype(String requesttype) {
		this.requesttype = requesttype;
	}

	public long getTargetnemo() {
		return targetnemo;
	}

	public void setTargetnemo(long targetnemo) {
		this.targetnemo = targetnemo;
	}

	public String getSourceCircleName() {
		return sourceCircleName;
	}

	public void setSourceCircleName(String sourceCircleName) {
		this.sourceCircleName = sourceCircleName;
	}

	public String getTargetCircleName() {
		return targetCircleName;
	}

	public void setTargetCircleName(String targetCircleName) {
		this.targetCircleName = targetCircleName;
	}

	public long getCircleofnemo() {
		return circleofnemo;
	}

	public void setCircleofnemo(long circleofnemo) {
		this.circleofnemo = circleofnemo;
	}

	public String getMemberType() {
		return memberType;
	}

	public void setMemberType(String memberType) {
		this.memberType = memberType;
	}

	public long getMemberId() {
		return memberId;
	}

	public void setMemberId(long memberId) {
		this.memberId = memberId;
	}

	public ArrayList<CommunityRules> getAuthorityRules() {
		return authorityRules;
	}

	public void setAuthorityRules(ArrayList<CommunityRules> authorityRules) {
		this.authorityRules = authorityRules;
	}

	public ArrayList<ReqNemo> getSourcenemos() {
		return sourcenemos;
	}

	public void setSourcenemos(ArrayList<ReqNemo> sourcenemos) {
		this.sourcenemos = sourcenemos;
	}

	public Requestee getRequestee() {
		return requestee;
	}

	public void setRequestee(Requestee requestee) {
		this.requestee = requestee;
	}

	public String getSourceNemoNumber() {
		return sourceNemoNumber;
	}

	public void setSourceNemoNumber(String sourceNemoNumber) {
		this.sourceNemoNumber = sourceNemoNumber;
	}

	public ArrayList<AlbumItem> getItems() {
		return items;
	}

	public void setItems(ArrayList<AlbumItem> items) {
		this.items = items;
	}

	public long getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}

	public String getChannel() {
		return channel;
	}

	public void setChannel(String channel) {
		this.channel = channel;
	}

	public long getOperator() {
		return operator;
	}

	public void setOperator(long operator) {
		this.operator = operator;
	}

	public String getRecordid() {
		return recordid;
	}

	public void setRecordid(String recordid) {
		this.recordid = recordid;
	}

	public long getCount() {
		return count;
	}

	public void setCount(long count) {
		this.count = count;
	}

	public long getRequestTimestamp() {
		return requestTimestamp;
	}

	public void setRequestTimestamp(long requestTimestamp) {
		this.requestTimestamp = requestTimestamp;
	}

	public String getMsgId() {
		return msgId;
	}

	public void setMsgId(String msgId) {
		this.msgId = msgId;
	}

	public List<ChangeNemoConfigData.KVConfig> getConfig() {
		return config;
	}

	public void setConfig(List<ChangeNemoConfigData.KVConfig> config) {
		this.config = config;
	}

	/**
	 * @return the flowControl
	 */
	public String getFlowControl() {
		return flowControl;
	}

	/**
	 * @param flowControl the flowControl to set
	 */
	public void setFlowControl(String flowControl) {
		this.flowControl = flowControl;
	}

	/**
	 * adviceType is an int, so an advice type that was never set reads as 0, the same as an
	 * explicit 0.
	 */
	public int getAdviceType() {
		return adviceType;
	}

	public void setAdviceType(int adviceType) {
		this.adviceType = adviceType;
	}

	public long getCreateTime() {
		return createTime;
	}

	public void setCreateTime(long createTime) {
		this.createTime = createTime;
	}

	public String getAdviceId() {
		return adviceId;
	}

	public void setAdviceId(String adviceId) {
		this.adviceId = adviceId;
	}

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

	public boolean isEnableOpus() {
		return enableOpus;
	}

	public void setEnableOpus(boolean enableOpus) {
		this.enableOpus = enableOpus;
	}

	public String getEmbedAEC() {
		return embedAEC;
	}
	
	public void setEmbedAEC(String embedAEC) {
		this.embedAEC = embedAEC;
	}
	
	public String getAudioSource() {
		return audioSource;
	}

	public void setAudioSource(String audioSource) {
		this.audioSource = audioSource;
	}

	public String getStreamType() {
		return streamType;
	}
	
	public void setStreamType(String streamType) {
		this.streamType = streamType;
	}

	public String getCaptureSampleRate() {
		return captureSampleRate;
	}

	public void setCaptureSampleRate(String captureSampleRate) {
		this.captureSampleRate = captureSampleRate;
	}

	public String getRenderSampleRate() {
		return renderSampleRate;
	}
	
	public void setRenderSampleRate(String renderSampleRate) {
		this.renderSampleRate = renderSampleRate;
	}

	public String getOutDRCGain() {
		return outDRCGain;
	}

	public void setOutDRCGain(String outDRCGain) {
		this.outDRCGain = outDRCGain;
	}
	
	/**
	 * Builds a new HashMap on each call, keyed by the field names and filled through the six audio
	 * getters; capacity 10 holds the six entries without a resize. Changing the returned map does
	 * not affect this object, and a setter that stored null puts a null value under its key. For
	 * example, if only setStreamType("mono") was called, streamType maps to mono and the other
	 * five keys map to empty strings.
	 */
	public Map<String, String> getAudioConfig() {
		Map<String, String> audioConfigMap = new HashMap<String, String>(10);
		audioConfigMap.put("embedAEC", this.getEmbedAEC());
		audioConfigMap.put("audioSource", this.getAudioSource());
		audioConfigMap.put("streamType", this.getStreamType());
		audioConfigMap.put("captureSampleRate", this.getCaptureSampleRate());
		audioConfigMap.put("renderSampleRate", this.getRenderSampleRate());
		audioConfigMap.put("outDRCGain", this.getOutDRCGain());
	    return audioConfigMap;
	}
	
	/**
	 * mediaConfig is declared after the audio accessors but is not part of getAudioConfig; it is
	 * null until set.
	 */
	private String mediaConfig;

	public String getMediaConfig() {
		return mediaConfig;
	}

	public void setMediaConfig(String mediaConfig) {
		this.mediaConfig = mediaConfig;
	}
	
	public String getRemoteSDKConfig() {
		return RemoteSDKConfig;
	}

	/**
	 * Replaces the {} default, and passing null leaves the field null.
	 */
	public void setRemoteSDKConfig(String remoteSDKConfig) {
		RemoteSDKConfig = remoteSDKConfig;
	}
}
