/*
 * Maps each device kind to a fixed integer code and back: valueOf(int) scans values() linearly,
 * nameOf matches the exact constant name, and the is* helpers compare against those lookups.
 */
package com.valvirex.shared;

import android.utils.CommonUtils2;

/**
 * 
 * This enum lists all device types together with their numeric values.
 * 
 */
public enum DeviceType {

	PEOPLE(0), SOFT(1),DESK(5), HARD(2), BROWSER(3), PSTN(4),
	H323(6), BRUCE(7), TVBOX(8),SHTL(9),
	
	NEMONO(99),
	CONFNO(98),GROUP(97);
	
	private int type;
	
	private DeviceType(int type) {
		this.type = type;
	}
	
	public int getValue() {
		return type;
	}
	
	/**
	 * Unknown codes fall back to HARD, not null, so valueOf(42) yields HARD and isH323(42) is
	 * false; declaration order is not numeric order, so use getValue, not ordinal().
	 */
	public static DeviceType valueOf(int value) {
		for (DeviceType deviceType : values()) {
			if (deviceType.type == value)
				return deviceType;
		}	
		return HARD;
	}
	
	public static boolean isH323(int value){		
		return H323 ==  DeviceType.valueOf(value);
	}
	
	public static boolean isBruce(int value){
		return BRUCE ==  DeviceType.valueOf(value);
	}
	
	public static boolean isTVBox(int value){
		return TVBOX ==  DeviceType.valueOf(value);
	}	
	
	public static boolean isPeople(int value){
		return PEOPLE ==  DeviceType.valueOf(value) || SOFT ==  DeviceType.valueOf(value) || DESK ==  DeviceType.valueOf(value);
	}
	
	public static DeviceType nameOf(String name){
		for (DeviceType deviceType : values()) {
			if (deviceType.name().equals(name))
				return deviceType;
		}
		return null;
	}
	
	/**
	 * 当前号用来表示群组电话会议
	 */
	public static boolean isGroup(String alien){
		if(CommonUtils2.isBlank(alien)) return false;
		// Blank or unknown names give false; only the exact, case-sensitive name "GROUP" gives
		// true.
		DeviceType deviceType=nameOf(alien);
		if(deviceType!=null){
			return GROUP == DeviceType.nameOf(alien);
		}
		return false;
	}
	
}
