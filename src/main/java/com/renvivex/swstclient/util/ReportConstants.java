/*
 * Holds the string constants used for analytics reporting, in three nested classes: parameter
 * keys, event names and parameter values. The strings are what reach Analytics through
 * EventReporter. Changing a string changes the recorded name, while renaming a constant only
 * affects code. ParamKeys and EventNames extend library base classes, so constants declared there
 * are also reachable through them.
 */
package com.renvivex.swstclient.util;

import com.renvivex.analytics.constants.BaseEventNames;
import com.renvivex.analytics.constants.BaseParamKeys;

/**
 * Nested classes of an interface are implicitly public and static, so callers write
 * ReportConstants.EventNames.X without any instance; the interface declares no methods.
 */
public interface ReportConstants {

    /**
     * Keys for event parameters. A field here with the same name as one in BaseParamKeys would
     * hide the inherited one.
     */
    class ParamKeys extends BaseParamKeys {

        /**
         * Every key in this class is a lowercase snake_case string, and that string, not the field
         * name, is what reaches Analytics.
         */
        public static final String PLATFORM = "platform";

        /**
         * A separate key from platform, so both can be sent in one event.
         */
        public static final String PLATFORM_TYPE = "platform_type";

        public static final String OS_BIT = "os_bit";

        /**
         * The sent key is the short form mem, not memory.
         */
        public static final String MEMORY = "mem";

        public static final String SCREEN_SIZE = "screen_size";

        public static final String ACCOUNT_TYPE = "account_type";

        public static final String CHANNEL_BAND = "channel_band";

        /**
         * 引导功能类型key
         */
        public static final String FUNC = "func";

        /**
         * 登录验证步骤
         */
        public static final String LOGIN_STEP = "login_step";

        /**
         * In EventReporter no helper fills this key; it can only go out through the generic
         * trackEvent overloads that take a key or a map.
         */
        public static final String INPUT_TYPE = "input_type";

        /**
         * EventReporter.trackHelp sends its loginStep argument under this key.
         */
        public static final String HELP_TYPE = "help_type";

        public static final String AUTHORIZATION_WINDOW = "authorization_window";

        public static final String SWITCH_STATE = "switch_state";

        public static final String QUIZ_MODE = "quiz_mode";

        public static final String QUESTION_INDEX = "question_index";
    }

    /**
     * 事件名
     */
    class EventNames extends BaseEventNames {

        /**
         * Prefix strings. The full names below are written out as literals rather than built from
         * these, so changing a prefix renames nothing. Most full names begin with client_, with
         * some of the other prefixes appearing after it, as media_ does in client_media_use.
         */
        public static final String CLIENT_ = "client_";
        public static final String MEDIA_ = "media_";
        /**
         * The screen-projection events below use the push_screen_ segment, not this one.
         */
        public static final String SCREEN_MIRRORING_ = "screen_mirroring_";
        public static final String PHOTO_ = "photo_";
        /**
         * The document events below use the document segment rather than file_.
         */
        public static final String FILE_ = "file_";
        public static final String CONTROL_ = "control_";
        public static final String CAMERA_ = "camera_";
        /**
         * The desktop events below use desktop_mirror_, not this desktop_mirroring_ form.
         */
        public static final String DESKTOP_MIRRORING_ = "desktop_mirroring_";

        /**
         * 应用内使用时长
         */
        public static final String CLIENT_APP_USE = "client_app_use";
        /**
         * 发起一次连接
         */
        public static final String CLIENT_CONNECT_TRY = "client_connect_try";
        /**
         * 成功连接一次
         */
        public static final String CLIENT_CONNECT_SUCCESS = "client_connect_success";

        /**
         * 引导成功点击次数
         */
        public static final String CLIENT_FIRST_USE_FUNCTION = "client_first_use_function";

        /**
         * 完全屏幕操作
         */
        public static final String CLIENT_FULL_SCREEN_SWITCH = "client_full_screen_switch";
        /**
         * Confirm and cancel share the client_full_screen_ stem with the switch event above.
         */
        public static final String CLIENT_FULL_SCREEN_CONFIRM = "client_full_screen_confirm";
        public static final String CLIENT_FULL_SCREEN_CANCEL = "client_full_screen_cancel";

        /**
         * 登录流程
         */
        public static final String CLIENT_ACCOUNT_CLEAR = "client_account_clear";
        public static final String CLIENT_ACCOUNT_INPUT_NEXT = "client_account_input_next";
        public static final String CLIENT_ACCOUNT_SHOW_PASSWORD = "client_account_show_password";

