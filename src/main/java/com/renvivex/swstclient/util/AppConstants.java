/*
 * Holds the client's shared numeric and string values as fields of one interface, grouped by
 * prefix into header codes, frame codes, error codes, message types, commands, states, events,
 * actions and further families, plus string keys and a scale factor. Every field is implicitly
 * public, static and final. All fields except DEFAULT_SCALE are compile-time constants, which
 * javac copies into each class that reads them, so a changed value takes effect only in classes
 * that are recompiled. The same number appears in several groups; 101, for example, is a command,
 * an event, an action and a result. A value should therefore be compared only against the group it
 * was read for.
 */
package com.renvivex.swstclient.util;

/**
 * Code can implement this interface to use the names without qualification, or can refer to them
 * as AppConstants.NAME. Only DEFAULT_SCALE needs the interface to be initialized. Reading the
 * other fields, which are constant expressions, does not run that initializer and does not call
 * ChannelUtils.
 */
public interface AppConstants {
	/**
	 * Every byte field here is at most 118, which is inside the signed byte range of -128 to 127,
	 * so each literal fits without a cast.
	 */
	public static final byte HEADER_CODE_2 = 2;
	public static final byte HEADER_CODE_5 = 5;
	public static final byte HEADER_CODE_10 = 10;

	/**
	 * 65536 is 2 to the 16th, that is 64 KiB.
	 */
	public static final int BUFFER_SIZE = 65536;
	/**
	 * The frame codes are declared out of numeric order. Only their values matter, not their order
	 * in the file.
	 */
	public static final int FRAME_CODE_0 = 0;
	public static final int FRAME_CODE_4 = 4;
	public static final int FRAME_CODE_7 = 7;
	public static final int FRAME_CODE_1 = 1;

	/**
	 * All error codes are negative and distinct from one another. ERROR_CODE_MINUS_1 has the same
	 * value as NO_VALUE further down.
	 */
	public static final int ERROR_CODE_MINUS_1 = -1;
	public static final int ERROR_CODE_MINUS_100 = -100;
	public static final int ERROR_CODE_MINUS_101 = -101;
	public static final int ERROR_CODE_MINUS_102 = -102;
	public static final int ERROR_CODE_MINUS_104 = -104;
	public static final int ERROR_CODE_MINUS_105 = -105;

	/**
	 * Message types skip 2; no field in this group has that value.
	 */
	public static final byte MESSAGE_TYPE_0 = 0;
	public static final byte MESSAGE_TYPE_1 = 1;
	public static final byte MESSAGE_TYPE_3 = 3;
	public static final byte MESSAGE_TYPE_4 = 4;
	public static final byte MESSAGE_TYPE_5 = 5;
	public static final byte MESSAGE_TYPE_6 = 6;
	public static final byte MESSAGE_TYPE_7 = 7;
	public static final byte MESSAGE_TYPE_8 = 8;
	public static final byte MESSAGE_TYPE_9 = 9;
	public static final byte MESSAGE_TYPE_10 = 10;
	public static final byte MESSAGE_TYPE_11 = 11;
	public static final byte MESSAGE_TYPE_12 = 12;
	public static final byte MESSAGE_TYPE_13 = 13;
	public static final byte MESSAGE_TYPE_14 = 14;

	/**
	 * Commands are bytes, so a command read from a byte array can be compared with == directly. An
	 * int read from an InputStream lies between 0 and 255, and it also matches here because every
	 * command is below 128.
	 */
	public static final byte COMMAND_0 = 0;
	public static final byte COMMAND_1 = 1;
	public static final byte COMMAND_5 = 5;
	public static final byte COMMAND_101 = 101;
	public static final byte COMMAND_102 = 102;
	public static final byte COMMAND_105 = 105;
	public static final byte COMMAND_106 = 106;
	public static final byte COMMAND_109 = 109;
	public static final byte COMMAND_110 = 110;
	public static final byte COMMAND_111 = 111;
	public static final byte COMMAND_112 = 112;
	public static final byte COMMAND_13 = 13;
	public static final byte COMMAND_114 = 114;
	public static final byte COMMAND_15 = 15;
	public static final byte COMMAND_118 = 118;
	public static final byte COMMAND_18 = 18;

