/*
 * Holds app-wide feature switches and server settings as mutable public static fields, so any code
 * can read or reassign them at run time; the values here are only the starting state.
 */
package com.quaberix.msgframework.utils;

public class Config {

    public static boolean showPhoneNumber = true;
    public static boolean encryptionEnabled = false;
    public static boolean smsVerificationEnabled = false;
    public static boolean isSslPinnigActive = true;
    /**
     * The signaling, STUN and TURN fields start null until assigned.
     */
    public static String signalingServerIpPort;
    public static String stunServerIpPort;
    public static String turnServerTcpIpPort;
    public static String turnServerUdpIpPort;
    public static String turnServerUsername;
    public static String turnServerPassword;
    public static String signalingProjectId = "";
    public static boolean starEnabled = false;
    public static boolean ringtoneEnabled = true;
    /**
     * pinEnabled and isPinEnabled are separate flags with opposite starting values.
     */
    public static boolean pinEnabled = false;
    public static boolean isPinEnabled = true;
    public static boolean muteEnabled = false;
    public static boolean logEnabled = false;
    public static boolean screenshotEnabled = false;
    public static boolean searchMessages = false;
    public static boolean isAddNewConversationEnabled = true;
    public static boolean profileNameSurnameEditable = false;

    public static boolean audioCallEnabled = false;
    public static boolean videoCallEnabled = false;

    public static int messageVersion = 1;
}