        public static final String CLIENT_ACCOUNT_LOGIN = "client_account_login";
        public static final String CLIENT_ACCOUNT_BIND = "client_account_bind";

        /**
         * The dynamicCode part is mixed case, and that case is kept in the sent name, unlike most
         * of the lowercase names here.
         */
        public static final String CLIENT_ACCOUNT_REGISTER_DYNAMICCODE_CANCEL = "client_account_register_dynamicCode_cancel";
        /**
         * Sent by EventReporter.trackSendCode when isDynamicCode is true, with the login step
         * under LOGIN_STEP.
         */
        public static final String CLIENT_ACCOUNT_SEND_DYNAMICCODE = "client_account_send_dynamicCode";
        /**
         * Sent by trackSendCode when isDynamicCode is false. A null or empty login step suppresses
         * both this and the send event.
         */
        public static final String CLIENT_ACCOUNT_RESEND_DYNAMICCODE = "client_account_resend_dynamicCode";
        public static final String CLIENT_ACCOUNT_REGISTER = "client_account_register";

        /**
         * Sent by EventReporter.trackHelp, whose only parameter goes under HELP_TYPE.
         */
        public static final String CLIENT_ACCOUNT_HELP = "client_account_help";
        public static final String CLIENT_ACCOUNT_REGISTER_PROTOCOL = "client_account_register_protocol";
        public static final String CLIENT_ACCOUNT_SET_USERINFO = "client_account_set_userinfo";

        public static final String CLIENT_ACCOUNT_FORGET = "client_account_forget";

        /**
         * 忘记密码：[取消]
         */
        public static final String CLIENT_ACCOUNT_RESET_CANCEL = "client_account_reset_cancel";
        /**
         * 忘记密码：[准备去重置密码]
         */
        public static final String CLIENT_ACCOUNT_RESET_PREPARE = "client_account_reset_prepare";
        /**
         * 忘记密码：[确定]
         */
        public static final String CLIENT_ACCOUNT_RESET_DETERMINE = "client_account_reset_determine";

        /**
         * 忘记密码：[立即注册]
         */
        public static final String CLIENT_ACCOUNT_REGISTER_NOW = "client_account_register_now";

        /**
         * AGREE, REJECT and CLOSE carry no client_ prefix, unlike the surrounding event names.
         */
        public static final String AGREE = "agree";
        public static final String REJECT = "reject";

        public static final String CLOSE = "close";

        /**
         * Showing and hiding are two separate events rather than one event with a state parameter.
         */
        public static final String CLIENT_CONNECT_SHOW_VIEW = "client_connect_show_view";

        public static final String CLIENT_CONNECT_HIDE_VIEW = "client_connect_hide_view";

        /**
         * 连接失败
         */
        public static final String CLIENT_CONNECT_FAILURE = "client_connect_failure";

        /**
         * 主动断开连接
         */
        public static final String CLIENT_CONNECT_DISCONNECT = "client_connect_disconnect";

        /**
         * 连接过程中-[X]
         */
        public static final String CLIENT_CONNECT_CANCEL = "client_connect_cancel";

        /**
         * 屏幕投影失败
         */
        public static final String CLIENT_PUSH_SCREEN_FAILURE = "client_push_screen_failure";

        /**
         * 使用屏幕投影功能时长
         */
        public static final String CLIENT_PUSH_SCREEN_RUNNING_TIME = "client_push_screen_running_time";

        /**
         * 屏幕投影连接授权请求（可多次触发）
         */
        public static final String CLIENT_PUSH_SCREEN_AUTHORITY_START = "client_push_screen_authority_start";

        /**
         * 屏幕投影连接授权请求-取消
         */
        public static final String CLIENT_PUSH_SCREEN_AUTHORITY_CANCEL = "client_push_screen_authority_cancel";

        /**
         * 屏幕投影-请求后使用中-取消
         */
        public static final String CLIENT_PUSH_SCREEN_CANCEL_REQUEST = "client_push_screen_cancel_request";

        /**
         * Entry events for photo and camera projection, sent under their own names apart from the
         * failure and running-time events below.
         */
        public static final String CLIENT_PHOTO_USE = "client_photo_use";

        public static final String CLIENT_CAMERA_USE = "client_camera_use";

        /**
         * 点击开启按钮次数：（关-开）
         */
        public static final String CLIENT_PUSH_SCREEN_START = "client_push_screen_start";

