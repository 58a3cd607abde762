/*
 * Shows and edits the info screen for one chat. The "conversationType" extra picks the kind (0
 * contact conversation, 1 group, 2 channel) and the "uniqueID" extra picks the record. onCreate
 * chooses which sections are visible and starts one of three LiveData observers on the local
 * database. Each observer fills the header, and the group observer also observes the participants,
 * works out the current user's role and turns admin editing on or off. Edits, admin changes,
 * participant changes and leaving are sent as JSON "set" messages through UserInfo.sendToSocket or
 * UserInfo.updateGroup. Results from the ringtone picker, camera and gallery come back through
 * onActivityResult. The conversation, group, channel, participants and contact fields are filled
 * only by the observers.
 */
package com.quaberix.msgframework.ui.chat;

import static android.Manifest.permission.CAMERA;
import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;
import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.quaberix.baselibrary.utils.AlertUtil;
import com.quaberix.baselibrary.utils.FileUtils;
import com.quaberix.baselibrary.utils.permission.PermissionRequester;
import com.quaberix.baselibrary.utils.permission.RuntimePermissionResultListener;
import com.quaberix.msgframework.MessageApplication;
import com.quaberix.msgframework.R;
import com.quaberix.msgframework.base.BaseActivity;
import com.quaberix.msgframework.db.Channel;
import com.quaberix.msgframework.db.Contact;
import com.quaberix.msgframework.db.Conversation;
import com.quaberix.msgframework.db.Group;
import com.quaberix.msgframework.db.Participant;
import com.quaberix.msgframework.manager.RingToneForUserManager;
import com.quaberix.msgframework.ui.creategroup.participant.CreateGroupActivity;
import com.quaberix.msgframework.ui.main.MainActivity;
import com.quaberix.msgframework.ui.star.StarMessagesActivity;
import com.quaberix.msgframework.utils.Config;
import com.quaberix.msgframework.utils.Consts;
import com.quaberix.msgframework.utils.UserInfo;
import com.quaberix.msgframework.utils.Utility;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Implements SelectParticipantListener so CreateGroupActivity can hand selected user IDs back
 * through onSelect. onAdd registers this instance as that activity's static listener before
 * starting it.
 */
public class ChatInfoActivity extends BaseActivity implements CreateGroupActivity.SelectParticipantListener{

