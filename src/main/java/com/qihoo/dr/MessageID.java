/*
 * Integer message codes for camera login, discovery, status and firmware update progress, each
 * offset from one private base.
 */
package com.qihoo.dr;

public class MessageID {
	private static final int msgIDBase = 0x00001000;
	
	public static final int CAMERA_LOGIN_SUCCESS = msgIDBase + 1;
	public static final int CAMERA_LOGIN_FAIL = msgIDBase + 2;
	public static final int CAMERA_NOT_FIND = msgIDBase + 3;
	public static final int CAMERA_STATUS_ERROR = msgIDBase + 4;
	
	public static final int FIRMWAREUPDATE_PROGRESS_UPDATE = msgIDBase + 5;
	
}