        /**
         * 点击开启按钮次数：（开-关）
         */
        public static final String CLIENT_PUSH_SCREEN_STOP = "client_push_screen_stop";

        /**
         * Restart and cancel complete the push-screen button events next to start and stop above.
         */
        public static final String CLIENT_PUSH_SCREEN_RESTART = "client_push_screen_restart";

        public static final String CLIENT_PUSH_SCREEN_CANCEL = "client_push_screen_cancel";

        /**
         * Switch, confirm and cancel follow the same three-name pattern as the full-screen events.
         */
        public static final String CLIENT_PIN_ADVANCE_SWITCH = "client_pin_advance_switch";
        public static final String CLIENT_PIN_ADVANCE_CONFIRM = "client_pin_advance_confirm";
        public static final String CLIENT_PIN_ADVANCE_CANCEL = "client_pin_advance_cancel";

        public static final String CLIENT_PHOTO_CHANGE_ALBUM = "client_photo_change_album";

        /**
         * This and the next three names extend client_photo_mirror with a sub-action.
         */
        public static final String CLIENT_PHOTO_MIRROR = "client_photo_mirror";

        public static final String CLIENT_PHOTO_MIRROR_CHANGE_PHOTO = "client_photo_mirror_change_photo";

        public static final String CLIENT_PHOTO_MIRROR_ZOOM = "client_photo_mirror_zoom";

        public static final String CLIENT_PHOTO_MIRROR_BACK = "client_photo_mirror_back";

        /**
         * 摄像头投影失败
         */
        public static final String CLIENT_CAMERA_FAILURE = "client_camera_failure";

        /**
         * 使用摄像头投影功能时长
         */
        public static final String CLIENT_CAMERA_RUNNING_TIME = "client_camera_running_time";

        /**
         * 使用摄像头投影-返回
         */
        public static final String CLIENT_CAMERA_CANCEL = "client_camera_cancel";

        /**
         * 照片投影失败
         */
        public static final String CLIENT_PHOTO_FAILURE = "client_photo_failure";

        /**
         * 使用照片投影功能时长
         */
        public static final String CLIENT_PHOTO_RUNNING_TIME = "client_photo_running_time";

        /**
         * 拍照、调节亮度（-）
         */
        public static final String CLIENT_CAMERA_CLOSE_LIGHT = "client_camera_close_light";

        /**
         * 拍照、调节亮度（+）
         */
        public static final String CLIENT_CAMERA_OPEN_LIGHT = "client_camera_open_light";

        /**
         * 拍照、点击快门
         */
        public static final String CLIENT_CAMERA_START = "client_camera_start";

        /**
         * 拍照 -暂停
         */
        public static final String CLIENT_CAMERA_PAUSE = "client_camera_pause";

        /**
         * 拍照 -清晰
         */
        public static final String CLIENT_CAMERA_SWITCH_HD = "client_camera_switch_hd";

        /**
         * 拍照（流畅）
         */
        public static final String CLIENT_CAMERA_SWITCH_SMOOTH = "client_camera_switch_smooth";

        /**
         * 照片投影-使用-取消
         */
        public static final String CLIENT_PHOTO_CANCEL_REQUEST = "client_photo_cancel_request";

        /**
         * 照片投影-使用-返回列表
         */
        public static final String CLIENT_PHOTO_SWITCH2LIST = "client_photo_switch2list";

        /**
         * 照片投影-使用-返回预览
         */
        public static final String CLIENT_PHOTO_SWITCH2PREVIEW = "client_photo_switch2preview";

        /**
         * 文件投影失败
         */
        public static final String CLIENT_DOCUMENT_FAILURE = "client_document_failure";

        /**
         * 文件请求-选择后使用中-关闭
         */
        public static final String CLIENT_DOCUMENT_CANCEL = "client_document_cancel";

        /**
         * Shares the client_document_ stem with the cancel, failure, use and back events.
         */
        public static final String CLIENT_DOCUMENT_START = "client_document_start";

        /**
         * 文件投影-取消
         */
        public static final String CLIENT_DOCUMENT_CANCEL_REQUEST = "client_document_cancel_request";

        /**
         * 连接时长
         */
        public static final String CLIENT_CONNECT_STARTING_TIME = "client_connect_starting_time";

        /**
         * 连接状态时长
         */
        public static final String CLIENT_CONNECT_CONNECTING_TIME = "client_connect_connecting_time";

        /**
         * 多媒体入口
         */
        public static final String CLIENT_MEDIA_USE = "client_media_use";

