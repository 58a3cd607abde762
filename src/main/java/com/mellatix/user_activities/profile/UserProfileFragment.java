/*
 * Lets the signed-in user view and edit their profile, switch to host mode and log out.
 * onCreateView fills the form and several fields from the stored user item; those fields, together
 * with the edited name, phone and about text, feed the update request. Saving validates the form,
 * then either uploads a newly picked photo first, whose returned path replaces imgUrl before the
 * update, or goes straight to the update. Picking a photo needs read-storage permission. When that
 * permission is missing, the picker opens from the permission result instead, and the chosen image
 * arrives through onActivityResult into fileUri.
 */
package com.mellatix.user_activities.profile;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.telephony.PhoneNumberUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.mellatix.R;
import com.mellatix.application.Consts;
import com.mellatix.application.EatAndShareApplication;
import com.mellatix.host_activities.base.HostBaseActivity;
import com.mellatix.models.UserItem;
import com.mellatix.user_activities.base.UserBaseActivity;
import com.mellatix.utils.AlertDialogUtil;
import com.mellatix.utils.SharedPreferencesUtil;
import com.mellatix.utils.file.FilePicker;
import com.mellatix.utils.file.FileUtils;
import com.quaberix.msgframework.MessageApplication;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class UserProfileFragment extends Fragment {
    String emailAddress;
    EditText etEmail;
    EditText etNameSurname;
    EditText etPhone;
    EditText etAbout;
    /**
     * Starts as a single space. onCreateView overwrites it with the stored user's image path, and
     * a successful upload overwrites it again.
     */
    String imgUrl = " ";
    String nameSurname;
    String phoneNumber;
    String about;
    int id;
    CircleImageView ivProfile;
    UserItem userItem;
    ImageView ivLogOut;
    Button btnSave;
    /**
     * Set only in onActivityResult. While it is null, saving skips the upload and keeps the
     * current imgUrl.
     */
    Uri fileUri;
    LinearLayout llChangeMode;
    private ProgressDialog progressDialog;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(
                R.layout.fragment_user_profile, container, false);
        llChangeMode = (LinearLayout) rootView.findViewById(R.id.llChangeMode);
        llChangeMode.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                try {
                    // Clears the selected menu item and stores the host mode flag before starting
                    // the host activity and finishing this one. Any exception here is only
                    // printed.
                    EatAndShareApplication.getInstance().setSelectedMenuItem(null);
                    Activity activity = UserProfileFragment.this.getActivity();
                    SharedPreferencesUtil.getInstance(activity).setHostMode(true);

                    Intent intent = new Intent(activity, HostBaseActivity.class);
                    activity.startActivity(intent);
                    activity.finish();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        ivLogOut = (ImageView) rootView.findViewById(R.id.ivLogOut);
        ivLogOut.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                ((UserBaseActivity) getActivity()).onLogOut();
                EatAndShareApplication.getInstance().logOut(UserProfileFragment.this.getActivity());
            }
        });

        progressDialog = AlertDialogUtil.getLoadingProgressDialog(getActivity());
        btnSave = (Button) rootView.findViewById(R.id.btnSave);
        btnSave.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                onSaveButtonClick();
            }
        });

        etEmail = (EditText) rootView.findViewById(R.id.etEmail);
        etNameSurname = (EditText) rootView.findViewById(R.id.etNameSurname);
        etPhone = (EditText) rootView.findViewById(R.id.etPhoneNumber);
        etAbout = (EditText) rootView.findViewById(R.id.etAbout);

        ivProfile = (CircleImageView) rootView.findViewById(R.id.profile_image);
        ivProfile.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // The unbraced if covers only the log dialog, which appears in debuggable builds
                // with the message framework's log text. The permission check and picker below run
                // in every build.
                if ((getActivity().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0)
                new AlertDialog.Builder(getActivity())
                        .setTitle("Log")
                        .setMessage(MessageApplication.log)
                        .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        })
                        .setNegativeButton(android.R.string.no, null)
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .show();
                // If permission is already granted, the picker opens now. Otherwise
                // checkPermission starts the request, and onRequestPermissionsResult opens the
                // picker.
                if (checkPermission()) {
                    FilePicker filePicker = new FilePicker(getActivity());
                    filePicker.browseFile();
                }

            }
        });

        userItem = EatAndShareApplication.getInstance().getApplicationUser(getActivity());

        // Only paths longer than one character are loaded. The initial single-space value, or an
        // empty path, leaves the image view unchanged.
        if (userItem.getImgUrl().length() > 1) {
            Picasso.with(getActivity()).load(Consts.IMAGE_BASE_URL + userItem.getImgUrl()).into(ivProfile);
        }
        etEmail.setText(userItem.getEmail());
        etNameSurname.setText(userItem.getNameSurname());
        etPhone.setText(userItem.getPhoneNumber());
        etAbout.setText(userItem.about);
        imgUrl = userItem.getImgUrl();
        emailAddress = userItem.getEmail();
        // Email, about and id are cached because callService sends them. On save, only the name,
        // phone and about fields are read back from the form.
        about = userItem.about;
        id = userItem.getId();
        return rootView;

    }

    private void onSaveButtonClick() {
        nameSurname = etNameSurname.getText().toString();
        phoneNumber = etPhone.getText().toString();
        about = etAbout.getText().toString();

        // The name needs at least four characters, and the phone must pass the platform's global
        // number check. Either failure shows a warning and sends nothing.
        if (nameSurname.length() < 4)
            AlertDialogUtil.showOneButtonAlert(getActivity(), getString(R.string.user_name_surname_warning));
        else if (!PhoneNumberUtils.isGlobalPhoneNumber(phoneNumber))
            AlertDialogUtil.showOneButtonAlert(getActivity(), getString(R.string.user_phone_number_warning));
        else {
            // An empty about text is replaced with "-" before it is sent.
            if (about.length() == 0)
                about = "-";
            progressDialog.show();
            // With a new photo, the update is started from the upload callback, so the progress
            // dialog stays up across both requests.
            if (fileUri != null)
                fileUpload(fileUri);
            else {
                progressDialog.show();
                callService();
            }
        }
    }

    private void fileUpload(Uri uri) {
        File file = FileUtils.getFile(getActivity(), uri);
        File resizedFile = FilePicker.resize(file, String.valueOf(id));
        // The MIME type is taken from the content resolver for the original uri, not from the
        // resized file.
        String mimeType = getActivity().getContentResolver().getType(uri);
        RequestBody requestFile =
                RequestBody.create(
                        MediaType.parse(mimeType),
                        resizedFile
                );

        // The file extension is sent as the part's file name
        MultipartBody.Part body =
                MultipartBody.Part.createFormData("photo", FileUtils.getExtension(resizedFile.getPath()), requestFile);
        EatAndShareApplication.getInstance().getApiService().FileUpload(body).enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {

                // A non-null body is taken as the stored image path. It replaces imgUrl, which
                // callService then sends.
                String resultValue = response.body();
                if (resultValue != null) {
                    imgUrl = resultValue;
                    callService();
                }else {
                    // A null body reuses the failure path, so the dialog is dismissed and the same
                    // error alert appears.
                    this.onFailure(null, new Exception("unknown"));
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                Log.e("testtest err", t.getMessage());
                progressDialog.dismiss();
                AlertDialogUtil.showOneButtonAlert(getActivity(), getString(R.string.unexpected_error));
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Returns when no data comes back, keeping any earlier fileUri. Neither the request code
        // nor the result code is compared, so any returned intent with data sets fileUri.
        if (data == null)
            return;
        fileUri = data.getData();
        String path = FileUtils.getPath(getActivity(), fileUri);
        // Previews the chosen image at once by decoding its file path. The upload itself waits
        // until Save is pressed.
        ivProfile.setImageBitmap(BitmapFactory.decodeFile(path));
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first result is checked, which matches the single permission requested in
        // checkPermission. The request code 1001 is not compared here.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            FilePicker filePicker = new FilePicker(getActivity());
            filePicker.browseFile();
        }
    }

    boolean checkPermission() {
        int result = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE);
        if (result == PackageManager.PERMISSION_GRANTED) {
            return true;
        } else {
            // Returns false at once, because the request is asynchronous and its answer arrives in
            // onRequestPermissionsResult.
            ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 1001);
            return false;
        }
    }

    private void callService() {
        // Sends the cached id and email, the edited name, phone and about, the current imgUrl, and
        // a fixed "-" as the fourth value.
        EatAndShareApplication.getInstance().getApiService().UserUpdate(id, emailAddress, nameSurname, "-", phoneNumber, imgUrl, about).enqueue(new Callback<Integer>() {
            @Override
            public void onResponse(Call<Integer> call, Response<Integer> response) {
                try {
                    progressDialog.dismiss();

                    if (response == null) {
                        AlertDialogUtil.showOneButtonAlert(getActivity(), getString(R.string.unexpected_error));
                        return;
                    }

                    // Only a body of 1 counts as success. The edited values are then copied onto
                    // the user item and saved back through setApplicationUser.
                    if (response.body() != null && response.body() == 1) {
                        AlertDialogUtil.showOneButtonAlert(getActivity(), getString(R.string.user_updated_succesfully));
                        userItem.setNameSurname(nameSurname);
                        userItem.setPhoneNumber(phoneNumber);
                        userItem.setImgUrl(imgUrl);
                        userItem.about = about;
                        EatAndShareApplication.getInstance().setApplicationUser(userItem, getActivity());
                    } else
                        AlertDialogUtil.showOneButtonAlert(getActivity(), getString(R.string.unexpected_error));
                } catch (Exception e) {
                    // Any exception thrown while handling the response is printed and otherwise
                    // ignored.
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<Integer> call, Throwable t) {
                progressDialog.dismiss();
                AlertDialogUtil.showOneButtonAlert(getActivity(), getString(R.string.unexpected_error));
            }
        });
    }
}
