/*
 * Defines the eleven tables of the messaging store and gives out one data-access object per entity
 * group. createOpenHelper hands a RoomOpenHelper delegate to the configured SQLite factory. That
 * delegate creates the schema on a fresh file, drops it on a destructive reset, and checks every
 * table after a migration against the expected layout. createInvalidationTracker and
 * clearAllTables work over the same table list, so observers are told about changes and a full
 * wipe reaches every table. The DAO getters each build their implementation once, on first use,
 * and return that same instance afterwards.
 */
package com.quaberix.msgframework.db;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.HashMap;
import java.util.HashSet;

/**
 * Concrete AppDatabase whose abstract DAO getters are served by the lazily created *_Impl objects
 * below. Each of those objects is given this database as its connection source.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class AppDatabase_Impl extends AppDatabase {
  // Each DAO field is volatile because the getters read it outside the lock. Without volatile, a
  // thread could see a non-null reference before the DAO's constructor writes were visible to it.
  // A null value means "not built yet", and nothing here ever sets a field back to null.
  private volatile MessageStatusDao _messageStatusDao;

  private volatile ParticipantDao _participantDao;

  private volatile GroupDao _groupDao;

  private volatile ChannelDao _channelDao;

  private volatile ContactDao _contactDao;

  private volatile MessageDao _messageDao;

  private volatile ConversationDao _conversationDao;

  private volatile CallDao _callDao;

  private volatile StarDao _starDao;

  // Builds the open helper that all connections go through. The schema logic lives in the
  // anonymous delegate, which is built with schema version 13. The two hash strings after the
  // delegate are what RoomOpenHelper compares against the identity_hash stored in
  // room_master_table when it opens the database.
  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(13) {
      // Runs only when the file holds no schema yet. Every table has a single-column TEXT NOT NULL
      // primary key, so each entity is identified by one string. IF NOT EXISTS lets a re-run leave
      // existing tables and their rows alone.
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // Contact rows are keyed by UserID. CompanyID and CompanyStatus are the only other NOT
        // NULL columns, so an insert that leaves them out fails on the constraint.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `Contact` (`UserID` TEXT NOT NULL, `VisibleName` TEXT, `PhotoURL` TEXT, `StatusText` TEXT, `PhoneNumber` TEXT, `EmailAddress` TEXT, `Role` TEXT, `isActive` INTEGER, `Department` TEXT, `Title` TEXT, `Email` TEXT, `MobilePhone` TEXT, `InternalPhone` TEXT, `CompanyID` INTEGER NOT NULL, `CompanyStatus` INTEGER NOT NULL, PRIMARY KEY(`UserID`))");
        // Names such as From, To and Group are SQL keywords, so every identifier is quoted with
        // backticks. Without them these statements would not parse.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `Message` (`MessageID` TEXT NOT NULL, `From` TEXT, `To` TEXT, `MessageType` INTEGER NOT NULL, `Body` TEXT, `ReplyMessage` TEXT, `ConversationID` TEXT, `MediaURLs` TEXT, `CreateDate` INTEGER, `isForwarded` INTEGER, `mv` INTEGER NOT NULL, `UpdateDate` INTEGER, `DeleteStatus` INTEGER NOT NULL, `ConversationType` INTEGER NOT NULL, `isSync` INTEGER NOT NULL, PRIMARY KEY(`MessageID`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `MessageStatus` (`PK` TEXT NOT NULL, `MessageID` TEXT, `UniqueID` TEXT, `UserID` TEXT, `Status` INTEGER NOT NULL, `DeliverDate` INTEGER, `SeenDate` INTEGER, PRIMARY KEY(`PK`))");
        // Conversation is keyed by ContactID rather than ConversationID, so there is at most one
        // row per contact. ConversationID itself may be null or repeat across rows.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `Conversation` (`clearDate` INTEGER, `isDeleted` INTEGER NOT NULL, `isPinned` INTEGER NOT NULL, `ringTonePath` TEXT, `pinDate` INTEGER, `isMuted` INTEGER NOT NULL, `mutedUntil` INTEGER, `ContactID` TEXT NOT NULL, `ConversationID` TEXT, `CreateDate` INTEGER, `Status` INTEGER NOT NULL, `PhotoURL` TEXT, `VisibleName` TEXT, PRIMARY KEY(`ContactID`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `ContactWriting` (`ContactID` TEXT NOT NULL, `isWriting` INTEGER NOT NULL, PRIMARY KEY(`ContactID`))");
        // The key is GroupID alone, so each group holds at most one ContactID and isWriting pair
        // at a time. Writing a second contact for the same group under REPLACE semantics would
        // overwrite the first.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `GroupContactWriting` (`GroupID` TEXT NOT NULL, `ContactID` TEXT, `isWriting` INTEGER NOT NULL, PRIMARY KEY(`GroupID`))");
        // Group and Channel share their first seven columns with Conversation (clearDate through
        // mutedUntil), which gives the three conversation kinds the same pin, mute and delete
        // state.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `Group` (`clearDate` INTEGER, `isDeleted` INTEGER NOT NULL, `isPinned` INTEGER NOT NULL, `ringTonePath` TEXT, `pinDate` INTEGER, `isMuted` INTEGER NOT NULL, `mutedUntil` INTEGER, `GroupID` TEXT NOT NULL, `GroupName` TEXT, `PhotoURL` TEXT, `GroupDescription` TEXT, `Owner` TEXT, `MessageAuth` INTEGER NOT NULL, `isLDAPGroup` INTEGER, `isActive` INTEGER, PRIMARY KEY(`GroupID`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `Channel` (`clearDate` INTEGER, `isDeleted` INTEGER NOT NULL, `isPinned` INTEGER NOT NULL, `ringTonePath` TEXT, `pinDate` INTEGER, `isMuted` INTEGER NOT NULL, `mutedUntil` INTEGER, `ChannelID` TEXT NOT NULL, `ChannelName` TEXT, `PhotoURL` TEXT, `ChannelDescription` TEXT, `Admins` TEXT, `ParticipantCount` INTEGER NOT NULL, `isActive` INTEGER, PRIMARY KEY(`ChannelID`))");
        // Participant uses a separate PK column, so the same GroupID and UserID pair is not
        // prevented from appearing twice by the schema itself.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `Participant` (`PK` TEXT NOT NULL, `GroupID` TEXT, `UserID` TEXT, `Role` INTEGER NOT NULL, PRIMARY KEY(`PK`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `Call` (`CallID` TEXT NOT NULL, `From` TEXT, `To` TEXT, `Type` TEXT, `Info` TEXT, `StartDate` INTEGER, `EndDate` INTEGER, PRIMARY KEY(`CallID`))");
        // Star has exactly the same 15 column names and nullability as Message, only in a
        // different order. It is keyed by MessageID, so one message can be starred at most once.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `Star` (`MessageID` TEXT NOT NULL, `From` TEXT, `To` TEXT, `MessageType` INTEGER NOT NULL, `Body` TEXT, `ReplyMessage` TEXT, `ConversationID` TEXT, `MediaURLs` TEXT, `DeleteStatus` INTEGER NOT NULL, `CreateDate` INTEGER, `UpdateDate` INTEGER, `isForwarded` INTEGER, `ConversationType` INTEGER NOT NULL, `isSync` INTEGER NOT NULL, `mv` INTEGER NOT NULL, PRIMARY KEY(`MessageID`))");
        // room_master_table holds one row, always written with the fixed id 42. INSERT OR REPLACE
        // keeps it a single row, and its hash must equal the first hash string passed to
        // RoomOpenHelper or opening is refused.
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"371f607607aa43dbcbc3cd3f84cb6283\")");
      }

      // Removes the eleven entity tables but not room_master_table. createAllTables then rewrites
      // the hash row through INSERT OR REPLACE, so running the two in sequence gives a clean
      // schema again.
      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        _db.execSQL("DROP TABLE IF EXISTS `Contact`");
        _db.execSQL("DROP TABLE IF EXISTS `Message`");
        _db.execSQL("DROP TABLE IF EXISTS `MessageStatus`");
        _db.execSQL("DROP TABLE IF EXISTS `Conversation`");
        _db.execSQL("DROP TABLE IF EXISTS `ContactWriting`");
        _db.execSQL("DROP TABLE IF EXISTS `GroupContactWriting`");
        _db.execSQL("DROP TABLE IF EXISTS `Group`");
        _db.execSQL("DROP TABLE IF EXISTS `Channel`");
        _db.execSQL("DROP TABLE IF EXISTS `Participant`");
        _db.execSQL("DROP TABLE IF EXISTS `Call`");
        _db.execSQL("DROP TABLE IF EXISTS `Star`");
      }

      // Runs after the tables were first created. It forwards to every registered callback in list
      // order. mCallbacks is null when none were registered, which is why the null check is
      // needed.
      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      // mDatabase is set first so that the invalidation tracker and the callbacks that follow
      // already see an open database through this instance.
      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        mDatabase = _db;
        // Prepares change tracking on this connection before any callback runs, so data written by
        // an onOpen callback can already be observed.
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      // After migrations, rebuilds the expected layout of each table and compares it with what
      // TableInfo.read finds in the database. The tables are checked in creation order, and the
      // first mismatch throws, which stops opening. For example, a migration that left
      // Contact.CompanyID nullable produces notNull false where true is expected, and the error
      // text prints both layouts.
      @Override
      protected void validateMigration(SupportSQLiteDatabase _db) {
        final HashMap<String, TableInfo.Column> _columnsContact = new HashMap<String, TableInfo.Column>(15);
        // TableInfo.Column takes the name, the type affinity, the NOT NULL flag and the 1-based
        // position in the primary key, where 0 means the column is not part of the key. UserID is
        // therefore the first and only key column.
        _columnsContact.put("UserID", new TableInfo.Column("UserID", "TEXT", true, 1));
        _columnsContact.put("VisibleName", new TableInfo.Column("VisibleName", "TEXT", false, 0));
        _columnsContact.put("PhotoURL", new TableInfo.Column("PhotoURL", "TEXT", false, 0));
        _columnsContact.put("StatusText", new TableInfo.Column("StatusText", "TEXT", false, 0));
        _columnsContact.put("PhoneNumber", new TableInfo.Column("PhoneNumber", "TEXT", false, 0));
        _columnsContact.put("EmailAddress", new TableInfo.Column("EmailAddress", "TEXT", false, 0));
        _columnsContact.put("Role", new TableInfo.Column("Role", "TEXT", false, 0));
        _columnsContact.put("isActive", new TableInfo.Column("isActive", "INTEGER", false, 0));
        _columnsContact.put("Department", new TableInfo.Column("Department", "TEXT", false, 0));
        _columnsContact.put("Title", new TableInfo.Column("Title", "TEXT", false, 0));
        _columnsContact.put("Email", new TableInfo.Column("Email", "TEXT", false, 0));
        _columnsContact.put("MobilePhone", new TableInfo.Column("MobilePhone", "TEXT", false, 0));
        _columnsContact.put("InternalPhone", new TableInfo.Column("InternalPhone", "TEXT", false, 0));
        _columnsContact.put("CompanyID", new TableInfo.Column("CompanyID", "INTEGER", true, 0));
        _columnsContact.put("CompanyStatus", new TableInfo.Column("CompanyStatus", "INTEGER", true, 0));
        // Contact declares no foreign keys and no indices. Both sets start with capacity 0 and go
        // into the expected TableInfo empty.
        final HashSet<TableInfo.ForeignKey> _foreignKeysContact = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesContact = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoContact = new TableInfo("Contact", _columnsContact, _foreignKeysContact, _indicesContact);
        final TableInfo _existingContact = TableInfo.read(_db, "Contact");
        // equals compares the table name and the column map by name, so column order in the live
        // table does not matter, but a missing, extra or retyped column does.
        if (!_infoContact.equals(_existingContact)) {
          throw new IllegalStateException("Migration didn't properly handle Contact(com.quaberix.msgframework.db.Contact).\n"
                  + " Expected:\n" + _infoContact + "\n"
                  + " Found:\n" + _existingContact);
        }
        // Message expects the same 15 columns as its CREATE statement. Five of them (MessageType,
        // mv, DeleteStatus, ConversationType and isSync) must be NOT NULL.
        final HashMap<String, TableInfo.Column> _columnsMessage = new HashMap<String, TableInfo.Column>(15);
        _columnsMessage.put("MessageID", new TableInfo.Column("MessageID", "TEXT", true, 1));
        _columnsMessage.put("From", new TableInfo.Column("From", "TEXT", false, 0));
        _columnsMessage.put("To", new TableInfo.Column("To", "TEXT", false, 0));
        _columnsMessage.put("MessageType", new TableInfo.Column("MessageType", "INTEGER", true, 0));
        _columnsMessage.put("Body", new TableInfo.Column("Body", "TEXT", false, 0));
        _columnsMessage.put("ReplyMessage", new TableInfo.Column("ReplyMessage", "TEXT", false, 0));
        _columnsMessage.put("ConversationID", new TableInfo.Column("ConversationID", "TEXT", false, 0));
        _columnsMessage.put("MediaURLs", new TableInfo.Column("MediaURLs", "TEXT", false, 0));
        _columnsMessage.put("CreateDate", new TableInfo.Column("CreateDate", "INTEGER", false, 0));
        _columnsMessage.put("isForwarded", new TableInfo.Column("isForwarded", "INTEGER", false, 0));
        _columnsMessage.put("mv", new TableInfo.Column("mv", "INTEGER", true, 0));
        _columnsMessage.put("UpdateDate", new TableInfo.Column("UpdateDate", "INTEGER", false, 0));
        _columnsMessage.put("DeleteStatus", new TableInfo.Column("DeleteStatus", "INTEGER", true, 0));
        _columnsMessage.put("ConversationType", new TableInfo.Column("ConversationType", "INTEGER", true, 0));
        _columnsMessage.put("isSync", new TableInfo.Column("isSync", "INTEGER", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysMessage = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesMessage = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoMessage = new TableInfo("Message", _columnsMessage, _foreignKeysMessage, _indicesMessage);
        final TableInfo _existingMessage = TableInfo.read(_db, "Message");
        if (!_infoMessage.equals(_existingMessage)) {
          throw new IllegalStateException("Migration didn't properly handle Message(com.quaberix.msgframework.db.Message).\n"
                  + " Expected:\n" + _infoMessage + "\n"
                  + " Found:\n" + _existingMessage);
        }
        // MessageStatus is keyed by PK, not by MessageID, so several status rows, for example one
        // per UserID, can point at the same message.
        final HashMap<String, TableInfo.Column> _columnsMessageStatus = new HashMap<String, TableInfo.Column>(7);
        _columnsMessageStatus.put("PK", new TableInfo.Column("PK", "TEXT", true, 1));
        _columnsMessageStatus.put("MessageID", new TableInfo.Column("MessageID", "TEXT", false, 0));
        _columnsMessageStatus.put("UniqueID", new TableInfo.Column("UniqueID", "TEXT", false, 0));
        _columnsMessageStatus.put("UserID", new TableInfo.Column("UserID", "TEXT", false, 0));
        _columnsMessageStatus.put("Status", new TableInfo.Column("Status", "INTEGER", true, 0));
        _columnsMessageStatus.put("DeliverDate", new TableInfo.Column("DeliverDate", "INTEGER", false, 0));
        _columnsMessageStatus.put("SeenDate", new TableInfo.Column("SeenDate", "INTEGER", false, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysMessageStatus = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesMessageStatus = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoMessageStatus = new TableInfo("MessageStatus", _columnsMessageStatus, _foreignKeysMessageStatus, _indicesMessageStatus);
        final TableInfo _existingMessageStatus = TableInfo.read(_db, "MessageStatus");
        if (!_infoMessageStatus.equals(_existingMessageStatus)) {
          throw new IllegalStateException("Migration didn't properly handle MessageStatus(com.quaberix.msgframework.db.MessageStatus).\n"
                  + " Expected:\n" + _infoMessageStatus + "\n"
                  + " Found:\n" + _existingMessageStatus);
        }
        // Conversation is validated with ContactID as primary key position 1. A migration that
        // rekeyed the table by ConversationID would fail here.
        final HashMap<String, TableInfo.Column> _columnsConversation = new HashMap<String, TableInfo.Column>(13);
        _columnsConversation.put("clearDate", new TableInfo.Column("clearDate", "INTEGER", false, 0));
        _columnsConversation.put("isDeleted", new TableInfo.Column("isDeleted", "INTEGER", true, 0));
        _columnsConversation.put("isPinned", new TableInfo.Column("isPinned", "INTEGER", true, 0));
        _columnsConversation.put("ringTonePath", new TableInfo.Column("ringTonePath", "TEXT", false, 0));
        _columnsConversation.put("pinDate", new TableInfo.Column("pinDate", "INTEGER", false, 0));
        _columnsConversation.put("isMuted", new TableInfo.Column("isMuted", "INTEGER", true, 0));
        _columnsConversation.put("mutedUntil", new TableInfo.Column("mutedUntil", "INTEGER", false, 0));
        _columnsConversation.put("ContactID", new TableInfo.Column("ContactID", "TEXT", true, 1));
        _columnsConversation.put("ConversationID", new TableInfo.Column("ConversationID", "TEXT", false, 0));
        _columnsConversation.put("CreateDate", new TableInfo.Column("CreateDate", "INTEGER", false, 0));
        _columnsConversation.put("Status", new TableInfo.Column("Status", "INTEGER", true, 0));
        _columnsConversation.put("PhotoURL", new TableInfo.Column("PhotoURL", "TEXT", false, 0));
        _columnsConversation.put("VisibleName", new TableInfo.Column("VisibleName", "TEXT", false, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysConversation = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesConversation = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoConversation = new TableInfo("Conversation", _columnsConversation, _foreignKeysConversation, _indicesConversation);
        final TableInfo _existingConversation = TableInfo.read(_db, "Conversation");
        if (!_infoConversation.equals(_existingConversation)) {
          throw new IllegalStateException("Migration didn't properly handle Conversation(com.quaberix.msgframework.db.Conversation).\n"
                  + " Expected:\n" + _infoConversation + "\n"
                  + " Found:\n" + _existingConversation);
        }
        // ContactWriting expects exactly two columns, and both are NOT NULL.
        final HashMap<String, TableInfo.Column> _columnsContactWriting = new HashMap<String, TableInfo.Column>(2);
        _columnsContactWriting.put("ContactID", new TableInfo.Column("ContactID", "TEXT", true, 1));
        _columnsContactWriting.put("isWriting", new TableInfo.Column("isWriting", "INTEGER", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysContactWriting = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesContactWriting = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoContactWriting = new TableInfo("ContactWriting", _columnsContactWriting, _foreignKeysContactWriting, _indicesContactWriting);
        final TableInfo _existingContactWriting = TableInfo.read(_db, "ContactWriting");
        if (!_infoContactWriting.equals(_existingContactWriting)) {
          throw new IllegalStateException("Migration didn't properly handle ContactWriting(com.quaberix.msgframework.db.ContactWriting).\n"
                  + " Expected:\n" + _infoContactWriting + "\n"
                  + " Found:\n" + _existingContactWriting);
        }
        // For GroupContactWriting, the ContactID column may be null while GroupID and isWriting
        // may not.
        final HashMap<String, TableInfo.Column> _columnsGroupContactWriting = new HashMap<String, TableInfo.Column>(3);
        _columnsGroupContactWriting.put("GroupID", new TableInfo.Column("GroupID", "TEXT", true, 1));
        _columnsGroupContactWriting.put("ContactID", new TableInfo.Column("ContactID", "TEXT", false, 0));
        _columnsGroupContactWriting.put("isWriting", new TableInfo.Column("isWriting", "INTEGER", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysGroupContactWriting = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesGroupContactWriting = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoGroupContactWriting = new TableInfo("GroupContactWriting", _columnsGroupContactWriting, _foreignKeysGroupContactWriting, _indicesGroupContactWriting);
        final TableInfo _existingGroupContactWriting = TableInfo.read(_db, "GroupContactWriting");
        if (!_infoGroupContactWriting.equals(_existingGroupContactWriting)) {
          throw new IllegalStateException("Migration didn't properly handle GroupContactWriting(com.quaberix.msgframework.db.GroupContactWriting).\n"
                  + " Expected:\n" + _infoGroupContactWriting + "\n"
                  + " Found:\n" + _existingGroupContactWriting);
        }
        // Group has 15 columns; MessageAuth is its only NOT NULL column outside the seven shared
        // state columns and the key.
        final HashMap<String, TableInfo.Column> _columnsGroup = new HashMap<String, TableInfo.Column>(15);
        _columnsGroup.put("clearDate", new TableInfo.Column("clearDate", "INTEGER", false, 0));
        _columnsGroup.put("isDeleted", new TableInfo.Column("isDeleted", "INTEGER", true, 0));
        _columnsGroup.put("isPinned", new TableInfo.Column("isPinned", "INTEGER", true, 0));
        _columnsGroup.put("ringTonePath", new TableInfo.Column("ringTonePath", "TEXT", false, 0));
        _columnsGroup.put("pinDate", new TableInfo.Column("pinDate", "INTEGER", false, 0));
        _columnsGroup.put("isMuted", new TableInfo.Column("isMuted", "INTEGER", true, 0));
        _columnsGroup.put("mutedUntil", new TableInfo.Column("mutedUntil", "INTEGER", false, 0));
        _columnsGroup.put("GroupID", new TableInfo.Column("GroupID", "TEXT", true, 1));
        _columnsGroup.put("GroupName", new TableInfo.Column("GroupName", "TEXT", false, 0));
        _columnsGroup.put("PhotoURL", new TableInfo.Column("PhotoURL", "TEXT", false, 0));
        _columnsGroup.put("GroupDescription", new TableInfo.Column("GroupDescription", "TEXT", false, 0));
        _columnsGroup.put("Owner", new TableInfo.Column("Owner", "TEXT", false, 0));
        _columnsGroup.put("MessageAuth", new TableInfo.Column("MessageAuth", "INTEGER", true, 0));
        _columnsGroup.put("isLDAPGroup", new TableInfo.Column("isLDAPGroup", "INTEGER", false, 0));
        _columnsGroup.put("isActive", new TableInfo.Column("isActive", "INTEGER", false, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysGroup = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesGroup = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoGroup = new TableInfo("Group", _columnsGroup, _foreignKeysGroup, _indicesGroup);
        final TableInfo _existingGroup = TableInfo.read(_db, "Group");
        if (!_infoGroup.equals(_existingGroup)) {
          throw new IllegalStateException("Migration didn't properly handle Group(com.quaberix.msgframework.db.Group).\n"
                  + " Expected:\n" + _infoGroup + "\n"
                  + " Found:\n" + _existingGroup);
        }
        // Channel has 14 columns. ParticipantCount is NOT NULL, so every channel row carries a
        // count.
        final HashMap<String, TableInfo.Column> _columnsChannel = new HashMap<String, TableInfo.Column>(14);
        _columnsChannel.put("clearDate", new TableInfo.Column("clearDate", "INTEGER", false, 0));
        _columnsChannel.put("isDeleted", new TableInfo.Column("isDeleted", "INTEGER", true, 0));
        _columnsChannel.put("isPinned", new TableInfo.Column("isPinned", "INTEGER", true, 0));
        _columnsChannel.put("ringTonePath", new TableInfo.Column("ringTonePath", "TEXT", false, 0));
        _columnsChannel.put("pinDate", new TableInfo.Column("pinDate", "INTEGER", false, 0));
        _columnsChannel.put("isMuted", new TableInfo.Column("isMuted", "INTEGER", true, 0));
        _columnsChannel.put("mutedUntil", new TableInfo.Column("mutedUntil", "INTEGER", false, 0));
        _columnsChannel.put("ChannelID", new TableInfo.Column("ChannelID", "TEXT", true, 1));
        _columnsChannel.put("ChannelName", new TableInfo.Column("ChannelName", "TEXT", false, 0));
        _columnsChannel.put("PhotoURL", new TableInfo.Column("PhotoURL", "TEXT", false, 0));
        _columnsChannel.put("ChannelDescription", new TableInfo.Column("ChannelDescription", "TEXT", false, 0));
        _columnsChannel.put("Admins", new TableInfo.Column("Admins", "TEXT", false, 0));
        _columnsChannel.put("ParticipantCount", new TableInfo.Column("ParticipantCount", "INTEGER", true, 0));
        _columnsChannel.put("isActive", new TableInfo.Column("isActive", "INTEGER", false, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysChannel = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesChannel = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoChannel = new TableInfo("Channel", _columnsChannel, _foreignKeysChannel, _indicesChannel);
        final TableInfo _existingChannel = TableInfo.read(_db, "Channel");
        if (!_infoChannel.equals(_existingChannel)) {
          throw new IllegalStateException("Migration didn't properly handle Channel(com.quaberix.msgframework.db.Channel).\n"
                  + " Expected:\n" + _infoChannel + "\n"
                  + " Found:\n" + _existingChannel);
        }
        // Participant expects Role as a NOT NULL INTEGER. GroupID and UserID may be null.
        final HashMap<String, TableInfo.Column> _columnsParticipant = new HashMap<String, TableInfo.Column>(4);
        _columnsParticipant.put("PK", new TableInfo.Column("PK", "TEXT", true, 1));
        _columnsParticipant.put("GroupID", new TableInfo.Column("GroupID", "TEXT", false, 0));
        _columnsParticipant.put("UserID", new TableInfo.Column("UserID", "TEXT", false, 0));
        _columnsParticipant.put("Role", new TableInfo.Column("Role", "INTEGER", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysParticipant = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesParticipant = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoParticipant = new TableInfo("Participant", _columnsParticipant, _foreignKeysParticipant, _indicesParticipant);
        final TableInfo _existingParticipant = TableInfo.read(_db, "Participant");
        if (!_infoParticipant.equals(_existingParticipant)) {
          throw new IllegalStateException("Migration didn't properly handle Participant(com.quaberix.msgframework.db.Participant).\n"
                  + " Expected:\n" + _infoParticipant + "\n"
                  + " Found:\n" + _existingParticipant);
        }
        // For Call, every column except CallID may be null, including StartDate and EndDate.
        final HashMap<String, TableInfo.Column> _columnsCall = new HashMap<String, TableInfo.Column>(7);
        _columnsCall.put("CallID", new TableInfo.Column("CallID", "TEXT", true, 1));
        _columnsCall.put("From", new TableInfo.Column("From", "TEXT", false, 0));
        _columnsCall.put("To", new TableInfo.Column("To", "TEXT", false, 0));
        _columnsCall.put("Type", new TableInfo.Column("Type", "TEXT", false, 0));
        _columnsCall.put("Info", new TableInfo.Column("Info", "TEXT", false, 0));
        _columnsCall.put("StartDate", new TableInfo.Column("StartDate", "INTEGER", false, 0));
        _columnsCall.put("EndDate", new TableInfo.Column("EndDate", "INTEGER", false, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysCall = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesCall = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoCall = new TableInfo("Call", _columnsCall, _foreignKeysCall, _indicesCall);
        final TableInfo _existingCall = TableInfo.read(_db, "Call");
        if (!_infoCall.equals(_existingCall)) {
          throw new IllegalStateException("Migration didn't properly handle Call(com.quaberix.msgframework.db.Call).\n"
                  + " Expected:\n" + _infoCall + "\n"
                  + " Found:\n" + _existingCall);
        }
        // Star is checked by the same rules as Message. A migration that changed one of the two
        // tables but not the other fails on whichever one no longer matches.
        final HashMap<String, TableInfo.Column> _columnsStar = new HashMap<String, TableInfo.Column>(15);
        _columnsStar.put("MessageID", new TableInfo.Column("MessageID", "TEXT", true, 1));
        _columnsStar.put("From", new TableInfo.Column("From", "TEXT", false, 0));
        _columnsStar.put("To", new TableInfo.Column("To", "TEXT", false, 0));
        _columnsStar.put("MessageType", new TableInfo.Column("MessageType", "INTEGER", true, 0));
        _columnsStar.put("Body", new TableInfo.Column("Body", "TEXT", false, 0));
        _columnsStar.put("ReplyMessage", new TableInfo.Column("ReplyMessage", "TEXT", false, 0));
        _columnsStar.put("ConversationID", new TableInfo.Column("ConversationID", "TEXT", false, 0));
        _columnsStar.put("MediaURLs", new TableInfo.Column("MediaURLs", "TEXT", false, 0));
        _columnsStar.put("DeleteStatus", new TableInfo.Column("DeleteStatus", "INTEGER", true, 0));
        _columnsStar.put("CreateDate", new TableInfo.Column("CreateDate", "INTEGER", false, 0));
        _columnsStar.put("UpdateDate", new TableInfo.Column("UpdateDate", "INTEGER", false, 0));
        _columnsStar.put("isForwarded", new TableInfo.Column("isForwarded", "INTEGER", false, 0));
        _columnsStar.put("ConversationType", new TableInfo.Column("ConversationType", "INTEGER", true, 0));
        _columnsStar.put("isSync", new TableInfo.Column("isSync", "INTEGER", true, 0));
        _columnsStar.put("mv", new TableInfo.Column("mv", "INTEGER", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysStar = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesStar = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoStar = new TableInfo("Star", _columnsStar, _foreignKeysStar, _indicesStar);
        final TableInfo _existingStar = TableInfo.read(_db, "Star");
        if (!_infoStar.equals(_existingStar)) {
          throw new IllegalStateException("Migration didn't properly handle Star(com.quaberix.msgframework.db.Star).\n"
                  + " Expected:\n" + _infoStar + "\n"
                  + " Found:\n" + _existingStar);
        }
      }
    }, "371f607607aa43dbcbc3cd3f84cb6283", "e0876a52ef5dc54947b4fe95ae6efa60");
    // Wraps the database name and the delegate callback into the configuration the SQLite layer
    // needs. A null name gives an in-memory database under the SupportSQLite contract.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    // The factory taken from the Room configuration decides which SQLite implementation actually
    // opens the file. This method only supplies the callback and the name.
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  // Registers all eleven tables for change tracking, so observers of any of them are notified when
  // its rows are written. A table missing from this list would change without notifying anyone.
  @Override
  protected InvalidationTracker createInvalidationTracker() {
    return new InvalidationTracker(this, "Contact","Message","MessageStatus","Conversation","ContactWriting","GroupContactWriting","Group","Channel","Participant","Call","Star");
  }

  // Empties every table but keeps the schema and room_master_table. The deletes run in one
  // transaction, and afterwards the write-ahead log is checkpointed and the file compacted.
  @Override
  public void clearAllTables() {
    // Throws when called on the main thread unless the database was built to allow main-thread
    // queries, because deleting every table and running VACUUM can block for a long time.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // The transaction goes through the database class rather than _db directly, so the
      // invalidation tracker is involved in the begin and end.
      super.beginTransaction();
      _db.execSQL("DELETE FROM `Contact`");
      _db.execSQL("DELETE FROM `Message`");
      _db.execSQL("DELETE FROM `MessageStatus`");
      _db.execSQL("DELETE FROM `Conversation`");
      _db.execSQL("DELETE FROM `ContactWriting`");
      _db.execSQL("DELETE FROM `GroupContactWriting`");
      _db.execSQL("DELETE FROM `Group`");
      _db.execSQL("DELETE FROM `Channel`");
      _db.execSQL("DELETE FROM `Participant`");
      _db.execSQL("DELETE FROM `Call`");
      _db.execSQL("DELETE FROM `Star`");
      // Marked successful only after all eleven deletes. If any DELETE throws, endTransaction in
      // the finally block rolls all of them back.
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // Runs even when the deletes failed. The cursor is closed at once because only the FULL
      // checkpoint's side effect is needed.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // SQLite refuses VACUUM inside a transaction, so it is skipped when the caller still holds
      // an outer transaction and the data stays uncompacted.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  // Double-checked lazy creation. If two threads call this first at the same moment, both may see
  // null, but only one creates the DAO inside the lock. The other then finds it set and returns
  // the same instance.
  @Override
  public MessageStatusDao messageStatusModel() {
    if (_messageStatusDao != null) {
      return _messageStatusDao;
    } else {
      synchronized(this) {
        if(_messageStatusDao == null) {
          _messageStatusDao = new MessageStatusDao_Impl(this);
        }
        return _messageStatusDao;
      }
    }
  }

  // All DAO getters lock on this same database object, so the first-time creation of different
  // DAOs is serialized too. Once a DAO exists, its getter returns it without taking the lock.
  @Override
  public ParticipantDao participantModel() {
    if (_participantDao != null) {
      return _participantDao;
    } else {
      synchronized(this) {
        if(_participantDao == null) {
          _participantDao = new ParticipantDao_Impl(this);
        }
        return _participantDao;
      }
    }
  }

  // The GroupDao implementation receives this database, so its queries use the same open helper
  // and invalidation tracker as the other DAOs.
  @Override
  public GroupDao groupModel() {
    if (_groupDao != null) {
      return _groupDao;
    } else {
      synchronized(this) {
        if(_groupDao == null) {
          _groupDao = new GroupDao_Impl(this);
        }
        return _groupDao;
      }
    }
  }

  // After the first call, this returns the same ChannelDao_Impl to every caller for the life of
  // this database object.
  @Override
  public ChannelDao channelModel() {
    if (_channelDao != null) {
      return _channelDao;
    } else {
      synchronized(this) {
        if(_channelDao == null) {
          _channelDao = new ChannelDao_Impl(this);
        }
        return _channelDao;
      }
    }
  }

  // Inside the lock the field is checked again, because another thread may have created the DAO
  // between the unlocked null check and entering the lock.
  @Override
  public ContactDao contactModel() {
    if (_contactDao != null) {
      return _contactDao;
    } else {
      synchronized(this) {
        if(_contactDao == null) {
          _contactDao = new ContactDao_Impl(this);
        }
        return _contactDao;
      }
    }
  }

  // Returning from inside the synchronized block reads the field while still holding the lock, so
  // the caller gets the instance that was just built or found.
  @Override
  public MessageDao messageModel() {
    if (_messageDao != null) {
      return _messageDao;
    } else {
      synchronized(this) {
        if(_messageDao == null) {
          _messageDao = new MessageDao_Impl(this);
        }
        return _messageDao;
      }
    }
  }

  // The ConversationDao is built only on the first call, so a database that never uses
  // conversations never constructs it.
  @Override
  public ConversationDao conversationModel() {
    if (_conversationDao != null) {
      return _conversationDao;
    } else {
      synchronized(this) {
        if(_conversationDao == null) {
          _conversationDao = new ConversationDao_Impl(this);
        }
        return _conversationDao;
      }
    }
  }

  // CallDao follows the same single-instance rule, and it is visible to all threads through its
  // volatile field.
  @Override
  public CallDao callModel() {
    if (_callDao != null) {
      return _callDao;
    } else {
      synchronized(this) {
        if(_callDao == null) {
          _callDao = new CallDao_Impl(this);
        }
        return _callDao;
      }
    }
  }

  // StarDao_Impl is created at most once per database instance, and every caller shares that one
  // object.
  @Override
  public StarDao starModel() {
    if (_starDao != null) {
      return _starDao;
    } else {
      synchronized(this) {
        if(_starDao == null) {
          _starDao = new StarDao_Impl(this);
        }
        return _starDao;
      }
    }
  }
}