        /**
         * 多媒体-返回
         */
        public static final String CLIENT_MEDIA_BACK = "client_media_back";

        /**
         * 点击多媒体-视频-使用（连接成功/保持连接）
         */
        public static final String CLIENT_MEDIA_VIDEO_MIRROR = "client_media_video_mirror";

        /**
         * 点击多媒体-音频-使用（连接成功/保持连接）
         */
        public static final String CLIENT_MEDIA_AUDIO_MIRROR = "client_media_audio_mirror";

        /**
         * 返回多媒体投影列表（视频）
         */
        public static final String CLIENT_MEDIA_VIDEO_SWITCH2LIST = "client_media_video_switch2list";

        /**
         * 返回多媒体投影预览（视频）
         */
        public static final String CLIENT_MEDIA_VIDEO_SWITCH2PREVIEW = "client_media_video_switch2preview";

        /**
         * 返回多媒体投影（视频）-暂停
         */
        public static final String CLIENT_MEDIA_VIDEO_PAUSE = "client_media_video_pause";

        /**
         * 返回多媒体投影（音频）-暂停
         */
        public static final String CLIENT_MEDIA_AUDIO_PAUSE = "client_media_audio_pause";

        /**
         * 返回多媒体投影（视频）-播放
         */
        public static final String CLIENT_MEDIA_VIDEO_PLAY = "client_media_video_play";

        /**
         * 返回多媒体投影（音频）-播放
         */
        public static final String CLIENT_MEDIA_AUDIO_PLAY = "client_media_audio_play";

        /**
         * 返回多媒体投影（视频）-调节音量（+）
         */
        public static final String CLIENT_MEDIA_VIDEO_VOLUP = "client_media_video_volup";

        /**
         * 返回多媒体投影（音频）-调节音量（+）
         */
        public static final String CLIENT_MEDIA_AUDIO_VOLUP = "client_media_audio_volup";

        /**
         * 返回多媒体投影（视频）-调节音量（-）
         */
        public static final String CLIENT_MEDIA_VIDEO_VOLDN = "client_media_video_voldn";

        /**
         * 返回多媒体投影（音频）-调节音量（-）
         */
        public static final String CLIENT_MEDIA_AUDIO_VOLDN = "client_media_audio_voldn";

        /**
         * 返回多媒体投影（视频）-播放进度
         */
        public static final String CLIENT_MEDIA_VIDEO_PROGRESSBAR = "client_media_video_progressbar";

        /**
         * 返回多媒体投影（音频）-播放进度
         */
        public static final String CLIENT_MEDIA_AUDIO_PROGRESSBAR = "client_media_audio_progressbar";

        /**
         * 返回多媒体投影（视频）-停止
         */
        public static final String CLIENT_MEDIA_VIDEO_STOP = "client_media_video_stop";

        /**
         * 返回多媒体投影（音频）-停止
         */
        public static final String CLIENT_MEDIA_AUDIO_STOP = "client_media_audio_stop";

        /**
         * 多媒体-视频-返回
         */
        public static final String CLIENT_MEDIA_VIDEO_BACK = "client_media_video_back";

        /**
         * 多媒体-音频-返回
         */
        public static final String CLIENT_MEDIA_AUDIO_BACK = "client_media_audio_back";

        /**
         * 多媒体播放时长
         */
        public static final String CLIENT_MEDIA_RUNNING_TIME = "client_media_running_time";

        /**
         * 多媒体-视频-取消
         */
        public static final String CLIENT_MEDIA_VIDEO_CANCEL_REQUEST = "client_media_video_cancel_request";

        /**
         * 多媒体-音频-取消
         */
        public static final String CLIENT_MEDIA_AUDIO_CANCEL_REQUEST = "client_media_audio_cancel_request";

        /**
         * 多媒体投影失败次数
         */
        public static final String CLIENT_MEDIA_FAILURE = "client_media_failure";

        /**
         * 多媒体关闭播放
         */
        public static final String CLIENT_MEDIA_CLOSE = "client_media_close";

        /**
         * 设置-关于-点击[版本号]
         */
        public static final String CLIENT_SETTINGS_ABOUT_DETAIL_VERSION = "client_settings_about_detail_version";
        /**
         * Leaving settings, a different name from CLIENT_SETTINGS_ABOUT_BACK for the about page.
         */
        public static final String CLIENT_SETTINGS_BACK = "client_settings_back";

        /**
         * 设置-关于-[版本更新-立即升级]
         */
        public static final String CLIENT_SETTINGS_ABOUT_UPDATE = "client_settings_about_update";

