/*
 * Holds app-wide constants and string-backed enums used to talk to the recorder and to label UI
 * state. Each enum overrides toString per member to give its text form, and its static getByString
 * (or getByInt) maps that text back, returning null when nothing matches, null input included.
 * Error codes are strings rather than ints, and errorCode2Str turns one into a Chinese message for
 * display. The timing, port and link-type fields are plain values read by other classes, and this
 * class holds no mutable state.
 */
package com.qihoo.dr;

import android.os.Build;

public class Constants {
	
    /**
     * Computed once when the class loads. It is true on every device except one whose Build.BRAND
     * is exactly the brand string here, and compareTo is case-sensitive, so a differently cased
     * brand still yields true. Unlike the literal constants below, it is not a compile-time
     * constant, so callers read it at run time.
     */
    public static final boolean USE_SYSTEM_UI_HIDER = Build.BRAND.compareTo("Meizu") != 0;

	public static final String FIRSTRUN = "FIRSTRUN";
	public static final String CameraListBroadcast = "CAMERALISTBROADCAST";
	public static final String SearchCameraEndBroadcast = "SEARCHCAMERAENDBROADCAST";
	public static final String ChangeTabBroadcast = "CHANGETABBROADCAST";
	public static final String SETTING_INFO = "SETTING_INFO";
	public static final String IsNotInView = "ISNOTINVIEW";
	 
	public static final String J501_DEFAULT_PWD = "12345678";
	/**
	 * The three request codes are distinct (1, 2, 3) so a result callback can tell which player
	 * returned, and reusing a value would merge two cases.
	 */
	public static final int REQUEST_CODE_PLAY_VIEDO_ONLINE = 1;
	public static final int REQUEST_CODE_PLAY_VIEDO_LOCAL = 2;
	public static final int REQUEST_CODE_PLAY_PHOTO_LOCAL = 3;
	
	public static final String FILE_PATH = "/Jalvotro Drive";
	
	/**
	 * Each member's text equals its name, so getByString("C200") gives C200, while "c200" gives
	 * null because equals is case-sensitive.
	 */
	public enum MODEL_TYPE {
		U30 {
			public String toString() {
				return "U30";
			}
		},
		C120 {
			public String toString() {
				return "C120";
			}
		},
		C200 {
			public String toString() {
				return "C200";
			}
		},
		C3S2 {
			public String toString() {
				return "C3S2";
			}
		};

		/**
		 * Tests the names in declaration order through chained ternaries. Adding a member means
		 * adding both a toString body and a branch here, or the new text parses to null.
		 */
		static public MODEL_TYPE getByString(String s) {
			return "U30".equals(s) ? U30 : "C120".equals(s) ? C120 : "C200".equals(s) ? C200
					: "C3S2".equals(s) ? C3S2 : null;
		}
	}
	
	public enum SetupItem {
		VIDEO_RESOLUTION {
			public String toString() {
				return "VIDEO_RESOLUTION";
			}
		},
		PHOTO_RESOLUTION {
			public String toString() {
				return "PHOTO_RESOLUTION";
			}
		},
		WIFIID_PASSWORD {
			public String toString() {
				return "WIFIID_PASSWORD";
			}
		},
		DEFAULT_SETTING {
			public String toString() {
				return "DEFAULT_SETTING";
			}
		},
		FORMAT_SD {
			public String toString() {
				return "FORMAT_SD";
			}
		};

		/**
		 * Same exact-match pattern as the other parsers: unknown or null text returns null, so
		 * callers must check before using the result in a switch, which would throw on null.
		 */
		static public SetupItem getByString(String s) {
			return "VIDEO_RESOLUTION".equals(s) ? VIDEO_RESOLUTION : "PHOTO_RESOLUTION".equals(s) ? PHOTO_RESOLUTION
					: "WIFIID_PASSWORD".equals(s) ? WIFIID_PASSWORD : "DEFAULT_SETTING".equals(s) ? DEFAULT_SETTING
					: "FORMAT_SD".equals(s) ? FORMAT_SD : null;
		}
	}

	/**
	 * Member names cannot start with a digit, so the text form differs from the name. P72060
	 * prints as "720p60" and getByString("720p60") returns P72060, but getByString("P72060")
	 * returns null.
	 */
	public enum VideoResolution {
		P108030 {
			public String toString() {
				return "1080p30";
			}
		},
		P96030 {
			public String toString() {
				return "960p30";
			}
		},
		P72060 {
			public String toString() {
				return "720p60";
			}
		},
		P72030 {
			public String toString() {
				return "720p30";
			}
		},
		WVGA {
			public String toString() {
				return "WVGA";
			}
		};
		
