/*
 * Gathers the app's shared constants in one class: string keys for named fields, Type and Task
 * values grouped under socket, integer codes for message types, message and delete statuses,
 * participant roles and group info events, string keys for call actions, and a fixed list of
 * twenty colors. Every member is static; most are compile-time constants, while the two addresses
 * stay reassignable and LOCAL_FILE_DIR and colorList are computed once when the class is
 * initialized.
 */
package com.quaberix.msgframework.utils;

import android.graphics.Color;
import android.os.Environment;

import java.util.Arrays;
import java.util.List;

public class Consts {

    /**
     * Non-final so it can be reassigned at run time; the starting value holds no address.
     */
    public static String SERVICE_ADDRESS = "";

    /**
     * Same reassignable pattern as SERVICE_ADDRESS.
     */
    public static String WS_ADDRESS = "";

    /**
     * Not a compile-time constant: the external storage root is read once, when Consts is first
     * initialized, and the trailing slash lets a file name be appended directly, as root +
     * "/spec/" + name.
     */
    public static final String LOCAL_FILE_DIR =  Environment.getExternalStorageDirectory() +  "/spec/";//directory for downloaded files


    /**
     * Uses lower snake case, unlike the PascalCase keys below; keys are case-sensitive strings, so
     * the spelling has to match exactly.
     */
    public static final String KEY_INITIAL = "is_initial_data";

    /**
     * From here the keys are mostly PascalCase strings equal in spelling to the field they name;
     * KEY_LOGIN_TOKEN below is the one lower snake case exception in this run.
     */
    public static final String KEY_USER_ID = "UserID";
    public static final String KEY_OLD_USER_ID = "OldUserID";
    public static final String KEY_TYPE = "Type";
    public static final String KEY_ERROR = "Error";
    public static final String KEY_STATUS_TEXT = "StatusText";
    public static final String KEY_LOGIN_TOKEN = "login_token";
    public static final String KEY_GROUP = "Group";
    public static final String KEY_INFO = "Info";
    public static final String KEY_MESSAGES = "Messages";
    public static final String KEY_MESSAGE_AUTH = "MessageAuth";
    public static final String KEY_CONVERSATIONS = "Conversations";
    public static final String KEY_SUCCESS = "Success";
    /**
     * Three separate update date keys, one each for calls, stars and settings.
     */
    public static final String KEY_UPDATE_CALLS_DATE = "UpdateCallsDate";
    public static final String KEY_UPDATE_STARS_DATE = "UpdateStarsDate";
    public static final String KEY_UPDATE_SETTINGS_DATE = "UpdateSettingsDate";
    public static final String KEY_INIT_DATA = "InitData";
    public static final String KEY_DELIVER_DATE = "DeliverDate";
    public static final String KEY_CREATE_DATE = "CreateDate";

    /**
     * Contact fields use lower snake case and split phones and emails into four categories each:
     * mobile, home, work and other.
     */
    public static final String KEY_PHONES_MOBILE = "phones_mobile";
    public static final String KEY_PHONES_HOME = "phones_home";
    public static final String KEY_PHONES_WORK = "phones_work";
    public static final String KEY_PHONES_OTHER = "phones_other";
    public static final String KEY_DISPLAY_NAME = "display_name";
    public static final String KEY_GIVEN_NAME = "given_name";
    public static final String KEY_MIDDLE_NAME = "middle_name";
    public static final String KEY_FAMILY_NAME = "family_name";
    public static final String KEY_EMAILS_HOME = "emails_home";
    public static final String KEY_EMAILS_MOBILE = "emails_mobile";
    public static final String KEY_EMAILS_WORK = "emails_work";
    public static final String KEY_EMAILS_OTHER = "emails_other";

