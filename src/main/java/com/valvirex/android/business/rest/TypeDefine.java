/*
 * Holds Gson TypeToken constants that carry full generic types, such as a list of a given model,
 * at runtime. Because of type erasure a plain class literal cannot express List<UserProfile>. Each
 * token is therefore an anonymous subclass whose type argument Gson reads back through getType()
 * when turning JSON into typed objects. Most tokens describe lists, but the user-config and
 * storage-space tokens describe single objects.
 */
package com.valvirex.android.business.rest;

import com.valvirex.android.activity.business.actions.WebBusinessActivity;
import com.valvirex.android.data.DepartmentsMumber;
import com.valvirex.android.data.GroupMember;
import com.valvirex.android.data.ent.Ent;
import com.valvirex.android.db.po.ScheduledMeeting;
import com.valvirex.android.rest.model.AddMoreDataModel;
import com.valvirex.android.rest.model.AlbumRestData;
import com.valvirex.android.rest.model.CloudMeetingRoom;
import com.valvirex.android.rest.model.CmrRestData;
import com.valvirex.android.rest.model.FriendReqData;
import com.valvirex.android.rest.model.KeyNemoEvent;
import com.valvirex.android.rest.model.NemoReqInfo;
import com.valvirex.android.rest.model.OperationActivity;
import com.valvirex.android.rest.model.Promotion;
import com.valvirex.android.rest.model.UserConfig;
import com.valvirex.android.rest.model.UserDevice;
import com.valvirex.android.rest.model.UserProfile;
import com.valvirex.android.rest.model.VodFile;
import com.valvirex.android.rest.model.VodStorageSpace;
import com.google.gson.reflect.TypeToken;

import java.util.List;

/**
 * 定义数据类型
 */
public class TypeDefine {
	/**
	 * The trailing {} creates the anonymous subclass that records the type argument; TypeToken's
	 * no-arg constructor is protected, so the token cannot be built without it.
	 */
	public static final TypeToken<List<UserProfile>> TYPE_CONTACT_LIST = new TypeToken<List<UserProfile>>(){};

	public static final TypeToken<List<FriendReqData>> TYPE_FRIENDREQ_LIST = new TypeToken<List<FriendReqData>>(){};

	public static final TypeToken<List<NemoReqInfo>> TYPE_NEMO_LIST = new TypeToken<List<NemoReqInfo>>(){};

	public static final TypeToken<List<VodFile>> TYPE_VOD_FILE_LIST = new TypeToken<List<VodFile>>(){};

	public static final TypeToken<List<GroupMember>> TYPE_GROUP_MEMBER_LIST = new TypeToken<List<GroupMember>>(){};

	public static final TypeToken<List<DepartmentsMumber>> TYPE_DEPARTMENT_MEMBER_LIST = new TypeToken<List<DepartmentsMumber>>(){};


	public static final TypeToken<List<KeyNemoEvent>> TYPE_KEY_EVENT_LIST = new TypeToken<List<KeyNemoEvent>>(){};

	public static final TypeToken<List<UserDevice>> TYPE_DEVICE_LIST = new TypeToken<List<UserDevice>>(){};

	public static final TypeToken<List<CloudMeetingRoom>> TYPE_CLOUD_MEETING_ROOM_LIST = new TypeToken<List<CloudMeetingRoom>>(){};

	/**
	 * Despite the LIST in its name, this token describes one VodStorageSpace object, so the JSON
	 * read with it must be an object, not an array.
	 */
	public static final TypeToken<VodStorageSpace> TYPE_STORAGE_SPACE_LIST = new TypeToken<VodStorageSpace>(){};

	public static final TypeToken<UserConfig> TYPE_USER_CONFIG = new TypeToken<UserConfig>(){};
	/**
	 * Describes a list of strings rather than a single string, so the JSON read with it must be an
	 * array.
	 */
	public static final TypeToken<List<String>> TYPE_STRING = new TypeToken<List<String>>(){};
	public static final TypeToken<List<AlbumRestData>> TYPE_ALBUM_LIST = new TypeToken<List<AlbumRestData>>() {};

	public static final TypeToken<List<Promotion>> TYPE_PROMOTION_LIST = new TypeToken<List<Promotion>>() {};
	public static final TypeToken<List<OperationActivity>> TYPE_OPERATION_ACTIVITY_LIST = new TypeToken<List<OperationActivity>>() {};
	public static final TypeToken<List<CmrRestData>> TYPE_CMR_REST_DATA_LIST = new TypeToken<List<CmrRestData>>() {};
	public static final TypeToken<List<Ent>> TYPE_ENT_LIST = new TypeToken<List<Ent>>(){};

	public static final TypeToken<List<ScheduledMeeting>> TYPE_SM_LIST = new TypeToken<List<ScheduledMeeting>>(){};
	public static final TypeToken<List<AddMoreDataModel>> TYPE_AMDM_LIST = new TypeToken<List<AddMoreDataModel>>(){};
	/**
	 * Refers to a nested type of an activity class, so this constant ties the token holder to that
	 * activity.
	 */
	public static final TypeToken<List<WebBusinessActivity.SelectContactModel>> TYPE_CONTACT_MD = new TypeToken<List<WebBusinessActivity.SelectContactModel>>(){};
}
