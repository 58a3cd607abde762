/*
 * Room database for contacts, conversations, messages, calls, stars, groups, participants, message
 * statuses and channels at schema version 13. It is reached through one shared instance that is
 * built lazily. The static context must be set before the first getInstance call. Explicit
 * migrations carry older schemas forward. insertMessage ties several DAOs together through
 * UserInfo.database: it undeletes the target chat, stores the message, then records delivery
 * status for outgoing messages.
 */
package com.quaberix.msgframework.db;

import android.content.Context;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.room.Database;
import androidx.room.Room;
import androidx.room.RoomDatabase;
import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

import com.quaberix.msgframework.utils.Consts;
import com.quaberix.msgframework.utils.UserInfo;

import java.util.ArrayList;

@Database(entities = {Contact.class, Conversation.class, Message.class, Call.class, Star.class, Group.class, Participant.class, MessageStatus.class, Channel.class}, version = 13)
public abstract class AppDatabase extends RoomDatabase {
    // Shared instance. It is replaced whenever getInstance(true) is called and cleared by
    // destroyInstance.
    private static AppDatabase INSTANCE;
    // Must be assigned before the first getInstance call, because Room.databaseBuilder uses it to
    // open the database file.
    public static Context context;

    public abstract ContactDao contactModel();

    public abstract ConversationDao conversationModel();

    public abstract MessageDao messageModel();

    public abstract CallDao callModel();

    public abstract StarDao starModel();

    public abstract GroupDao groupModel();

    public abstract ParticipantDao participantModel();

    public abstract ChannelDao channelModel();

    public abstract MessageStatusDao messageStatusModel();

    // Builds the database on the first call, or again whenever reNew is true. Later
    // getInstance(false) calls reuse that object. Main-thread queries are allowed, so DAO calls
    // made through it may run on the UI thread.
    public static AppDatabase getInstance(boolean reNew) {
        if (INSTANCE == null || reNew) {

            // Room chains migrations by their start and end versions. If a stored version has no
            // path to 13, fallbackToDestructiveMigration drops and recreates every table.
            INSTANCE = Room.databaseBuilder(context, AppDatabase.class, "spexmesaj")
                    .allowMainThreadQueries()
                    .fallbackToDestructiveMigration()
                    .addCallback(roomCallback)
                    .addMigrations(MIGRATION_1_8, MIGRATION_8_9, MIGRATION_9_10, MIGRATION_10_11, MIGRATION_11_12, MIGRATION_12_13)
                    .build();
        }

        return INSTANCE;
    }