        /**
         * 版本升级中断下载，重新下载
         */
        public static final String CLIENT_SETTINGS_ABOUT_DOWNLOAD_AGAIN = "client_settings_about_download_again";

        /**
         * 版本升级中，正在下载
         */
        public static final String CLIENT_SETTINGS_ABOUT_DOWNLOAD_PAUSE = "client_settings_about_download_pause";

        /**
         * 版本升级中断下载，继续下载
         */
        public static final String CLIENT_SETTINGS_ABOUT_DOWNLOAD_RESUME = "client_settings_about_download_resume";

        /**
         * 返回-关于
         */
        public static final String CLIENT_SETTINGS_ABOUT_BACK = "client_settings_about_back";

        /**
         * 远程控制失败次数
         */
        public static final String CLIENT_REMOTE_CONTROL_FAILURE = "client_remote_control_failure";

        /**
         * 使用远程控制功能时长
         */
        public static final String CLIENT_REMOTE_CONTROL_RUNNING_TIME = "client_remote_control_running_time";

        /**
         * 返回远程控制
         */
        public static final String CLIENT_REMOTE_BACK = "client_remote_back";

        /**
         * client_ appears twice in this value, once as the common prefix and once inside
         * show_client_screen.
         */
        public static final String CLIENT_SHOW_CLIENT_SCREEN = "client_show_client_screen";

        public static final String CLIENT_REMOTE_MORE = "client_remote_more";

        /**
         * 远程控制-请求后使用中-取消
         */
        public static final String CLIENT_REMOTE_CANCEL_REQUEST = "client_remote_cancel_request";

        /**
         * 入口点击量
         */
        public static final String CLIENT_REMOTE_USE = "client_remote_use";

        /**
         * Camera counterpart of the photo, document and media cancel-request events.
         */
        public static final String CLIENT_CAMERA_CANCEL_REQUEST = "client_camera_cancel_request";

        /**
         * Desktop-mirror events use the desktop_mirror_ segment; use, cancel, stop, keyboard and
         * send_message are separate names.
         */
        public static final String CLIENT_DESKTOP_MIRROR_USE = "client_desktop_mirror_use";

        public static final String CLIENT_DESKTOP_MIRROR_CANCEL = "client_desktop_mirror_cancel";

        public static final String CLIENT_DESKTOP_MIRROR_STOP = "client_desktop_mirror_stop";

        public static final String CLIENT_DESKTOP_MIRROR_KEYBOARD = "client_desktop_mirror_keyboard";

        public static final String CLIENT_DESKTOP_MIRROR_SEND_MESSAGE = "client_desktop_mirror_send_message";

        /**
         * 桌面投影-选择后使用中-关闭
         */
        public static final String CLIENT_DESKTOP_MIRROR_CANCEL_REQUEST = "client_desktop_mirror_cancel_request";

        /**
         * 桌面投影失败次数
         */
        public static final String CLIENT_DESKTOP_MIRROR_FAILURE = "client_desktop_mirror_failure";

        /**
         * 使用桌面投影功能时长
         */
        public static final String CLIENT_DESKTOP_MIRROR_RUNNING_TIME = "client_desktop_mirror_running_time";

        /**
         * Mode and desktop events share the client_remote_ stem with CLIENT_REMOTE_USE and
         * CLIENT_REMOTE_BACK.
         */
        public static final String CLIENT_REMOTE_TOUCHPAD_MODE = "client_remote_touchpad_mode";

        public static final String CLIENT_REMOTE_MOTION_MODE = "client_remote_motion_mode";

        public static final String CLIENT_REMOTE_DESKTOP = "client_remote_desktop";

        /**
         * Entry event for document projection, paired by stem with CLIENT_DOCUMENT_BACK below.
         */
        public static final String CLIENT_DOCUMENT_USE = "client_document_use";

        /**
         * 返回文件投影列表
         */
        public static final String CLIENT_DOCUMENT_BACK = "client_document_back";

        /**
         * 连接-点击[X]
         */
        public static final String CLIENT_CANCEL_DEVICE_MANAGER = "client_cancel_device_manager";

        /**
         * Settings events. Changing, saving and cancelling the name are three separate events.
         */
        public static final String CLIENT_SETTINGS_USE = "client_settings_use";

        public static final String CLIENT_SETTINGS_CHANGE_NAME = "client_settings_change_name";

        public static final String CLIENT_SETTINGS_SAVE_NAME = "client_settings_save_name";