    /**
     * Paired with KEY_BEARER below, whose value ends in a space so a token can follow it directly.
     */
    public static final String KEY_AUTH = "Authorization";
    public static final String KEY_CHANNEL = "Channel";
    public static final String KEY_MESSAGE_ID = "MessageID";
    public static final String KEY_MESSAGE_IDS = "MessageIDs";
    public static final String KEY_VERSION = "Version";
    //message
    public static final String KEY_CONVERSATION_TYPE = "ConversationType";
    /**
     * Keys for per-message fields; the delete, seen and update date keys sit with them.
     */
    public static final String KEY_CHANNEL_ID = "ChannelID";
    public static final String KEY_TO = "To";
    public static final String KEY_FROM = "From";
    public static final String KEY_DELETE_STATUS = "DeleteStatus";
    public static final String KEY_SEEN_DATE = "SeenDate";
    public static final String KEY_MESSAGE_UPDATE_DATE = "MessageUpdateDate";
    public static final String KEY_DEVICE_TYPE = "DeviceType";
    //conversation/channel
    public static final String KEY_UNIQUE_ID = "UniqueID";
    public static final String KEY_VISIBLE_NAME = "VisibleName";
    public static final String KEY_PHOTO_URL = "PhotoURL";
    public static final String KEY_UPDATE_DATE = "UpdateDate";
    public static final String KEY_STATUS = "Status";
    public static final String KEY_GROUP_ID = "GroupID";
    public static final String KEY_GROUP_NAME = "GroupName";
    public static final String KEY_PARTICIPANTS = "Participants";

    public static final String KEY_START_DATE = "StartDate";
    public static final String KEY_END_DATE = "EndDate";
    public static final String KEY_CALL_TYPE = "CallType";
    public static final String KEY_CALL_ID = "CallID";

    //user_settings
    public static final String KEY_STARS_SYNC = "StarSync";
    /**
     * KEY_STARS_SYNC above has the value StarSync, which differs from its constant name; Muteds
     * and Pins are plural names for collections of settings.
     */
    public static final String KEY_MUTEDS = "Muteds";
    public static final String KEY_PINS = "Pins";
    public static final String KEY_MUTED_UNTIL = "MutedUntil";
    public static final String KEY_ROLE = "Role";

    public static final String KEY_PUSH_TOKEN = "PushToken";
    public static final String KEY_EMAIL_ADDRESS = "EmailAddress";
    public static final String KEY_PHONE_NUMBER = "PhoneNumber";
    public static final String KEY_USER_SETTINGS = "UserSettings";

    //channel
    public static final String KEY_GROUP_DESCRIPTION = "GroupDescription";
    /**
     * KEY_TO_DATE and KEY_FROM_DATE form a date range pair; KEY_IS_GROUP and KEY_IS_REMOVE are
     * lower camel case, unlike their neighbours.
     */
    public static final String KEY_CLEAR_DATE = "ClearDate";
    public static final String KEY_OWNER = "Owner";
    public static final String KEY_IS_GROUP = "isGroup";
    public static final String KEY_IS_REMOVE = "isRemove";
    public static final String KEY_TO_DATE = "ToDate";
    public static final String KEY_FROM_DATE = "FromDate";
    public static final String KEY_STARS = "Stars";
    public static final String KEY_RINGTONE = "Ringtone";
    public static final String KEY_RING_TONE_PATH = "RingTonePath";

    //message
    public static final String KEY_LAT = "lat";
    public static final String KEY_LNG = "lng";
    public static final String KEY_LINK = "Link";


    /**
     * Its name pairs it with the VALUE_TASK_* strings defined in this class.
     */
    public static final String KEY_TASK = "Task";

    /**
     * Group and channel management task values, all in lower snake case.
     */
    public static final String VALUE_TASK_CREATE_GROUP = "create_group";
    public static final String VALUE_TASK_UPDATE_GROUP = "update_group";
    public static final String VALUE_TASK_UPSERT_CHANNEL = "upsert_channel";

