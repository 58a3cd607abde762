/*
 * Stores a ringtone URI as a string on a conversation, group or channel row and syncs settings
 * afterwards. It also turns a stored path back into a Uri and looks up the display name of a
 * content URI.
 */
package com.quaberix.msgframework.manager;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;

import com.quaberix.msgframework.db.BaseConversation;
import com.quaberix.msgframework.db.Channel;
import com.quaberix.msgframework.db.Conversation;
import com.quaberix.msgframework.db.Group;
import com.quaberix.msgframework.utils.UserInfo;

public class RingToneForUserManager {
    public static final int RING_TONE_SCREEN_REQUEST_CODE = 1099;

    /**
     * A null conversation or URI is ignored without a sync, so this method cannot clear a stored
     * ringtone.
     */
    public static void sendRingToneForUser(BaseConversation conversation, Uri uri) {
        if(conversation == null || uri == null)
            return;

        setRingToneForUser(conversation, uri);
        SettingsManager.sendSettings();
    }


    /**
     * Chooses the DAO with instanceof; an object of none of the three classes is updated only in
     * memory.
     */
    private static void setRingToneForUser(BaseConversation conversation, Uri uri){
        conversation.ringTonePath = uri.toString();

        if(conversation instanceof Conversation){
            UserInfo.database.conversationModel().insertConversation((Conversation) conversation);
        }else if(conversation instanceof Group){
            UserInfo.database.groupModel().insertGroup((Group) conversation);
        }else if(conversation instanceof Channel){
            UserInfo.database.channelModel().insertChannel((Channel) conversation);
        }
    }


    /**
     * Returns null for null or empty input and swallows any parse exception, so callers must
     * handle a null result.
     */
    public static Uri getUri(String path){
        try {
            if (path != null && !path.isEmpty()) {
                return Uri.parse(path);
            }
        }catch (Exception e){}
        return null;
    }

    /**
     * Queries the content resolver and reads the DISPLAY_NAME column of the first row. The result
     * is null when the URI is null, the query returns no cursor or no rows, or any step throws;
     * the cursor is closed in every case once it has been opened.
     */
    public static String getFileDisplayName(Uri uri, Context context){
        String name = null;
        try {
            if(uri != null) {
                Cursor returnCursor = context.getContentResolver().query(uri, null, null, null, null, null);
                if(returnCursor != null) {
                    try {
                        if(returnCursor.moveToFirst()) {
                            int nindex = returnCursor.getColumnIndex(
                                    OpenableColumns.DISPLAY_NAME);
                            name = returnCursor.getString(nindex);
                        }
                    } finally {
                        returnCursor.close();
                    }
                }
            }
        }catch (Exception e){

        }
        return name;
    }
}