	/**
	 * States run from 1 to 8 with no zero, so a zero-initialized byte field never equals any of
	 * them.
	 */
	public static final byte STATE_1 = 1;
	public static final byte STATE_2 = 2;
	public static final byte STATE_3 = 3;
	public static final byte STATE_4 = 4;
	public static final byte STATE_5 = 5;
	public static final byte STATE_6 = 6;
	public static final byte STATE_7 = 7;
	public static final byte STATE_8 = 8;

	/**
	 * Events are listed out of numeric order, and the values 1, 2, 3, 4, 101 and 102 are shared
	 * with other groups.
	 */
	public static final byte EVENT_1 = 1;
	public static final byte EVENT_101 = 101;
	public static final byte EVENT_102 = 102;
	public static final byte EVENT_2 = 2;
	public static final byte EVENT_21 = 21;
	public static final byte EVENT_22 = 22;
	public static final byte EVENT_23 = 23;
	public static final byte EVENT_24 = 24;
	public static final byte EVENT_25 = 25;
	public static final byte EVENT_26 = 26;
	public static final byte EVENT_27 = 27;
	public static final byte EVENT_28 = 28;
	public static final byte EVENT_29 = 29;
	public static final byte EVENT_3 = 3;
	public static final byte EVENT_4 = 4;
	public static final byte EVENT_61 = 61;
	public static final byte EVENT_62 = 62;
	public static final byte EVENT_63 = 63;

	public static final byte ACTION_101 = 101;
	public static final byte ACTION_1 = 1;
	public static final byte ACTION_2 = 2;
	public static final byte ACTION_3 = 3;
	public static final byte ACTION_4 = 4;
	public static final byte ACTION_102 = 102;
	public static final byte ACTION_103 = 103;
	public static final byte ACTION_105 = 105;

	public static final byte OPERATION_1 = 1;
	public static final byte OPERATION_3 = 3;
	public static final byte OPERATION_4 = 4;
	public static final byte OPERATION_6 = 6;
	public static final byte OPERATION_7 = 7;
	public static final byte OPERATION_8 = 8;
	public static final byte OPERATION_14 = 14;
	public static final byte OPERATION_15 = 15;
	public static final byte OPERATION_102 = 102;
	public static final byte OPERATION_109 = 109;
	public static final byte OPERATION_110 = 110;
	public static final byte OPERATION_111 = 111;
	public static final byte OPERATION_112 = 112;
	public static final byte OPERATION_113 = 113;

	public static final byte SIGNAL_1 = 1;
	public static final byte SIGNAL_2 = 2;
	public static final byte SIGNAL_4 = 4;
	public static final byte SIGNAL_101 = 101;
	public static final byte SIGNAL_102 = 102;
	public static final byte SIGNAL_103 = 103;
	public static final byte SIGNAL_104 = 104;

	public static final byte NOTICE_1 = 1;
	public static final byte NOTICE_2 = 2;
	public static final byte NOTICE_3 = 3;
	public static final byte NOTICE_101 = 101;
	public static final byte NOTICE_103 = 103;

	public static final byte REPLY_1 = 1;
	public static final byte REPLY_2 = 2;
	public static final byte REPLY_101 = 101;
	public static final byte REPLY_103 = 103;

	public static final byte PHASE_1 = 1;
	public static final byte PHASE_101 = 101;

	public static final byte RESULT_101 = 101;
	public static final byte RESULT_102 = 102;
	public static final byte RESULT_103 = 103;

	public static final byte STATUS_5 = 5;
	public static final byte STATUS_107 = 107;

	public static final byte TYPE_1 = 1;
	public static final byte TYPE_101 = 101;
	public static final byte TYPE_2 = 2;
	public static final byte TYPE_102 = 102;
	public static final byte TYPE_103 = 103;
	public static final byte TYPE_4 = 4;

	/**
	 * Header types cover 0 to 9 and then 16 to 19, leaving 10 to 15 unused within this group.
	 */
	public static final byte HEADER_TYPE_0 = 0;
	public static final byte HEADER_TYPE_1 = 1;
	public static final byte HEADER_TYPE_2 = 2;
	public static final byte HEADER_TYPE_3 = 3;
	public static final byte HEADER_TYPE_4 = 4;
	public static final byte HEADER_TYPE_5 = 5;
	public static final byte HEADER_TYPE_6 = 6;
	public static final byte HEADER_TYPE_7 = 7;
	public static final byte HEADER_TYPE_8 = 8;
	public static final byte HEADER_TYPE_9 = 9;
	public static final byte HEADER_TYPE_16 = 16;
	public static final byte HEADER_TYPE_17 = 17;
	public static final byte HEADER_TYPE_18 = 18;
	public static final byte HEADER_TYPE_19 = 19;