    //message_type
    public static final int MESSAGE_TYPE_TEXT = 0;
    public static final int MESSAGE_TYPE_PICTURE = 1;
    public static final int MESSAGE_TYPE_VIDEO = 2;
    public static final int MESSAGE_TYPE_LINK = 3;
    public static final int MESSAGE_TYPE_LOCATION = 4;
    public static final int MESSAGE_TYPE_VOICE = 5;
    public static final int MESSAGE_TYPE_CONTACT = 6;
    public static final int MESSAGE_TYPE_INFO = 7;
    public static final int MESSAGE_TYPE_AUDIO = 8;
    public static final int MESSAGE_TYPE_DATE_SEPERATOR = 99;
    public static final int MESSAGE_TYPE_UNREAD = 95;
    public static final int MESSAGE_TYPE_UNANSWERED_CALL = 20;
    public static final int MESSAGE_TYPE_OTHER = 100;

    //message_status
    public static final int MESSAGE_STATUS_WAITING = 0;
    public static final int MESSAGE_STATUS_SEND = 1;
    public static final int MESSAGE_STATUS_DELIVERED = 2;
    public static final int MESSAGE_STATUS_SEEN = 3;
    public static final int MESSAGE_STATUS_DENY = 4;
    public static final int MESSAGE_STATUS_ERROR = 6;

    /**
     * Delete states form their own scale, 0 then 11 and 12, so they share a value with the message
     * statuses only at 0.
     */
    public static final int MESSAGE_STATUS_DELETED_DEFAULT = 0;
    public static final int MESSAGE_STATUS_DELETED_ME = 11;//delete message for me
    public static final int MESSAGE_STATUS_DELETED_EVERYONE = 12;//delete message for everyone

    //participant_role
    public static final int PARTICIPANT_ROLE_OWNER = 0;
    public static final int PARTICIPANT_ROLE_ADMIN = 1;
    public static final int PARTICIPANT_ROLE_DEFAULT = 2;
    public static final int PARTICIPANT_ROLE_DELETED = 3;
    public static final int PARTICIPANT_ROLE_SUBSCRIBER = 10;

    /**
     * Info event codes 0 to 3, one per group membership change.
     */
    public static final int INFO_TYPE_CREATE_GROUP = 0;
    public static final int INFO_TYPE_ADD_PARTICIPANT = 1;
    public static final int INFO_TYPE_REMOVE_PARTICIPANT = 2;
    public static final int INFO_TYPE_LEAVE_GROUP = 3;

    //socket
    public static final String VALUE_TYPE_GET = "get";
    public static final String VALUE_TYPE_SET = "set";
    public static final String VALUE_TYPE_INFO = "info";
    public static final String VALUE_TYPE_RESULT = "result";
    public static final String VALUE_VIDEO = "video";
    public static final String VALUE_AUDIO = "audio";
    public static final String VALUE_TYPE_MESSAGE = "message";

    /**
     * Task names; most are lower snake case, while a few are short codes such as md, ums and gcmr
     * that are used exactly as written.
     */
    public static final String VALUE_TASK_LOGIN = "login";
    public static final String VALUE_TASK_CHANNEL_LEAVE = "channel_leave";
    public static final String VALUE_TASK_GET_CALLS = "get_calls";
    public static final String VALUE_TASK_DELETE_MESSAGES = "delete_messages";
    public static final String VALUE_TASK_DELETE_MESSAGE = "delete_message";
    public static final String VALUE_TASK_CLEAR_CHAT = "clear_chat";
    public static final String VALUE_TASK_UPDATE_CONVERSATION = "update_conversation";
    public static final String VALUE_TASK_CONVERSATION_HISTORY = "conversation_history";
    public static final String VALUE_TASK_MESSAGE_DELIVERED = "md";
    public static final String VALUE_TASK_GET_SETTINGS = "get_settings";
    public static final String VALUE_TASK_UPDATE_SETTINGS = "update_settings";
    public static final String VALUE_TASK_UPDATE_PROFILE = "update_profile";
    public static final String VALUE_TASK_STOP_TYPING = "stop_typing";
    public static final String VALUE_TASK_START_TYPING = "start_typing";
    public static final String VALUE_TASK_UPDATE_MESSAGE_STATUS = "ums";//update message status: update user's message status
    public static final String VALUE_TASK_UPDATED_DATA = "updated_data";