		static public VideoResolution getByString(String s) {
			return "1080p30".equals(s) ? P108030 : "960p30".equals(s) ? P96030 :
				"720p60".equals(s) ? P72060 : "720p30".equals(s) ? P72030 : "WVGA".equals(s) ? WVGA : null;
		}
	}

	/**
	 * Same reversal as VideoResolution: M16 prints as "16M", and only the printed form parses
	 * back.
	 */
	public enum PhotoResolution {
		M16 {
			public String toString() {
				return "16M";
			}
		},
		M5 {
			public String toString() {
				return "5M";
			}
		},
		M3 {
			public String toString() {
				return "3M";
			}
		};
		
		static public PhotoResolution getByString(String s) {
			return "16M".equals(s) ? M16 : "5M".equals(s) ? M5 : "3M".equals(s) ? M3 : null;
		}
	}

	/**
	 * Most members print their own name, but ON_4IN1 and OFF_4IN1 print "4IN1_ON" and "4IN1_OFF".
	 * Enum.valueOf would throw on that text, so parse it with getByString instead.
	 */
	public enum RemoteControlAction {
		ZOOM_IN {
			public String toString() {
				return "ZOOM_IN";
			}
		},
		ZOOM_OUT {
			public String toString() {
				return "ZOOM_OUT";
			}
		},
		LED_LIGHT {
			public String toString() {
				return "LED_LIGHT";
			}
		},
        VIDEO_START {
            public String toString() {
                return "VIDEO_START";
            }
        },
        VIDEO_STOP {
            public String toString() {
                return "VIDEO_STOP";
            }
        },
        VIDEO_PAUSE {
            public String toString() {
                return "VIDEO_PAUSE";
            }
        },
        PHOTO {
            public String toString() {
                return "PHOTO";
            }
        },
        PHOTO_TO_MOBILE {
            public String toString() {
                return "PHOTO_TO_MOBILE";
            }
        },
        SELF_TIMER {
            public String toString() {
                return "SELF_TIMER";
            }
        },
        INVERTER_ON {
            public String toString() {
                return "INVERTER_ON";
            }
        },
        INVERTER_OFF {
            public String toString() {
                return "INVERTER_OFF";
            }
        },
		LOOP_ON {
			public String toString() {
				return "LOOP_ON";
			}
		},
		LOOP_OFF {
			public String toString() {
				return "LOOP_OFF";
			}
		},
		AUDIO_ON {
			public String toString() {
				return "AUDIO_ON";
			}
		},
		AUDIO_OFF {
			public String toString() {
				return "AUDIO_OFF";
			}
		},
        GOCLOUD {
            public String toString() {
                return "GOCLOUD";
            }
        },
        ON_4IN1 {
            public String toString() {
                return "4IN1_ON";
            }
        },
        OFF_4IN1 {
            public String toString() {
                return "4IN1_OFF";
            }
        },
        DEFAULT {
            public String toString() {
                return "DEFAULT";
            }
        },
        FORMATSD {
            public String toString() {
                return "FORMATSD";
            }
        },
        DELETE {
            public String toString() {
                return "DELETE";
            }
        },
        DIRECT_RESTART {
            public String toString() {
                return "DIRECT_RESTART";
            }
        },
        LOGOUT {
            public String toString() {
                return "LOGOUT";
            }
        },
        STREAM_CHANGE {
            public String toString() {
                return "STREAM_CHANGE";
            }
        },
        SUPER_AP {
            public String toString() {
                return "SUPER_AP";
            }
        };
		
		/**
		 * A linear chain of equals tests, one per member, in declaration order. When a member is
		 * added, its text must be added here too, or parsing it gives null.
		 */
		static public RemoteControlAction getByString(String s) {
			return "ZOOM_IN".equals(s) ? ZOOM_IN : "ZOOM_OUT".equals(s) ? ZOOM_OUT :
				"LED_LIGHT".equals(s) ? LED_LIGHT : "VIDEO_START".equals(s) ? VIDEO_START :
                "VIDEO_STOP".equals(s) ? VIDEO_STOP : "VIDEO_PAUSE".equals(s) ? VIDEO_PAUSE :
                "PHOTO".equals(s) ? PHOTO : "PHOTO_TO_MOBILE".equals(s) ? PHOTO_TO_MOBILE :
                "SELF_TIMER".equals(s) ? SELF_TIMER : "INVERTER_ON".equals(s) ? INVERTER_ON :
                "INVERTER_OFF".equals(s) ? INVERTER_OFF : "LOOP_ON".equals(s) ? LOOP_ON :
                "LOOP_OFF".equals(s) ? LOOP_OFF : "AUDIO_ON".equals(s) ? AUDIO_ON :
                "AUDIO_OFF".equals(s) ? AUDIO_OFF : "GOCLOUD".equals(s) ? GOCLOUD :
                "4IN1_ON".equals(s) ? ON_4IN1 : "4IN1_OFF".equals(s) ? OFF_4IN1 :
                "DEFAULT".equals(s) ? DEFAULT : "FORMATSD".equals(s) ? FORMATSD :
                "DELETE".equals(s) ? DELETE : "DIRECT_RESTART".equals(s) ? DIRECT_RESTART :
                "LOGOUT".equals(s) ? LOGOUT : "STREAM_CHANGE".equals(s) ? STREAM_CHANGE :
                "SUPER_AP".equals(s) ? SUPER_AP : null;
		}
	}