        public static final String CLIENT_SETTINGS_CANCEL_CHANGE_NAME = "client_settings_cancel_change_name";

        public static final String CLIENT_SETTINGS_ABOUT_USE = "client_settings_about_use";

        /**
         * Opening feedback and submitting it are separate events.
         */
        public static final String CLIENT_SETTINGS_FEEDBACK = "client_settings_feedback";

        public static final String CLIENT_SETTINGS_SUBMIT_FEEDBACK = "client_settings_submit_feedback";

        /**
         * Sent by EventReporter.trackCodeWait when isClick is true, and the wait event below when
         * it is false. Both carry LOGIN_STEP even when its value is empty.
         */
        public static final String CLIENT_ACCOUNT_CODE_BACK = "client_account_code_back";
        public static final String CLIENT_ACCOUNT_CODE_WAIT = "client_account_code_wait";

        /**
         * userInfo keeps its mixed case in the sent name.
         */
        public static final String CLIENT_ACCOUNT_USERINFO_WAIT = "client_account_userInfo_wait";

        public static final String CLIENT_ACCOUNT_CLICK_CODE = "client_account_click_code";

        public static final String CLIENT_ACCOUNT_REFRESH_CODE = "client_account_refresh_code";

        public static final String CLIENT_ACCOUNT_EMAIL_RESET = "client_account_email_reset";

        public static final String CLIENT_ACCOUNT_LOGOUT = "client_account_logout";

        /**
         * Entering and leaving the device list are separate events.
         */
        public static final String CLIENT_ENTER_DEVICE_LIST = "client_enter_device_list";

        public static final String CLIENT_EXIT_DEVICE_LIST = "client_exit_device_list";

        public static final String CLIENT_CLOSE_DEVICE_REQUEST_ALERT = "client_close_device_request_alert";

        /**
         * 开启/关闭锁屏
         */
        public static final String CLIENT_LOCK_MODE_SWITCH = "client_lock_mode_switch";

        /**
         * 提交答案
         */
        public static final String CLIENT_QUIZ_COMMIT = "client_quiz_commit";

        /**
         * 重新选择
         */
        public static final String CLIENT_QUIZ_RESELECT = "client_quiz_reselect";

        /**
         * 抢答
         */
        public static final String CLIENT_QUIZ_PREEMPT = "client_quiz_preempt";

        /**
         * 选择题目
         */
        public static final String CLIENT_QUIZ_QUESTION_SELECT = "client_quiz_question_select";

    }

    /**
     * Parameter values rather than keys; nothing in this class ties a value to a particular key.
     */
    class CommonValues {

        /**
         * Question-type values: selection_question here and preempt_question at the end, with
         * single_choice, multi_choice and true_or_false in between.
         */
        public static final String SELECTION_QUESTION = "selection_question";

        /**
         * Capitalised, unlike most values here, and sent exactly as written.
         */
        public static final String PLATFORM_ANDROID = "Android";

        public static final String APP_CLIENT = "Client";

        public static final String BRAND_NAME = "examplebrand";

        public static final String ROLE_STUDENT = "student";

        /**
         * Function names. Each also appears as a segment of the event names above, e.g. media in
         * client_media_use and screen in client_push_screen_start.
         */
        public static final String SCREEN = "screen";
        public static final String MEDIA = "media";
        public static final String PHOTO = "photo";
        public static final String DOCUMENT = "document";
        public static final String CAMERA = "camera";
        public static final String REMOTE = "remote";
        public static final String DESKTOP = "desktop";

        /**
         * login, register and bind match the last word of CLIENT_ACCOUNT_LOGIN,
         * CLIENT_ACCOUNT_REGISTER and CLIENT_ACCOUNT_BIND; reset matches the client_account_reset_
         * names.
         */
        public static final String LOGIN = "login";
        public static final String RESET = "reset";

        public static final String REGISTER = "register";
        public static final String BIND = "bind";

        public static final String ACCOUNT = "account";
        public static final String CODE = "code";
        public static final String PASSWORD = "password";

        public static final String NICKNAME = "nickname";
        public static final String DEVICES = "devices";

        /**
         * Lowercase on and off strings, for values sent as text rather than as booleans.
         */
        public static final String ON = "on";
        public static final String OFF = "off";

        public static final String SINGLE_CHOICE = "single_choice";
        public static final String MULTI_CHOICE = "multi_choice";
        public static final String TRUE_OR_FALSE = "true_or_false";

        public static final String PREEMPT_QUESTION = "preempt_question";
    }
}
