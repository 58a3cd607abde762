/*
 * Shows and edits the user profile held in UserInfo.myContact: an editable visible name and
 * status, a photo, and read-only contact details. Tapping the photo offers the camera or a
 * document picker. The result arrives in onActivityResult, which stores a local path in filePath
 * and previews it. The save button reads filePath. If a photo is pending, it uploads the photo
 * first and then stores name and status; otherwise it stores them at once. Either way it persists
 * everything through UserInfo.saveUser.
 */
package com.quaberix.msgframework.ui.main;

import static android.Manifest.permission.CAMERA;
import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.quaberix.baselibrary.utils.AlertUtil;
import com.quaberix.baselibrary.utils.FileUtils;
import com.quaberix.baselibrary.utils.permission.PermissionRequester;
import com.quaberix.baselibrary.utils.permission.RuntimePermissionResultListener;
import com.quaberix.msgframework.R;
import com.quaberix.msgframework.db.Contact;
import com.quaberix.msgframework.utils.Config;
import com.quaberix.msgframework.utils.Consts;
import com.quaberix.msgframework.utils.UserInfo;
import com.quaberix.msgframework.utils.Utility;

import java.io.File;

public class ProfileActivity extends AppCompatActivity {

    /**
     * The two request codes tell camera results from picker results in onActivityResult.
     */
    public static final int REQUEST_IMAGE_CAPTURE = 1000;
    public static final int REQUEST_GALLERY = 1020;
    private ImageView ivProfile;
    private EditText etVisibleName;
    private EditText etStatusText;
    private TextView tvContactTitle;
    private TextView tvContactDepartment;
    private TextView tvContactMail;
    private TextView tvContactPhone;
    private TextView tvContactInternalPhone;
    /**
     * Local path of a picked photo not yet uploaded; null means no photo is pending. It is set in
     * onActivityResult and cleared after a successful upload or in onDestroy.
     */
    private String filePath;
    private ProgressDialog progress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);
        etVisibleName = (EditText) findViewById(R.id.et_visible_name);
        etStatusText = (EditText) findViewById(R.id.et_status_text);
        ivProfile = (ImageView) findViewById(R.id.iv_profile_image);
        tvContactTitle = (TextView) findViewById(R.id.tv_contact_title);
        tvContactDepartment = (TextView) findViewById(R.id.tv_department);
        tvContactMail = (TextView) findViewById(R.id.tv_mail);
        tvContactPhone = (TextView) findViewById(R.id.tv_phone);
        tvContactInternalPhone = (TextView) findViewById(R.id.tv_internal_phone);

        // Only hides the phone row; its text is still filled in further down.
        if(!Config.showPhoneNumber){
            tvContactPhone.setVisibility(View.GONE);
        }

         findViewById(R.id.btn_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With a pending photo a progress dialog stays up until the upload callback runs.
                // Name and status are saved whether or not the upload succeeded. On failure
                // filePath is kept, so the next save tries the upload again.
                if (filePath != null) {
                    progress = ProgressDialog.show(ProfileActivity.this, "", "Kaydediliyor...");
                    Utility.uploadFile(new Utility.UploadFileListener() {
                        @Override
                        public void onResponse(boolean isSuccess, String url) {
                            if (isSuccess) {
                                // The URL returned by the upload becomes PhotoURL before saveUser,
                                // so it is persisted together with the text fields.
                                UserInfo.myContact.PhotoURL = url;
                                filePath = null;
                            } else {
                                Toast.makeText(getApplicationContext(), "Fotoğraf yüklenemedi.", Toast.LENGTH_LONG).show();
                            }
                            UserInfo.myContact.VisibleName = etVisibleName.getText().toString();
                            UserInfo.myContact.StatusText = etStatusText.getText().toString();
                            UserInfo.saveUser();
                            progress.dismiss();
                        }
                    },new File(filePath));
                } else {
                    // No photo pending: the text fields are saved directly, without a progress
                    // dialog.
                    UserInfo.myContact.VisibleName = etVisibleName.getText().toString();
                    UserInfo.myContact.StatusText = etStatusText.getText().toString();
                    UserInfo.saveUser();
                }
            }
        });
        ivProfile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertUtil.showAlert(ProfileActivity.this, "Seçiniz", null, "Kameradan Çek", new DialogInterface.OnClickListener() {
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
        });

        // When name editing is disabled in Config the field cannot take focus, but it still shows
        // the stored name.
        etVisibleName.setFocusable(Config.profileNameSurnameEditable);

        // With no stored contact every field keeps its layout default.
        if (UserInfo.myContact != null) {
            if (Utility.isValid(UserInfo.myContact.VisibleName))
                etVisibleName.setText(UserInfo.myContact.VisibleName);
            if (Utility.isValid(UserInfo.myContact.StatusText))
                etStatusText.setText(UserInfo.myContact.StatusText);
            if (Utility.isValid(UserInfo.myContact.PhotoURL)) {
                // The stored PhotoURL goes through getProfileURLString before Glide loads it.
                String profileURLString = Utility.getProfileURLString(UserInfo.myContact.PhotoURL);
                Glide.with(UserInfo.context).load(profileURLString).into(ivProfile);
            }
            Contact contact = UserInfo.myContact;
            // Null values are shown as "-". For example, Title null gives the label followed by
            // "-".
            tvContactTitle.setText("Ünvan:     " + (contact.Title != null ? contact.Title : "-"));
            tvContactDepartment.setText("Bölüm:    " + (contact.Department != null ? contact.Department : "-"));
            tvContactMail.setText("Email:      " + (contact.Email != null ? contact.Email : "-"));
            tvContactPhone.setText("Telefon:  " + (contact.PhoneNumber != null ? contact.PhoneNumber : "-"));
            tvContactInternalPhone.setText("Dahili:     " + (contact.InternalPhone != null ? contact.InternalPhone : "-"));
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        filePath = null;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Cancelled or failed results change nothing, so any earlier pending filePath stays.
        if (resultCode == Activity.RESULT_OK) {
            try {
                if (requestCode == REQUEST_IMAGE_CAPTURE) {
                    // The camera writes to this fixed path, the same file passed as EXTRA_OUTPUT
                    // in onPhoto, so the result intent's data is not needed. Each capture
                    // overwrites the previous one.
                    filePath = Consts.LOCAL_FILE_DIR + "image.jpg";
                } else if (requestCode == REQUEST_GALLERY) {
                    // The picker returns a content URI, which FileUtils.getPath turns into a file
                    // path. Without data, filePath keeps its previous value.
                    if (intent != null && intent.getData() != null) {
                        Uri returnUri = intent.getData();
                        filePath = FileUtils.getPath(getApplicationContext(),returnUri);
                    }
                }
                if (filePath != null) {
                    new Handler(Looper.getMainLooper())
                            .post(new Runnable() {
                                @Override
                                public void run() {
                                    // Caching is disabled because every camera capture reuses the
                                    // same path; a cached entry would otherwise show the previous
                                    // photo.
                                    Glide.with(UserInfo.context)
                                            .load(filePath)
                                            .diskCacheStrategy(DiskCacheStrategy.NONE)
                                            .skipMemoryCache(true)
                                            .into(ivProfile);
                                }
                            });
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Opens the system document picker limited to images once read permission is granted; a
     * rejection does nothing.
     */
    private void onGallery() {
        PermissionRequester.requestPermission(this,new String[]{READ_EXTERNAL_STORAGE}, new RuntimePermissionResultListener() {
            @Override
            public void onPermissionGranted() {
                Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                intent.setType("image/*");
                String[] mimetypes = {"image/*"};
                intent.putExtra(Intent.EXTRA_MIME_TYPES, mimetypes);
                startActivityForResult(intent, REQUEST_GALLERY);
            }

            @Override
            public void onPermissionRejected() {

            }
        });
    }

    /**
     * Needs write and camera permission. resolveActivity checks that some app can handle image
     * capture, and shows a toast if none can. getUriForFile needs a FileProvider declared with the
     * authority packageName + ".provider" that covers LOCAL_FILE_DIR. Any exception is printed and
     * the camera is not opened.
     */
    private void onPhoto() {
        PermissionRequester.requestPermission(this,new String[]{WRITE_EXTERNAL_STORAGE, CAMERA}, new RuntimePermissionResultListener() {
            @Override
            public void onPermissionGranted() {
                try {
                    Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
                        File photoImageFile = new File(Consts.LOCAL_FILE_DIR+"image.jpg");
                        Uri photoURI = FileProvider.getUriForFile(getApplicationContext(), getPackageName() + ".provider", photoImageFile);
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
}