    // Moves a version-1 database to 8 by deleting every row in each listed table, without altering
    // any table. ContactWriting and GroupContactWriting are emptied too, although they are not
    // entities of this database.
    private static final Migration MIGRATION_1_8 = new Migration(1, 8) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {

            database.execSQL("DELETE FROM Call");
            database.execSQL("DELETE FROM Contact");
            database.execSQL("DELETE FROM ContactWriting");
            database.execSQL("DELETE FROM Conversation");
            // Group is an SQL keyword, hence the backticks.
            database.execSQL("DELETE FROM `Group`");
            database.execSQL("DELETE FROM GroupContactWriting");
            database.execSQL("DELETE FROM Message");
            database.execSQL("DELETE FROM MessageStatus");
            database.execSQL("DELETE FROM Participant");
            database.execSQL("DELETE FROM Star");
        }
    };

    // Adds a nullable ringTonePath to conversations and groups; existing rows get NULL.
    private static final Migration MIGRATION_8_9 = new Migration(8, 9) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {

            database.execSQL("ALTER TABLE Conversation ADD COLUMN ringTonePath TEXT");
            database.execSQL("ALTER TABLE `Group` ADD COLUMN ringTonePath TEXT");
        }
    };

    private static final Migration MIGRATION_9_10 = new Migration(9, 10) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {

            // A NOT NULL column added to a table that already has rows needs a DEFAULT, so
            // existing contacts get 0.
            database.execSQL("ALTER TABLE Contact ADD COLUMN CompanyID INTEGER NOT NULL DEFAULT 0");
            database.execSQL("ALTER TABLE Contact ADD COLUMN CompanyStatus INTEGER NOT NULL DEFAULT 0");
        }
    };

    private static final Migration MIGRATION_10_11 = new Migration(10, 11) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {

            // Adds ConversationType and then fills it from the old isGroup flag. A group message
            // (isGroup = 1) becomes type 1 and a one-to-one message stays 0, which are the codes
            // insertMessage checks.
            database.execSQL("ALTER TABLE Message ADD COLUMN ConversationType INTEGER NOT NULL DEFAULT 0");
            database.execSQL("ALTER TABLE Star ADD COLUMN ConversationType INTEGER NOT NULL DEFAULT 0");
            database.execSQL("UPDATE Message SET ConversationType = isGroup");
            database.execSQL("UPDATE Star SET ConversationType = isGroup");
        }
    };

    // Older SQLite cannot drop columns with ALTER TABLE, so Message and Star are rebuilt instead.
    // Each step creates a new table, copies the shared columns, drops the old table and renames
    // the new one. Any column left out of the list, such as isGroup, disappears in the copy.
    private static final Migration MIGRATION_11_12 = new Migration(11, 12) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {

            database.execSQL("CREATE TABLE Message_new (MessageID TEXT NOT NULL, `From` TEXT, `To` TEXT, MessageType INTEGER NOT NULL, Body TEXT, ReplyMessage TEXT, ConversationID TEXT, MediaURLs TEXT, CreateDate INTEGER, isForwarded INTEGER, mv INTEGER NOT NULL, UpdateDate INTEGER, DeleteStatus INTEGER NOT NULL, ConversationType INTEGER NOT NULL, isSync INTEGER NOT NULL, PRIMARY KEY(MessageID))");
            database.execSQL("INSERT INTO Message_new (MessageID, `From`, `To`, MessageType, Body, ReplyMessage, ConversationID, MediaURLs, CreateDate, isForwarded, mv, UpdateDate, DeleteStatus, ConversationType, isSync) SELECT MessageID, `From`, `To`, MessageType, Body, ReplyMessage, ConversationID, MediaURLs, CreateDate, isForwarded, mv, UpdateDate, DeleteStatus, ConversationType, isSync FROM Message");
            database.execSQL("DROP TABLE Message");
            // The rename has to come after the drop, because until then the name Message is still
            // taken.
            database.execSQL("ALTER TABLE Message_new RENAME TO Message");
            database.execSQL("CREATE TABLE Star_new (MessageID TEXT NOT NULL, `From` TEXT, `To` TEXT, MessageType INTEGER NOT NULL, Body TEXT, ReplyMessage TEXT, ConversationID TEXT, MediaURLs TEXT, CreateDate INTEGER, isForwarded INTEGER, mv INTEGER NOT NULL, UpdateDate INTEGER, DeleteStatus INTEGER NOT NULL, ConversationType INTEGER NOT NULL, isSync INTEGER NOT NULL, PRIMARY KEY(MessageID))");
            database.execSQL("INSERT INTO Star_new (MessageID, `From`, `To`, MessageType, Body, ReplyMessage, ConversationID, MediaURLs, CreateDate, isForwarded, mv, UpdateDate, DeleteStatus, ConversationType, isSync) SELECT MessageID, `From`, `To`, MessageType, Body, ReplyMessage, ConversationID, MediaURLs, CreateDate, isForwarded, mv, UpdateDate, DeleteStatus, ConversationType, isSync FROM Star");
            database.execSQL("DROP TABLE Star");
            database.execSQL("ALTER TABLE Star_new RENAME TO Star");
        }
    };

    // Creates the Channel table. Its columns must match the Channel entity plus the fields it
    // inherits from BaseConversation, or Room's schema check fails after the migration.
    private static final Migration MIGRATION_12_13 = new Migration(12, 13) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {

            database.execSQL("CREATE TABLE Channel (ChannelID TEXT NOT NULL, ChannelName TEXT, PhotoURL TEXT, ChannelDescription TEXT, Admins TEXT, ParticipantCount INTEGER NOT NULL, clearDate INTEGER, isDeleted INTEGER NOT NULL, isPinned INTEGER NOT NULL, isActive INTEGER, isMuted INTEGER NOT NULL, mutedUntil INTEGER, ringTonePath TEXT, pinDate INTEGER, PRIMARY KEY(ChannelID))");
        }
    };

    // Only drops the reference; the old database object is not closed here. The next getInstance
    // call builds a new one.
    public static void destroyInstance() {
        INSTANCE = null;
    }

    // Logs the database file path when the database is first created and each time it is opened.
    private static final RoomDatabase.Callback roomCallback = new RoomDatabase.Callback() {
        @Override
        public void onCreate(@NonNull SupportSQLiteDatabase db) {
            super.onCreate(db);
            Log.e("testtest", db.getPath());
        }

        @Override
        public void onOpen(@NonNull SupportSQLiteDatabase db) {
            super.onOpen(db);
            Log.e("testtest", db.getPath());
        }
    };

    // ConversationType selects which chat is undeleted: 0 a one-to-one conversation keyed by
    // ConversationID, 1 a group and 2 a channel, both keyed by To. Any other value skips this
    // step. Everything except the message insert runs against UserInfo.database rather than this
    // instance.
    public void insertMessage(Message message) {
        if (message.ConversationType == 0)
            UserInfo.database.conversationModel().setDeleted(false, message.ConversationID);
        else if (message.ConversationType == 1)
            UserInfo.database.groupModel().setDeleted(false, message.To);
        else if (message.ConversationType == 2)
            UserInfo.database.channelModel().setDeleted(false, message.To);

        messageModel().insertMessage(message);
        // Status rows are written only for messages this user sent whose MessageType is below
        // MESSAGE_TYPE_UNANSWERED_CALL.
        if (message.MessageType < Consts.MESSAGE_TYPE_UNANSWERED_CALL && message.fromMe()) {
            // A group gets one status row per participant other than this user, so a group of four
            // including me yields three rows. Every other type, channels included, gets a single
            // row addressed to To. Synced messages start as MESSAGE_STATUS_SEND and unsynced ones
            // as MESSAGE_STATUS_WAITING.
            if (message.ConversationType == 1) {
                ArrayList<MessageStatus> insertArray = new ArrayList<MessageStatus>();
                for (Participant p : UserInfo.database.participantModel().getParticipants(message.To)) {
                    if (!p.UserID.contentEquals(UserInfo.myUserID))
                        insertArray.add(new MessageStatus(message.MessageID, p.UserID, (message.isSync) ? Consts.MESSAGE_STATUS_SEND : Consts.MESSAGE_STATUS_WAITING, null, null, message.getUniqueID()));
                }
                UserInfo.database.messageStatusModel().insertMessageStatus(insertArray);
            } else {
                MessageStatus ms = new MessageStatus(message.MessageID, message.To, (message.isSync) ? Consts.MESSAGE_STATUS_SEND : Consts.MESSAGE_STATUS_WAITING, null, null, message.getUniqueID());
                UserInfo.database.messageStatusModel().insertMessageStatus(ms);
            }
        }
    }
}