    private TextView tvTitle, tvLeave;
    private ImageView ivProfile;
    private ImageButton ivSelectProfile;
    private TextView tvVisibleName, tvStatusText;
    private LinearLayout llContact, llParticipant;
    private TextView tvContactTitle, tvContactDepartment, tvContactMail, tvContactPhone, tvContactInternalPhone;
    private RelativeLayout rlMessageAuth;
    private TextView tvMessageAuth, tvParticipantCount, tvAdd;
    private RecyclerView rvParticipant;
    /**
     * Falls back to 0 when the extra is missing, so the screen then behaves as a contact info
     * screen.
     */
    private int conversationType = 0;
    /**
     * The camera and gallery request codes are matched in onActivityResult to decide where the
     * chosen image file comes from.
     */
    public static final int REQUEST_IMAGE_CAPTURE = 1000;
    public static final int REQUEST_GALLERY = 1020;
    private Conversation conversation;
    private ProgressDialog progress;
    /**
     * Set to false after the first non-null group emission, so the participants observer is
     * registered only once even though the group observer fires on every group change.
     */
    private boolean isFirst = true;
    /**
     * Filled by setMyRole from the participants list and handed to ChatInfoAdapter, which is
     * rebuilt on each participants emission.
     */
    private int myRole;
    /**
     * The key for whichever query matches conversationType: getConversationWithInfo,
     * getGroupWithInfo or getChannelLive.
     */
    private String uniqueID;
    private Group group;
    private Channel channel;
    /**
     * Stays null until the participants observer first delivers a list; onAdd treats null as no
     * current members.
     */
    private List<Participant> participants;
    /**
     * Looked up inside the conversation observer and read by onEmail and onPhone, which do nothing
     * while it is null.
     */
    private Contact contact;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat_info);

        conversationType = getIntent().getIntExtra("conversationType",0);
        uniqueID = getIntent().getStringExtra("uniqueID");

        tvTitle = findViewById(R.id.tv_title);
        tvLeave = findViewById(R.id.tvLeave);
        // Any conversationType other than 0, 1 or 2 keeps the layout's default texts, and the
        // branch below then loads no data at all.
        if(conversationType==0){
            tvTitle.setText("Kişi Bilgisi");
        }else if (conversationType==1){
            tvTitle.setText("Grup Bilgisi");
            tvLeave.setText("Gruptan Çık");
        }else if (conversationType==2){
            tvTitle.setText("Kanal Bilgisi");
            tvLeave.setText("Kanaldan Çık");
        }

        ivProfile = findViewById(R.id.iv_profile_image);
        ivSelectProfile = findViewById(R.id.iv_select_profile);

        tvVisibleName = findViewById(R.id.tv_visible_name);
        tvStatusText = findViewById(R.id.tv_status_text);

        llContact = findViewById(R.id.ll_contact);
        tvContactTitle = findViewById(R.id.tv_contact_title);
        tvContactDepartment = findViewById(R.id.tv_department);
        tvContactMail = findViewById(R.id.tv_mail);
        tvContactPhone = findViewById(R.id.tv_phone);
        tvContactInternalPhone = findViewById(R.id.tv_internal_phone);

        // Only the row is hidden; the observer still writes the mobile number into the hidden
        // view.
        if(!Config.showPhoneNumber)
            tvContactPhone.setVisibility(View.GONE);

        llParticipant = findViewById(R.id.ll_participant);
        rlMessageAuth = findViewById(R.id.rlMessageAuth);
        tvMessageAuth = findViewById(R.id.tvMessageAuth);
        tvParticipantCount = findViewById(R.id.tv_participant_count);
        tvAdd = findViewById(R.id.tv_add);

        rvParticipant = findViewById(R.id.rv_participant);
        rvParticipant.setLayoutManager(new LinearLayoutManager(getApplicationContext()));

        // Contacts hide the participant list. Groups hide the contact details. Channels hide both
        // the message permission row and the contact details, but keep the list so it can show
        // admins.
        if(conversationType==0){
            llParticipant.setVisibility(View.GONE);
            loadConversation();
        }else if(conversationType==1){
            llContact.setVisibility(View.GONE);
            loadGroup();
        }else if(conversationType==2){
            rlMessageAuth.setVisibility(View.GONE);
            llContact.setVisibility(View.GONE);
            loadChannel();
        }

        RelativeLayout rlStar = findViewById(R.id.rlStar);
        rlStar.setOnClickListener(starClickListener);

        RelativeLayout rlRingtone = findViewById(R.id.rlRingtone);

        // The ringtone row is either clickable or removed from the layout, so a disabled config
        // never leaves a dead row on screen.
        if (Config.ringtoneEnabled) {
            rlRingtone.setOnClickListener(ringtoneClickListener);
        }else{
            rlRingtone.setVisibility(View.GONE);
        }
    }

    /**
     * Passes the chat type and ID through static fields on StarMessagesActivity rather than intent
     * extras, so they must be assigned before startActivity.
     */
    private View.OnClickListener starClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            StarMessagesActivity.conversationType = conversationType;
            StarMessagesActivity.uniqueID = uniqueID;
            Intent intent = new Intent(ChatInfoActivity.this, StarMessagesActivity.class);
            startActivity(intent);
        }
    };

    /**
     * Each branch needs its observer to have delivered a non-null entity first, so a tap before
     * loading finishes is ignored.
     */
    private View.OnClickListener ringtoneClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (conversationType == 0 && conversation != null) {
                openRingToneScreen(conversation.ringTonePath);
            } else if (conversationType == 1 && group != null) {
                openRingToneScreen(group.ringTonePath);
            } else if (conversationType == 2 && channel != null) {
                openRingToneScreen(channel.ringTonePath);
            }
        }
    };

    /**
     * RingToneForUserManager.getUri turns the stored ringtone path into a Uri. The picker then
     * offers the default entry but hides the silent entry.
     */
    private void openRingToneScreen(String ringToneUrl) {
        Uri ringUri = RingToneForUserManager.getUri(ringToneUrl);
        Intent ringPickerIntent = new Intent(RingtoneManager.ACTION_RINGTONE_PICKER);
        ringPickerIntent.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_RINGTONE);
        ringPickerIntent.putExtra(RingtoneManager.EXTRA_RINGTONE_TITLE, "Bildirim Sesi");
        // Both the existing and the default URI are set to the current tone, so the picker
        // highlights it. Request code RING_TONE_SCREEN_REQUEST_CODE has to match the check in
        // onActivityResult.
        ringPickerIntent.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI, ringUri);
        ringPickerIntent.putExtra(RingtoneManager.EXTRA_RINGTONE_DEFAULT_URI, ringUri);
        ringPickerIntent.putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_SILENT, false);
        ringPickerIntent.putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_DEFAULT, true);
        startActivityForResult(ringPickerIntent, RingToneForUserManager.RING_TONE_SCREEN_REQUEST_CODE);
    }

    private void loadConversation(){

        // The observer runs again on every change to the conversation row. The contact is read
        // once per emission, not observed, so contact edits show only after the conversation
        // itself changes.
        UserInfo.database.conversationModel().getConversationWithInfo(uniqueID).observe(this, new Observer<Conversation>() {
            @Override
            public void onChanged(Conversation conv) {
                conversation = conv;
                if(conversation!=null){
                    // A valid PhotoURL is turned into a full address by getProfileURLString;
                    // otherwise the default user drawable is shown.
                    if(Utility.isValid(conversation.PhotoURL)){
                        String imageURL = Utility.getProfileURLString(conversation.PhotoURL);
                        Glide.with(UserInfo.context)
                                .load(imageURL)
                                .into(ivProfile);
                    }
                    else{
                        Glide.with(UserInfo.context)
                                .load(R.drawable.ic_default_user)
                                .into(ivProfile);
                    }

                    tvVisibleName.setText(conversation.VisibleName);
                    // This is a direct query inside the observer callback, so contact stays null
                    // whenever no row matches conversation.ContactID, and the contact fields keep
                    // their old text.
                    contact = UserInfo.database.contactModel().getContactById(conversation.ContactID);
                    if(contact!=null){
                        tvStatusText.setText(contact.StatusText);
                        // Each null field shows "-"; an empty string is shown as it is. The label
                        // widths are padded with spaces so the values line up.
                        tvContactTitle.setText("Ünvan:     "+(contact.Title!=null?contact.Title:"-"));
                        tvContactDepartment.setText("Bölüm:    "+(contact.Department!=null?contact.Department:"-"));
                        tvContactMail.setText("Email:      "+(contact.Email!=null?contact.Email:"-"));
                        tvContactPhone.setText("Telefon:  "+(contact.MobilePhone!=null?contact.MobilePhone:"-"));
                        tvContactInternalPhone.setText("Dahili:     "+(contact.InternalPhone!=null?contact.InternalPhone:"-"));
                    }
                }
            }
        });
    }

    /**
     * Runs only when a contact is loaded and its email is longer than one character. It wraps a
     * mailto: SENDTO intent in a chooser; any exception is printed and swallowed.
     */
    public void onEmail(View view) {
        try{
            if(contact!=null && contact.Email!=null && contact.Email.length()>1) {
                Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", contact.Email, null));
                startActivity(Intent.createChooser(intent, "E-posta Gönder"));
            }
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * ACTION_DIAL only opens the dialer with the number filled in, so no call is placed and no
     * call permission is needed. It uses the same length check as onEmail.
     */
    public void onPhone(View view) {
        try{
            if(contact!=null && contact.MobilePhone!=null && contact.MobilePhone.length()>1) {
                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.fromParts("tel", contact.MobilePhone, null));
                startActivity(intent);
            }
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }

    private void loadGroup(){
        // Receives every change to the group row. The lambda parameter shadows the field, which is
        // why the field is reached through ChatInfoActivity.this.
        UserInfo.database.groupModel().getGroupWithInfo(uniqueID).observe(this, new Observer<Group>() {
            @Override
            public void onChanged(Group group) {
                ChatInfoActivity.this.group = group;
                if(ChatInfoActivity.this.group!=null){
                    if(Utility.isValid(ChatInfoActivity.this.group.PhotoURL)){
                        String imageURL = Utility.getProfileURLString(ChatInfoActivity.this.group.PhotoURL);
                        Glide.with(UserInfo.context)
                                .load(imageURL)
                                .into(ivProfile);
                    }
                    else{
                        Glide.with(UserInfo.context)
                                .load(R.drawable.ic_default_group)
                                .into(ivProfile);
                    }

                    tvVisibleName.setText(ChatInfoActivity.this.group.GroupName);
                    // MessageAuth 0 shows only admins; any other value shows all participants.
                    // This matches the popup, which writes 0 for only admins and 1 for all
                    // participants.
                    tvMessageAuth.setText(ChatInfoActivity.this.group.MessageAuth==0?"Sadece Yöneticiler":"Bütün Katılımcılar");
                    if(Utility.isValid(ChatInfoActivity.this.group.GroupDescription)){
                        tvStatusText.setText(ChatInfoActivity.this.group.GroupDescription);
                    }
                    else{
                        // A missing description shows a prompt text instead. For admins this text
                        // is also the tap target for editing the description.
                        tvStatusText.setText("Grup açıklaması ekleyin");
                    }

                    if(isFirst){
                        isFirst = false;
                        // Keyed by GroupID, not uniqueID, and tied to this activity's lifecycle.
                        // Every later participant change rebuilds the role and the adapter.
                        UserInfo.database.participantModel().getLiveParticipants(ChatInfoActivity.this.group.GroupID).observe(ChatInfoActivity.this, new Observer<List<Participant>>() {
                            @Override
                            public void onChanged(List<Participant> pl) {
                                if (pl != null) {
                                    participants = pl;

                                    boolean notParticipant = true;
                                    // A linear scan for the current user's ID, comparing string
                                    // contents. The first match supplies the role, and the scan
                                    // stops there.
                                    for(Participant participant : participants){
                                        if(participant.UserID.contentEquals(UserInfo.myUserID)){
                                            notParticipant = false;
                                            setMyRole(participant.Role);
                                            break;
                                        }
                                    }

                                    // Being missing from the list is treated like the deleted
                                    // role, so setMyRole closes the screen.
                                    if(notParticipant){
                                        setMyRole(Consts.PARTICIPANT_ROLE_DELETED);
                                    }

                                    // A new adapter is created on each emission with the fresh
                                    // list and role; for example 5 participants shows "5
                                    // KATILIMCI".
                                    tvParticipantCount.setText(pl.size()+" KATILIMCI");
                                    ChatInfoAdapter chatInfoAdapter = new ChatInfoAdapter(ChatInfoActivity.this,pl, myRole);
                                    rvParticipant.setAdapter(chatInfoAdapter);
                                }
                            }
                        });
                    }
                }
            }
        });
    }

    private void loadChannel(){
        // Receives every change to the channel row. The channel screen shows its admins in the
        // participant list instead of the members.
        UserInfo.database.channelModel().getChannelLive(uniqueID).observe(this, new Observer<Channel>() {
            @Override
            public void onChanged(Channel channel) {
                ChatInfoActivity.this.channel = channel;
                if(ChatInfoActivity.this.channel!=null){

                    if(Utility.isValid(ChatInfoActivity.this.channel.PhotoURL)){
                        String imageURL = Utility.getProfileURLString(ChatInfoActivity.this.channel.PhotoURL);
                        Glide.with(UserInfo.context)
                                .load(imageURL)
                                .into(ivProfile);
                    }
                    else{
                        Glide.with(UserInfo.context)
                                .load(R.drawable.ic_default_group)
                                .into(ivProfile);
                    }
                    // A channel without a valid description shows an empty status text rather than
                    // a prompt, because channels get no edit handlers here.
                    tvVisibleName.setText(ChatInfoActivity.this.channel.ChannelName);
                    if(Utility.isValid(ChatInfoActivity.this.channel.ChannelDescription)){
                        tvStatusText.setText(ChatInfoActivity.this.channel.ChannelDescription);
                    }
                    else{
                        tvStatusText.setText("");
                    }

                    // The count and the adapter both use channel.Admins; for example 2 admins
                    // shows "2 YÖNETİCİ".
                    tvParticipantCount.setText(channel.Admins.size()+" YÖNETİCİ");
                    ChatInfoAdminsAdapter chatInfoAdapter = new ChatInfoAdminsAdapter(ChatInfoActivity.this, ChatInfoActivity.this.channel.Admins);
                    rvParticipant.setAdapter(chatInfoAdapter);
                }
            }
        });
    }

    /**
     * Offers two choices, the camera through onPhoto or the gallery through onGallery. The button
     * that opens this is made visible only for the owner and admin roles in setMyRole.
     */
    public void onProfileSelect(View view) {
        AlertUtil.showAlert(this, "Seçiniz", null, "Kameradan Çek", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                onPhoto();
            }
        }, "Galeriden Seç", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                onGallery();
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Only the ringtone picker uses request code RING_TONE_SCREEN_REQUEST_CODE. The RESULT_OK
        // block below also runs for it, but no branch there matches that code, so filename stays
        // null and nothing is uploaded.
        if (data != null && resultCode == RESULT_OK && requestCode == RingToneForUserManager.RING_TONE_SCREEN_REQUEST_CODE) {
            // The picked tone is handed to RingToneForUserManager together with whichever entity
            // matches the current chat type.
            Uri uri = data.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
            if (conversationType == 0) {
                RingToneForUserManager.sendRingToneForUser(conversation, uri);
            } else if (conversationType == 1) {
                RingToneForUserManager.sendRingToneForUser(group, uri);
            } else if (conversationType == 2) {
                RingToneForUserManager.sendRingToneForUser(channel, uri);
            }
        }
        // Handles the profile photo for both image sources. The upload is started only when one of
        // the two branches produced a file path.
        if (resultCode == RESULT_OK) {
            String filename = null;
            try {
                if (requestCode == REQUEST_IMAGE_CAPTURE) {
                    // The camera writes to the fixed path passed as EXTRA_OUTPUT in onPhoto, so
                    // the path is rebuilt here; the camera result need not carry data.
                    filename = Consts.LOCAL_FILE_DIR + "image.jpg";
                } else if (requestCode == REQUEST_GALLERY && data != null && data.getData() != null) {
                    Uri uri = data.getData();
                    // FileUtils.getPath turns the picked content Uri into a file path; if it
                    // returns null, nothing is uploaded.
                    filename = FileUtils.getPath(getApplicationContext(), uri);
                }

                if (filename != null) {
                    final String finalFilename = filename;
                    // Posting to the main looper shows the progress dialog on the UI thread after
                    // onActivityResult has returned.
                    Handler handler = new Handler(Looper.getMainLooper());
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            progress = ProgressDialog.show(ChatInfoActivity.this, "", "Kaydediliyor...");
                            // The upload listener runs after the upload finishes. The progress
                            // dialog is dismissed whether the upload succeeded or not.
                            Utility.uploadFile(new Utility.UploadFileListener() {
                                @Override
                                public void onResponse(boolean success, String message) {
                                    if (success) {
                                        // On success the returned message fills updateGroup's
                                        // second argument, the slot every text-only edit fills
                                        // with "". Name, description and permission are resent
                                        // unchanged.
                                        UserInfo.updateGroup(group.GroupID, message, group.GroupName, group.GroupDescription, group.MessageAuth);
                                    }
                                    progress.dismiss();
                                }
                            }, new File(finalFilename));
                        }
                    });
                }
            } catch (Exception e) {
                // Any failure while resolving the path is only printed, and no progress dialog is
                // shown.
                e.printStackTrace();
            }
        }
    }

    /**
     * Asks for read storage permission, then opens the document picker limited to image types. A
     * rejected permission does nothing.
     */
    private void onGallery() {
        PermissionRequester.requestPermission(getApplicationContext(), new String[]{READ_EXTERNAL_STORAGE}, new RuntimePermissionResultListener() {
            @Override
            public void onPermissionGranted() {
                Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                intent.setType("image/*");
                intent.putExtra(Intent.EXTRA_MIME_TYPES, new String[]{"image/*"});
                startActivityForResult(intent, REQUEST_GALLERY);
            }

            @Override
            public void onPermissionRejected() {

            }
        });
    }

    /**
     * Asks for write storage and camera permission. Each capture overwrites the same image.jpg
     * file, which onActivityResult reads back for REQUEST_IMAGE_CAPTURE.
     */
    private void onPhoto() {
        PermissionRequester.requestPermission(getApplicationContext(), new String[]{WRITE_EXTERNAL_STORAGE, CAMERA}, new RuntimePermissionResultListener() {
            @Override
            public void onPermissionGranted() {
                try {
                    Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    // resolveActivity returns null when no camera app can handle the intent, and
                    // the user then sees a toast instead of a crash.
                    if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
                        String imageFileName = Consts.LOCAL_FILE_DIR + "image.jpg";
                        File photoFile = new File(imageFileName);
                        // The FileProvider authority is the package name plus ".provider", so it
                        // must match the provider declared for the app.
                        Uri photoURI = FileProvider.getUriForFile(getApplicationContext(), getPackageName() + ".provider", photoFile);
                        takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);

                        startActivityForResult(takePictureIntent, REQUEST_IMAGE_CAPTURE);
                    } else {
                        Toast.makeText(getApplicationContext(), "Cihazınız fotoğraf çekimini desteklemiyor.", Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

            @Override
            public void onPermissionRejected() {

            }
        });
    }

    /**
     * Called on every participants emission with the current user's role.
     */
    private void setMyRole(int role){
        this.myRole = role;
        // 3: the user is no longer a participant of the group
        if(myRole == Consts.PARTICIPANT_ROLE_DELETED) {
            // finish() only schedules the close, so the rest of this method still runs for the
            // deleted role.
            finish();
        }

        // 0 and 1 are the roles allowed to edit the group
        if(myRole == Consts.PARTICIPANT_ROLE_OWNER || myRole == Consts.PARTICIPANT_ROLE_ADMIN) {
            // Shows the add-participant control and the photo picker button only for these two
            // roles.
            tvAdd.setVisibility(View.VISIBLE);
            ivSelectProfile.setVisibility(View.VISIBLE);

            // Tapping the name opens a dialog filled with the current group name. A blank or
            // whitespace-only entry shows a toast and sends nothing, though the dialog still
            // closes.
            tvVisibleName.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(ChatInfoActivity.this);
                    builder.setTitle("Grup Adı");

                    final EditText input = new EditText(ChatInfoActivity.this);
                    input.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
                    input.setText(group.GroupName);
                    builder.setView(input);

                    builder.setPositiveButton("Kaydet", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            String groupName = input.getText().toString();
                            if(groupName.trim().length()==0){
                                Toast.makeText(getApplicationContext(), "Lütfen grup adı giriniz.", Toast.LENGTH_SHORT).show();
                                return;
                            }

                            // Sends the new name with "" in the second argument and the other
                            // fields taken from the current group. The screen then updates when
                            // the observed group row changes.
                            UserInfo.updateGroup(group.GroupID, "", groupName, group.GroupDescription, group.MessageAuth);
                        }
                    });
                    builder.setNegativeButton("Vazgeç", null);

                    builder.show();
                }
            });

            // Works like the name dialog but edits the description; blank input is rejected the
            // same way.
            tvStatusText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(ChatInfoActivity.this);
                    builder.setTitle("Grup Açıklaması");

                    final EditText input = new EditText(ChatInfoActivity.this);
                    input.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
                    input.setText(group.GroupDescription);
                    builder.setView(input);

                    builder.setPositiveButton("Kaydet", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            String groupDescription = input.getText().toString();
                            if(groupDescription.trim().length()==0){
                                Toast.makeText(getApplicationContext(), "Lütfen grup açıklaması giriniz.", Toast.LENGTH_SHORT).show();
                                return;
                            }

                            // Only the description changes; the name and message permission are
                            // resent from the loaded group.
                            UserInfo.updateGroup(group.GroupID, "", group.GroupName, groupDescription, group.MessageAuth);
                        }
                    });
                    builder.setNegativeButton("Vazgeç", null);

                    builder.show();
                }
            });

            // Opens a popup anchored on the permission text. Each item sends the full group state
            // with only MessageAuth changed.
            rlMessageAuth.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PopupMenu popup = new PopupMenu(ChatInfoActivity.this, tvMessageAuth);
                    popup.inflate(R.menu.message_auth);
                    popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                        public boolean onMenuItemClick(MenuItem item) {
                            int id = item.getItemId();
                            // For example, picking all participants sends MessageAuth 1, which the
                            // observer then shows as "Bütün Katılımcılar". Any other menu item
                            // returns false and sends nothing.
                            if(id == R.id.message_auth_all_participants){
                                UserInfo.updateGroup(group.GroupID, "", group.GroupName, group.GroupDescription, 1);
                                return true;
                            }
                            else if(id == R.id.message_auth_only_admins){
                                UserInfo.updateGroup(group.GroupID, "", group.GroupName, group.GroupDescription, 0);
                                return true;
                            }
                            return false;
                        }
                    });
                    popup.show();
                }
            });
        }
        else{
            // Other roles get the controls hidden and the click listeners cleared. This also
            // undoes editing if the user was demoted after an earlier admin emission.
            tvAdd.setVisibility(View.GONE);
            ivSelectProfile.setVisibility(View.GONE);

            tvVisibleName.setOnClickListener(null);
            tvStatusText.setOnClickListener(null);
            rlMessageAuth.setOnClickListener(null);
        }
    }

    public void onBack(View view) {
        finish();
    }

    /**
     * Leaving is offered only for a loaded group or channel. On a contact screen, or before
     * loading, a tap does nothing.
     */
    public void onLeave(View view) {
        if(conversationType == 1 && group != null){
            AlertUtil.showAlert(this, "Gruptan Çık", "Gruptan çıkmak istediğinizden emin misiniz?", "Evet", leave,
                    "İptal", null);
        }
        else if(conversationType == 2 && channel != null){
            AlertUtil.showAlert(this, "Kanaldan Çık", "Kanaldan çıkmak istediğinizden emin misiniz?", "Evet", leaveChannel,
                    "İptal", null);
        }
    }

    /**
     * Sends a channel_leave set message for the current user and closes the screen at once,
     * without waiting for a reply.
     */
    private DialogInterface.OnClickListener leaveChannel = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialogInterface, int i) {
            JsonObject leaveChannelJSON = new JsonObject();
            leaveChannelJSON.addProperty("Type", "set");
            leaveChannelJSON.addProperty("Task", "channel_leave");
            leaveChannelJSON.addProperty("From", UserInfo.myUserID);
            leaveChannelJSON.addProperty("ChannelID", channel.ChannelID);
            leaveChannelJSON.addProperty("UserID", UserInfo.myUserID);

            UserInfo.sendToSocket(leaveChannelJSON.toString());

            finish();
        }
    };

    /**
     * Leaving a group reuses onSelect with a one-element list holding the current user's ID and
     * the group_remove_participant task, then closes the screen.
     */
    private DialogInterface.OnClickListener leave = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialogInterface, int i) {
            onSelect(Collections.singletonList(UserInfo.myUserID), "group_remove_participant");
            finish();
        }
    };

    /**
     * Hands CreateGroupActivity this listener and the current member IDs through static fields
     * before starting it, so existing members arrive preselected. If participants are not loaded
     * yet, the list is empty.
     */
    public void onAdd(View view) {
        Intent intent = new Intent(this, CreateGroupActivity.class);
        CreateGroupActivity.listener = this;
        List<String> contacts = new ArrayList<>();
        if(participants!=null){
            for(Participant participant : participants){
                contacts.add(participant.UserID);
            }
        }
        CreateGroupActivity.selectedContacts = contacts;
        startActivity(intent);
    }

    /**
     * Gets or creates the local conversation row for the given user ID. It then stores that
     * conversation in MessageApplication's waiting fields, with type 0, and returns to
     * MainActivity with CLEAR_TOP.
     */
    public void sendMessage(String uniqueID) {
        Conversation conv = UserInfo.database.conversationModel().getConversation(uniqueID);
        if (conv == null) {
            conv = new Conversation(uniqueID);
            UserInfo.database.conversationModel().insertConversation(conv);
        }

        Intent intent = new Intent(this, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        MessageApplication.waitingConversationType = 0;
        MessageApplication.waitingForUniqueID = conv.ConversationID;
        startActivity(intent);
    }

    /**
     * Gets or creates the conversation the same way as sendMessage, then opens a new instance of
     * this screen in contact mode for that conversation.
     */
    public void showInfo(String uniqueID) {
        Conversation conv = UserInfo.database.conversationModel().getConversation(uniqueID);
        if (conv == null) {
            conv = new Conversation(uniqueID);
            UserInfo.database.conversationModel().insertConversation(conv);
        }

        Intent intent = new Intent(this, ChatInfoActivity.class);
        intent.putExtra("conversationType", 0);
        intent.putExtra("uniqueID", conv.ConversationID);
        startActivity(intent);
    }

    /**
     * Both admin actions share addRemoveAdmin and differ only in the task string.
     */
    public void makeAdmin(String uniqueID) {
        addRemoveAdmin(uniqueID, "group_make_admin");
    }

    public void removeAdmin(String uniqueID) {
        addRemoveAdmin(uniqueID, "group_remove_admin");
    }

    /**
     * Builds a single-user set message for the loaded group. It reads group.GroupID, so it needs
     * the group observer to have delivered a group first.
     */
    private void addRemoveAdmin(String uniqueID, String task){
        JsonObject getGroupJSON = new JsonObject();
        getGroupJSON.addProperty("Type", "set");
        getGroupJSON.addProperty("Task", task);
        getGroupJSON.addProperty("From", UserInfo.myUserID);
        getGroupJSON.addProperty("GroupID", group.GroupID);
        getGroupJSON.addProperty("UserID", uniqueID);
        UserInfo.sendToSocket(getGroupJSON.toString());
    }

    @Override
    public void onSelect(List<String> uniqueIDs, String task) {
        JsonObject getGroupJSON = new JsonObject();
        getGroupJSON.addProperty("Type", "set");
        getGroupJSON.addProperty("Task", task);
        getGroupJSON.addProperty("From", UserInfo.myUserID);
        getGroupJSON.addProperty("GroupID", group.GroupID);

        JsonArray arr = new JsonArray();
        for(String user : uniqueIDs){
            arr.add(user);
        }

        getGroupJSON.add("Participants", arr);
        UserInfo.sendToSocket(getGroupJSON.toString());
    }
}