	public static final int SHARE_MODE_FLAG = 1;

	/**
	 * The string keys are plain identifiers. If a key names stored data, changing its text means
	 * values saved under the old text are no longer found by code that reads with the new text.
	 */
	public static final String KEY_SHARE = "key_share";
	public static final int PREFERENCE_FLAG_1 = 1;
	public static final int PREFERENCE_FLAG_2 = 2;
	public static final int PREFERENCE_LEVEL_1 = 1;
	public static final String REMOTE_SCREEN = "remote_screen";
	public static final String ANDROID_SENDER_ID = "android_sender_id";

	public static final int LEVEL_1 = 1;
	public static final int LEVEL_2 = 2;
	public static final int LEVEL_3 = 3;
	public static final int LEVEL_5 = 5;
	/**
	 * HAS_VALUE and NO_VALUE differ in sign, so a test of > 0 or < 0 tells them apart as well as
	 * == does.
	 */
	public static final int HAS_VALUE = 1;
	public static final int NO_VALUE = -1;
	public static final int PRIORITY_1 = 1;
	public static final int PRIORITY_2 = 2;
	public static final int PRIORITY_3 = 3;
	public static final int PRIORITY_4 = 4;
	public static final int PRIORITY_5 = 5;
	/**
	 * These codes are ints above the byte range, running consecutively from 273 to 278.
	 */
	public static final int MESSAGE_WHAT_273 = 273;
	public static final int MESSAGE_WHAT_274 = 274;
	public static final int MESSAGE_WHAT_275 = 275;
	public static final int MESSAGE_WHAT_276 = 276;
	public static final int MESSAGE_WHAT_277 = 277;
	public static final int MESSAGE_WHAT_278 = 278;

	public static final int CUSTOM_FLAG_1 = 1;
	public static final int CUSTOM_FLAG_2 = 2;
	public static final int CUSTOM_LEVEL_10 = 10;

	public static final String KEY_MODIFY_DEVICE_NAME = "key_modify_device_name";
	public static final String DEVICE_NAME_KEY = "device_name";
	//The user is login.
	public static final String KEY_IS_LOGIN = "key_is_login";
	public static final String KEY_IS_PICTURE_CODE_SHOW = "key_is_picture_code_show";
	//Access token
	public static final String KEY_ACCESS_TOKEN = "key_access_token";
	public static final String KEY_GRANTED = "key_granted";

	public static final int NETWORK_STATE_1 = 1;
	public static final int NETWORK_STATE_2 = 2;
	public static final int NETWORK_STATE_3 = 3;

	public static final int REQUEST_CODE_11 = 11;
	public static final int REQUEST_CODE_40 = 40;
	public static final String ADVANCED_CODE_KEY = "advanced_code";
	/**
	 * This is not a compile-time constant. It is computed once, when this interface is first
	 * initialized, from ChannelUtils.isHraDevice(), and is 0.5 or 0.9. A later change in that
	 * result is not seen.
	 */
	public static final float DEFAULT_SCALE = ChannelUtils.isHraDevice() ? 0.5f : 0.9f;
	public static final int ACTIVITY_STATE_1 = 1;

	/**
	 * The bit flags are distinct powers of two, so they can be OR-ed into one value and tested
	 * with &. For example, BIT_FLAG_2 | BIT_FLAG_8 gives 10; 10 & BIT_FLAG_2 is nonzero, while 10
	 * & BIT_FLAG_4 is 0. The | result is an int and needs a (byte) cast to be stored back in a
	 * byte.
	 */
	public static final byte BIT_FLAG_1 = 1;
	public static final byte BIT_FLAG_2 = 2;
	public static final byte BIT_FLAG_4 = 4;
	public static final byte BIT_FLAG_8 = 8;

	/**
	 * INDEX_16 stands apart from the run of 0 to 5.
	 */
	public static final int INDEX_0 = 0;
	public static final int INDEX_1 = 1;
	public static final int INDEX_2 = 2;
	public static final int INDEX_3 = 3;
	public static final int INDEX_4 = 4;
	public static final int INDEX_5 = 5;
	public static final int INDEX_16 = 16;
}
