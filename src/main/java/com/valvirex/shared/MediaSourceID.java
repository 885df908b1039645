/*
 * Holds media source ID constants; isEmpty treats null and the empty string alike, so callers need
 * no separate null check.
 */
package com.valvirex.shared;

public class MediaSourceID {
	
	public static final String EMPTY_SOURCE_ID				= "";
	/**
	 * 本地预览窗口
	 */
	public static final String SOURCE_ID_LOCAL_PREVIEW 		= "LocalPreviewID";
	

	public static final boolean isEmpty(String sourceID) {
		if (sourceID == null || sourceID.equals(EMPTY_SOURCE_ID)) {
			return true;
		}
		return false;
	}
	
}