    /**
     * Star sync and group administration task values; the role changes share the group_ prefix.
     */
    public static final String VALUE_TASK_GET_STARS = "get_stars";
    public static final String VALUE_TASK_SET_STARS = "set_stars";
    public static final String VALUE_TASK_GROUP_ADD_PARTICIPANT = "group_add_participant";
    public static final String VALUE_TASK_GROUP_REMOVE_PARTICIPANT = "group_remove_participant";
    public static final String VALUE_TASK_MAKE_ADMIN = "group_make_admin";
    public static final String VALUE_TASK_REMOVE_ADMIN = "group_remove_admin";
    public static final String VALUE_TASK_MAKE_OWNER = "group_make_owner";
    public static final String VALUE_TASK_REGISTER_PUSH_TOKEN = "register_push_token";
    public static final String VALUE_TASK_GET_CHANNEL_MESSAGE_REPORT = "gcmr";

    /**
     * Event values in lower snake case, kept apart from the task names although spelled the same
     * way.
     */
    public static final String VALUE_CONNECTED_FROM_ANOTHER_DEVICE = "connected_from_another_device";
    public static final String VALUE_INVALID_AUTH = "invalid_auth";
    public static final String VALUE_ADD_CALL = "add_call";

    //region call
    public static final String CALL_KEY_PEER_ID = "CALL_KEY_PEER_ID";
    public static final String CALL_KEY_VIDEO_ENABLED = "CALL_KEY_VIDEO_ENABLED";
    public static final String CALL_KEY_VISIBLE_NAME = "CALL_KEY_VISIBLE_NAME";

    public static final String CALL_RESPONSE_ACTION_KEY = "CALL_RESPONSE_ACTION_KEY";
    public static final String CALL_RECEIVE_ACTION = "CALL_RECEIVE_ACTION";
    public static final String CALL_CANCEL_ACTION = "CALL_CANCEL_ACTION";
    //endregion

    public static final String KEY_BEARER = "Bearer ";

    /**
     * Arrays.asList gives a fixed-size list: get and set work, but add or remove throw
     * UnsupportedOperationException. Each #RRGGBB string parses to a fully opaque int, and valid
     * indices are 0 to 19.
     */
    public static final List<Integer> colorList = Arrays.asList(
            Color.parseColor("#C62828"), // Red 800
            Color.parseColor("#1565C0"), // Blue 800
            Color.parseColor("#558B2F"), // Light Green 800
            Color.parseColor("#D84315"), // Deep Orange 800
            Color.parseColor("#AD1457"), // Pink 800
            Color.parseColor("#0277BD"), // Light Blue 800
            Color.parseColor("#9E9D24"), // Lime 800
            Color.parseColor("#4E342E"), // Brown 800
            Color.parseColor("#6A1B9A"), // Purple 800
            Color.parseColor("#F9A825"), // Yellow 800
            Color.parseColor("#00838F"), // Cyan 800
            Color.parseColor("#424242"), // Grey 800
            Color.parseColor("#4527A0"), // Deep Purple 800
            Color.parseColor("#00695C"), // Teal 800
            Color.parseColor("#FF8F00"), // Amber 800
            Color.parseColor("#37474F"), // Blue Grey 800
            Color.parseColor("#283593"), // Indigo 800
            Color.parseColor("#2E7D32"), // Green 800
            Color.parseColor("#EF6C00"), // Orange 800
            Color.parseColor("#B71C1C")  // Red 900
    );
}
