/*
 * Collects string constants used as keys; each value is the literal key text, so renaming a
 * constant is harmless but editing its string changes the key that every user of it reads or
 * writes.
 */
package com.valvirex.android.business.rest;

public interface BusinessConst {

	/**
	 * KEY_LIST_DATA
	 *
	 * 列表数据
	 */
	public static final String KEY_LIST_DATA = "business.response.list.data";

	/**
	 * KEY_LIVE_ID
	 * 直播ID
	 */
	public static final String KEY_LIVE_ID = "liveId";

	/**
	 * KEY_RECORDING_URL
	 * 录屏URL
	 */
	public static final String KEY_RECORDING_URL = "recordingUrl";

	/**
	 * KEY_NEMO_ID
	 * NemoID
	 */
	public static final String KEY_NEMO_ID = "nemoId";

	public static final String KEY_TAG = "tag";

	/**
	 * KEY_EXCEPTION
	 * 异常值
	 */
	public static final String KEY_EXCEPTION = "exception";

	public static final String KEY_AUTO_LOGIN = "autoLogin";

	/**
	 * These keys mix camelCase and snake_case values, and lookups must use the exact spelling and
	 * case given here.
	 */
	public static final String KEY_USER_ID = "userId";
	public static final String KEY_CONF_NUMBER = "confNumber";
	public static final String KEY_REST_MESSAGE = "rest_message";
	public static final String KEY_ISLIMT_RULEVIEW = "islimt_ruleview";
	public static final String KEY_IS_FROM_LOGIN_ACTIVITY = "isFromLoginActivity";
	public static final String KEY_NEED_INIT_BMP = "need_init_bmp";

}