	public enum FileChanged {
		CHANGED {
			public String toString() {
				return "CHANGED";
			}
		},
		UNCHANG {
			public String toString() {
				return "UNCHANG";
			}
		};
		
		/**
		 * Any nonzero value, negative included, counts as changed: getByInt(0) gives UNCHANG,
		 * while getByInt(3) and getByInt(-1) give CHANGED.
		 */
		static public FileChanged getByInt(int n) {
			return n == 0 ? UNCHANG : CHANGED;
		}
	}
	
	public enum WIFI_AP_STATE {
		AVAILABLE {
			public String toString() {
				return "Available";
			}
		},
		CONNECTED {
			public String toString() {
				return "Connected";
			}
		},
		DISCONNECTED {
			public String toString() {
				return "Disconnected";
			}
		},
		CONNECTING {
			public String toString() {
				return "Connecting...";
			}
		},
		DISCONNECTING {
			public String toString() {
				return "Disconnecting...";
			}
		};
		
		/**
		 * Accepts the two in-progress states with or without the trailing ellipsis, so both
		 * "Connecting" and the toString form "Connecting..." give CONNECTING. The other three
		 * states need an exact match.
		 */
		static public WIFI_AP_STATE getByString(String s) {
			return "Available".equals(s) ? AVAILABLE : "Connected".equals(s) ? CONNECTED :
				"Disconnected".equals(s) ? DISCONNECTED : ("Connecting".equals(s) || "Connecting...".equals(s)) ? CONNECTING :
				("Disconnecting".equals(s) || "Disconnecting...".equals(s)) ? DISCONNECTING  : null;
		}
		
		 /**
		  * Maps each state to a string resource ID for display, separate from toString, whose
		  * fixed English text is what getByString parses.
		  */
		 public int toStringID() {
			    return this == AVAILABLE ? R.string.ID_Available
	            : this == CONNECTED ? R.string.ID_Connected
	            : this == DISCONNECTED ? R.string.ID_Disconnected
	            : this == CONNECTING ? R.string.ID_Connecting
	            : this == DISCONNECTING ? R.string.ID_Disconnecting
	            : 0;
        }
	}

    /**
     * Codes are strings compared with equals in errorCode2Str, so a numeric code must first become
     * its decimal text, for example -9 to "-9", before lookup.
     */
    public static final String ERROR_CODE_UNKNOWN = "UNKNOWN";
	public static final String ERROR_CODE_INVALID_PASSWORD = "-1";
	public static final String ERROR_CODE_LOST_WIFI_CONNECT = "-2";
    public static final String ERROR_CODE_INVALID_PACKAGE = "-3";
	public static final String ERROR_CODE_INVALID_DATA = "-4";
    public static final String ERROR_CODE_SD_CARD_LOCKED = "-5";
    public static final String ERROR_CODE_SD_CARD_OUTOF_ACTION_RECORDING = "-6";
    public static final String ERROR_CODE_BATTERY_LOW = "-7";
    public static final String ERROR_CODE_NO_SD_CARD = "-8";
    public static final String ERROR_CODE_CAMERA_OCCUPIED = "-9";
    public static final String ERROR_CODE_CAMERA_RECORDING = "-10";
    public static final String ERROR_CODE_CAN_NOT_SAVE = "-11";
    public static final String ERROR_CODE_NO_CAMERA_FINDED = "-12";
    public static final String ERROR_CODE_SD_CARD_OUTOF_LOOP_RECORDING = "-13";
    public static final String ERROR_CODE_CAMERA_BUSY = "-14";
    public static final String ERROR_CODE_CAMERA_EMERGENCY_RECORDING = "-15";
    public static final String ERROR_CODE_CAMERA_UPDATEING = "-16";
	
