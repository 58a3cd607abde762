/*
 * Second step of group creation: the user names the group, can pick a picture from the camera or
 * gallery, and reviews or removes the participants chosen earlier. Those participants live in the
 * static CreateGroupContactAdapter.selectedContacts list, which is shared with the previous screen
 * and with the grid adapter here. Picking a picture stores a local path in filePath. On create,
 * that file is uploaded first and its returned URL is put in the group before saveGroup runs; with
 * no picture, saveGroup runs at once. saveGroup sends a create_group JSON message over
 * UserInfo.sendToSocket and then finishes this screen and the earlier ones.
 */
package com.quaberix.msgframework.ui.creategroup.info;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.quaberix.baselibrary.utils.AlertUtil;
import com.quaberix.baselibrary.utils.FileUtils;
import com.quaberix.baselibrary.utils.permission.PermissionRequester;
import com.quaberix.baselibrary.utils.permission.RuntimePermissionResultListener;
import com.quaberix.msgframework.R;
import com.quaberix.msgframework.base.BaseActivity;
import com.quaberix.msgframework.db.Contact;
import com.quaberix.msgframework.db.Group;
import com.quaberix.msgframework.ui.creategroup.participant.CreateGroupActivity;
import com.quaberix.msgframework.ui.creategroup.participant.CreateGroupContactAdapter;
import com.quaberix.msgframework.utils.Consts;
import com.quaberix.msgframework.utils.UserInfo;
import com.quaberix.msgframework.utils.Utility;

import java.io.File;

public class CreateGroupInfoActivity extends BaseActivity implements CreateGroupInfoContactAdapter.GroupInfoListener {

    /**
     * Request codes passed to startActivityForResult so onActivityResult can tell a camera capture
     * from a gallery pick.
     */
    public static final int REQUEST_IMAGE_CAPTURE = 1000;
    public static final int REQUEST_GALLERY = 1020;
    /**
     * Static reference to a CreateGroupActivity. saveGroup calls finish on it along with
     * CreateGroupActivity.previousActivity, so it must be non-null by then.
     */
    public static CreateGroupActivity previousActivity;

    private ImageView ivGroupImage;
    private EditText etGroupName;
    private TextView tvCount;
    private TextView tvCreate;
    private RecyclerView recyclerView;
    private CreateGroupInfoContactAdapter adapter;

    /**
     * Count of contacts read from the database in onCreate, shown as the total in the participant
     * counter.
     */
    private int contactsSize = 0;
    private ProgressDialog progress;
    /**
     * Local path of the chosen group picture. Null means no picture, and onCreate(View) then skips
     * the upload.
     */
    private String filePath;

    /**
     * Group being built; GroupName and PhotoURL are filled in just before the message is sent.
     */
    private Group group = new Group();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_group_info);

        ivGroupImage = findViewById(R.id.iv_group_image);

        etGroupName = findViewById(R.id.et_group_name);
        tvCount = findViewById(R.id.tv_count);
        tvCreate = findViewById(R.id.tv_create);

        recyclerView = findViewById(R.id.rv_contact);
        // Four participant avatars per grid row.
        recyclerView.setLayoutManager(new GridLayoutManager(this, 4));
        // The adapter reads selectedContacts directly and calls back onRemove on this activity
        // when a participant is removed.
        adapter = new CreateGroupInfoContactAdapter(this);
        recyclerView.setAdapter(adapter);


        // The total counts the contacts that match the current user's ID, company ID and company
        // status.
        contactsSize = UserInfo.database.contactModel().getContactsSize(
                UserInfo.myUserID,
                UserInfo.myContact.CompanyID,
                UserInfo.myContact.CompanyStatus
        );

        // The counter shows the total contacts and the selected count, e.g. 25 and 3 when 3 of 25
        // contacts are picked.
        tvCount.setText("KATILIMCILAR: " + contactsSize + " KİŞİDEN " + CreateGroupContactAdapter.selectedContacts.size() + " KİŞİ");

        etGroupName.addTextChangedListener(new TextWatcher() {

            // Re-checks the create button after each edit of the name.
            public void afterTextChanged(Editable s) {
                updateCreateEnabled();
            }

            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
            }

        });

        ivGroupImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Two-button dialog: capture with the camera or pick from the gallery.
                AlertUtil.showAlert(CreateGroupInfoActivity.this, "Seçiniz", null, "Kameradan Çek", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        onPhoto();
                    }
                }, "Galeriden Seç", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        onGallery();
                    }
                });
            }
        });


    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed results are ignored, so any earlier picture path is kept.
        if (resultCode == Activity.RESULT_OK) {
            try {
                if (requestCode == REQUEST_IMAGE_CAPTURE) {
                    // In onPhoto the camera was told through EXTRA_OUTPUT to write to this fixed
                    // file, so the path is known without reading the intent data.
                    filePath = Consts.LOCAL_FILE_DIR + "image.jpg";

                } else if (requestCode == REQUEST_GALLERY) {
                    if (data != null && data.getData() != null) {

                        Uri uri = data.getData();
                        // Resolves the content Uri to a file path. If the gallery returns no Uri,
                        // filePath keeps its earlier value.
                        filePath = FileUtils.getPath(getApplicationContext(), uri);
                    }
                }

                if (filePath != null) {
                    // Image loading is posted to the main looper, where ImageView updates must
                    // run.
                    final Handler handler = new Handler(Looper.getMainLooper());
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Caching is off because every camera capture overwrites the same file
                            // name, and a cache keyed on that path would show the earlier picture.
                            Glide.with(UserInfo.context)
                                    .load(filePath)
                                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                                    .skipMemoryCache(true)
                                    .into(ivGroupImage);
                        }
                    });

                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    private void onGallery() {
        // The picker opens only after read permission is granted; a rejection leaves the screen
        // unchanged.
        PermissionRequester.requestPermission(getApplicationContext(), new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, new RuntimePermissionResultListener() {
            @Override
            public void onPermissionGranted() {
                // ACTION_OPEN_DOCUMENT with CATEGORY_OPENABLE returns a content Uri to an openable
                // image, and the result comes back under REQUEST_GALLERY.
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

    private void onPhoto() {

        // Both storage write and camera permission must be granted before the camera is launched.
        PermissionRequester.requestPermission(getApplicationContext(), new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA}, new RuntimePermissionResultListener() {
            @Override
            public void onPermissionGranted() {
                try {
                    Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

                    // Ensure that there's a camera activity to handle the intent
                    if (takePictureIntent.resolveActivity(getPackageManager()) != null) {

                        // The camera app gets a FileProvider content Uri for this file, under the
                        // authority made of the package name plus ".provider", and writes the full
                        // photo there.
                        File photoFile = new File(Consts.LOCAL_FILE_DIR + "image.jpg");
                        Uri uri = FileProvider.getUriForFile(getApplicationContext(), getPackageName() + ".provider", photoFile);
                        takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                        startActivityForResult(takePictureIntent, REQUEST_IMAGE_CAPTURE);
                    } else {
                        // Shown when no installed app can handle the capture intent.
                        Toast.makeText(getApplicationContext(), "Cihazınız fotoğraf çekimini desteklemiyor.", Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onPermissionRejected() {

            }
        });


    }

    /**
     * Called by the adapter after a participant is removed; refreshes the counter and the create
     * button.
     */
    @Override
    public void onRemove() {
        tvCount.setText("KATILIMCILAR: " + contactsSize + " KİŞİDEN " + CreateGroupContactAdapter.selectedContacts.size() + " KİŞİ");
        updateCreateEnabled();
    }

    private void updateCreateEnabled() {
        int controledParticipantOrdinal = CreateGroupContactAdapter.selectedContacts.size();
        boolean enabled = false;

        // Both conditions must hold, e.g. the name "Team" with 0 participants left keeps the
        // button disabled.
        if (etGroupName.getText().toString().length() > 0 && controledParticipantOrdinal > 0)
            enabled = true;

        tvCreate.setTextColor(getResources().getColor(enabled ? R.color.colorPrimaryDark : R.color.disabled));
        tvCreate.setEnabled(enabled);
    }


    /**
     * Starts group creation from a view. With a picture, it shows a progress dialog and uploads
     * the file before saving.
     */
    public void onCreate(View view) {

        if (filePath != null) {
            progress = ProgressDialog.show(this, "", "Grup oluşturuluyor...");
            Utility.uploadFile(new Utility.UploadFileListener() {
                @Override
                public void onResponse(boolean success, String fileURL) {

                    // If the upload fails, saveGroup is not called and the screen stays open.
                    // filePath is cleared either way, so the next tap creates the group without a
                    // picture.
                    if (success) {
                        CreateGroupInfoActivity.this.group.PhotoURL = fileURL;
                        saveGroup();
                    }

                    filePath = null;
                    progress.dismiss();
                }
            }, new File(filePath));
        } else {
            saveGroup();
        }

    }

    private void saveGroup() {
        // The name is read at send time, so it reflects the text field when create was tapped.
        group.GroupName = etGroupName.getText().toString();

        // Message fields: type set, task create_group, sender and owner both the current user,
        // then the group's ID, name, photo URL and description.
        JsonObject mainObj = new JsonObject();
        mainObj.addProperty("Type", "set");
        mainObj.addProperty("Task", "create_group");
        mainObj.addProperty("From", UserInfo.myUserID);
        mainObj.addProperty("Owner", UserInfo.myUserID);
        mainObj.addProperty("GroupID", group.GroupID);
        mainObj.addProperty("GroupName", group.GroupName);
        mainObj.addProperty("PhotoURL", group.PhotoURL);
        mainObj.addProperty("GroupDescription", group.GroupDescription);

        JsonArray pArr = new JsonArray();

        // Participants are sent as user IDs in the order of the selection list; the current user
        // is not added here.
        for (Contact contact : CreateGroupContactAdapter.selectedContacts) {
            pArr.add(contact.UserID);
        }

        mainObj.add("Participants", pArr);

        // The message is sent before any screen closes.
        UserInfo.sendToSocket(mainObj.toString());

        // Closes the participant picker and this screen together, returning past both.
        CreateGroupActivity.previousActivity.finish();
        previousActivity.finish();
        this.finish();
    }

    /**
     * Closes only this screen and leaves the shared selection list as it is.
     */
    public void onBack(View view) {
        this.finish();
    }
}