	/**
	 * 将设备返回的错误码转换为文字信息
	 * @param code 错误码
	 * @return 对应错误码的文字信息
	 */
	public static final String errorCode2Str(String code) {
	    // Null and any unlisted text, ERROR_CODE_UNKNOWN included, fall through to the generic
	    // unknown-error message. Codes -6 and -13 both map to the same SD-full text, and the
	    // loop-recording case is only told apart by the trailing note.
	    return code == null ? "未知错误"
        : code.equals(ERROR_CODE_INVALID_PASSWORD) ? "密码错误" 
        :
        code.equals(ERROR_CODE_LOST_WIFI_CONNECT) ? "已失去与记录仪的WiFi连接"
        :
        code.equals(ERROR_CODE_INVALID_PACKAGE) ? "无效档案"
        :
        code.equals(ERROR_CODE_INVALID_DATA) ? "设置了无效的数据" 
        :
        code.equals(ERROR_CODE_SD_CARD_LOCKED) ? "SD卡被锁定"
        :
        code.equals(ERROR_CODE_SD_CARD_OUTOF_ACTION_RECORDING) ? "SD卡已满"
        :
        code.equals(ERROR_CODE_BATTERY_LOW) ? "电量不足" 
        :
        code.equals(ERROR_CODE_NO_SD_CARD) ? "没有SD卡" 
        :
        code.equals(ERROR_CODE_CAMERA_OCCUPIED) ? "另一台移动设备正在使用记录仪"
        :
        code.equals(ERROR_CODE_CAMERA_RECORDING) ? "记录仪处于录像模式"
        :
        code.equals(ERROR_CODE_CAN_NOT_SAVE) ? "无法保存"
        :
        code.equals(ERROR_CODE_NO_CAMERA_FINDED) ? "未发现记录仪"
        :
        code.equals(ERROR_CODE_SD_CARD_OUTOF_LOOP_RECORDING) ? "SD卡已满" // 循环录像SD卡已满
        :
        code.equals(ERROR_CODE_CAMERA_BUSY) ? "记录仪忙"
        :
        code.equals(ERROR_CODE_CAMERA_EMERGENCY_RECORDING) ? "记录仪正在记录紧急事件"
        :
        code.equals(ERROR_CODE_CAMERA_UPDATEING) ? "记录仪正在升级"
        : "未知错误";
	}
	
	public static final String cameraAPPrifix = "360CAR-";

    public static final String cameraAPPrifix2 = "360行车记录仪";
	
	/**
	 * The UDP search window is twice the HTTP one (10000 versus 5000), and the general link
	 * timeout is thirty times the HTTP link timeout (30000 versus 1000).
	 */
	public static final int UDPAutoSeachCameraTime = 10000;

	public static final int HTTPAutoSeachCameraTime = 5000;

	public static final int CallCameraLinkTimeout = 30000;

	public static final int HttpCallCameraLinkTimeout = 1000;

	public static final int UDPLoadCameraTime = 6000;
	
	public static final int DEST_PORT = 43110;

	/**
	 * As a compile-time constant it is inlined into every class that reads it, so changing it
	 * requires recompiling those classes, and the same holds for the other literal-initialized
	 * fields here.
	 */
	public static final boolean isDebug = true;

	public static final ApiConstant.LINK_TYPE linkType = ApiConstant.LINK_TYPE.SIT_UAT;

    public static final String SIT_UAT_STATIC_IP = null;//测试静态ip

    
    /**
     * Has the same three members as MAIN_CATEGORY_TYPE but with capitalized text ("View" versus
     * "VIEW"), so text from one enum does not parse with the other's getByString.
     */
    public enum PAGE {
        VIEW {
            public String toString() {
                return "View";
            }
        },
        ALBUM {
            public String toString() {
                return "Album";
            }
        },
        SETUP {
            public String toString() {
                return "Setup";
            }
        };

        static public PAGE getByString(String s) {
            return "View".equals(s) ? VIEW : "Album".equals(s) ? ALBUM : "Setup".equals(s) ? SETUP
                    : null;
        }
    }

    public enum MAIN_CATEGORY_TYPE {
        VIEW {
            public String toString() {
                return "VIEW";
            }
        },
        ALBUM {
            public String toString() {
                return "ALBUM";
            }
        },
        SETUP {
            public String toString() {
                return "SETUP";
            }
        };

        static public MAIN_CATEGORY_TYPE getByString(String s) {
            return "VIEW".equals(s) ? VIEW : "ALBUM".equals(s) ? ALBUM : "SETUP".equals(s) ? SETUP
                    : null;
        }
    }

    /**
     * UNKNOWN prints as "Invalid", yet getByString accepts both "Unknown" and "Invalid". Parsing
     * "Unknown" therefore does not round-trip, because it prints back as "Invalid".
     */
    public enum CLOUD_CAMERA_STATUS {
        SEARCHING {
            public String toString() {
                return "Searching...";
            }
        },
        UNKNOWN {
            public String toString() {
                return "Invalid";
            }
        },
        ONLINE {
            public String toString() {
                return "Online";
            }
        },
        OFFLINE {
            public String toString() {
                return "Offline";
            }
        };

        static public CLOUD_CAMERA_STATUS getByString(String s) {
            return "Online".equals(s) ? ONLINE : ("Unknown".equals(s) || "Invalid".equals(s)) ? UNKNOWN
                    : "Searching...".equals(s) ? SEARCHING : "Offline".equals(s) ? OFFLINE : null;
        }
    }

    /**
     * Text values are matched exactly, spaces and case included: "Scannedandsaved" has no spaces,
     * "Not in range" has two, and "not in range" parses to null.
     */
    public enum CLOUD_AP_STATE {
        SCANNED {
            public String toString() {
                return "Scanned";
            }
        },
        SCANNED_SAVED {
            public String toString() {
                return "Scannedandsaved";
            }
        },
        SAVED {
            public String toString() {
                return "Saved";
            }
        },
        NOT_IN_RANGE {
            public String toString() {
                return "Not in range";
            }
        };

        static public CLOUD_AP_STATE getByString(String s) {
            return "Scanned".equals(s) ? SCANNED : "Scannedandsaved".equals(s) ? SCANNED_SAVED
                    : "Saved".equals(s) ? SAVED : "Not in range".equals(s) ? NOT_IN_RANGE : null;
        }
    }
    
    public enum CLOUD_AP_ACTIVE_STATE {
        ACTIVE {
            public String toString() {
                return "Active";
            }
        },
        NONACTIVE {
            public String toString() {
                return "Nonactive";
            }
        };

        static public CLOUD_AP_ACTIVE_STATE getByString(String s) {
            return "Active".equals(s) ? ACTIVE : "Nonactive".equals(s) ? NONACTIVE : null;
        }
    }

    public enum CLOUD_AP_TYPE {
        NORMAL_AP {
            public String toString() {
                return "Normal AP";
            }
        },
        OTHER_AP {
            public String toString() {
                return "Other AP";
            }
        };

        static public CLOUD_AP_TYPE getByString(String s) {
            return "Normal AP".equals(s) ? NORMAL_AP : "Other AP".equals(s) ? OTHER_AP : null;
        }
    }

    /**
     * Text forms are CamelCase without separators, for example P2P_TIMEOUT is "P2PTimeOut", so
     * getByString("P2P_TIMEOUT") returns null.
     */
    public enum LOGOUT_REASON {
        PAUSE {
            public String toString() {
                return "Pause";
            }
        },
        HOME {
            public String toString() {
                return "Home";
            }
        },
        P2P_TIMEOUT {
            public String toString() {
                return "P2PTimeOut";
            }
        },
        RELAY_TIMEOUT {
            public String toString() {
                return "RelayTimeOut";
            }
        },
        CAMERA_DISCONNECT {
            public String toString() {
                return "CameraDisconnect";
            }
        },
        SERVER_DISCONNECT {
            public String toString() {
                return "ServerDisconnect";
            }
        };

        static public LOGOUT_REASON getByString(String s) {
            return "Pause".equals(s) ? PAUSE : "Home".equals(s) ? HOME
                    : "P2PTimeOut".equals(s) ? P2P_TIMEOUT
                            : "RelayTimeOut".equals(s) ? RELAY_TIMEOUT
                                    : "CameraDisconnect".equals(s) ? CAMERA_DISCONNECT
                                            : "ServerDisconnect".equals(s) ? SERVER_DISCONNECT
                                                    : null;
        }
    }

    /**
     * U2_AP prints with a hyphen, "U2-AP", because a hyphen cannot appear in an identifier, and
     * getByString expects only the hyphen form.
     */
    public enum WIFI_AP_TYPE {
        EXTERNAL_AP {
            public String toString() {
                return "External AP";
            }
        },
        U2_AP {
            public String toString() {
                return "U2-AP";
            }
        };

        static public WIFI_AP_TYPE getByString(String s) {
            return "External AP".equals(s) ? EXTERNAL_AP : "U2-AP".equals(s) ? U2_AP : null;
        }
    }
}
