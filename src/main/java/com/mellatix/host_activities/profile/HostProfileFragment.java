/*
 * Shows and edits the signed-in host's profile, shows their rating and received comments, and
 * offers a switch back to user mode and a log-out. onCreateView binds the views, fills the form
 * from the application user kept by EatAndShareApplication, then starts a vote request that is
 * followed by a comments request, with one progress dialog covering both. Saving validates the
 * form, uploads a picked photo first if there is one (its returned path replaces imgUrl), then
 * sends the update. Only a result of 1 writes the new values back into the stored user.
 */
package com.mellatix.host_activities.profile;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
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
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mellatix.R;
import com.mellatix.application.Consts;
import com.mellatix.application.EatAndShareApplication;
import com.mellatix.host_activities.base.HostBaseActivity;
import com.mellatix.models.UserItem;
import com.mellatix.user_activities.base.CommentsAdapter;
import com.mellatix.user_activities.base.UserBaseActivity;
import com.mellatix.utils.AlertDialogUtil;
import com.mellatix.utils.SharedPreferencesUtil;
import com.mellatix.utils.file.FilePicker;
import com.mellatix.utils.file.FileUtils;
import com.mellatix.web_service.response.CommentsResponse;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class HostProfileFragment extends Fragment {

    LinearLayout llChangeMode;
    Button btnSave;
    EditText etEmail, etNameSurname, etAddress, etPhone, etAbout;
    CircleImageView ivProfile;
    /**
     * Uri of the last image picked in onActivityResult; while non-null, a save uploads it before
     * updating the profile. It stays set after a save, so later saves upload it again.
     */
    Uri fileUri;
    TextView tvRating;
    RatingBar barRating;
    /**
     * These fields hold the form values read at save time; callService sends them and, on success,
     * copies them into userItem.
     */
    String nameSurname;
    String phoneNumber;
    String emailAddress;
    String address;
    String about;
    /**
     * User id, sent with the update and used by FilePicker.resize when naming the uploaded file.
     */
    int id;
    /**
     * Relative image path; IMAGE_BASE_URL is prepended for display, and a successful upload
     * replaces it with the server's returned path.
     */
    String imgUrl;
    private RecyclerView mRecyclerView;
    private RecyclerView.Adapter mAdapter;
    private RecyclerView.LayoutManager mLayoutManager;
    /**
     * One dialog is shared by the vote and comments chain and by the save chain, so either chain
     * may dismiss it.
     */
    private ProgressDialog progressDialog;
    ImageView ivLogOut;
    UserItem userItem;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_host_profile, container, false);
        llChangeMode = v.findViewById(R.id.llChangeMode);
        // Switching to user mode clears the selected menu item, stores host mode as false, opens
        // the user activity and finishes this one; any exception is only printed.
        llChangeMode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    EatAndShareApplication.getInstance().setSelectedMenuItem(null);
                    Activity activity = getActivity();
                    SharedPreferencesUtil.getInstance(activity).setHostMode(false);
                    activity.startActivity(new Intent(activity, UserBaseActivity.class));
                    activity.finish();
                }catch(Exception ex){
                    ex.printStackTrace();
                }
            }
        });
        tvRating = v.findViewById(R.id.tv_rating);
        barRating = v.findViewById(R.id.bar_rating);
        progressDialog = AlertDialogUtil.getLoadingProgressDialog(getActivity());
        btnSave = v.findViewById(R.id.btnSave);
        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onSaveButtonClick();
            }
        });
        etEmail = v.findViewById(R.id.etEmail);
        etNameSurname = v.findViewById(R.id.etNameSurname);
        etAddress = v.findViewById(R.id.etAddress);
        etPhone = v.findViewById(R.id.etPhoneNumber);
        etAbout = v.findViewById(R.id.etAbout);
        ivLogOut = v.findViewById(R.id.ivLogOut);
        // The cast needs the hosting activity to be a HostBaseActivity; its onLogOut runs before
        // the application-wide log-out.
        ivLogOut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((HostBaseActivity) getActivity()).onLogOut();
                EatAndShareApplication.getInstance().logOut(getActivity());
            }
        });
        ivProfile = v.findViewById(R.id.profile_image);
        ivProfile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // If the permission is missing, checkPermission asks for it and returns false; the
                // picker is then opened from onRequestPermissionsResult once it is granted.
                if (checkPermission()) {
                    FilePicker filePicker = new FilePicker(getActivity());
                    filePicker.browseFile();
                }
            }
        });

        userItem = EatAndShareApplication.getInstance().getApplicationUser(getActivity());
        // A path of length 0 or 1 skips loading, so the layout's default image stays in place.
        if(userItem.getImgUrl().length() > 1)
            Picasso.with(getActivity()).load(Consts.IMAGE_BASE_URL + userItem.getImgUrl()).into(ivProfile);
        etEmail.setText(userItem.getEmail());
        etNameSurname.setText(userItem.getNameSurname());
        etAddress.setText(userItem.getAddress());
        etPhone.setText(userItem.getPhoneNumber());
        etAbout.setText(userItem.about);
        // Seeding imgUrl, emailAddress, about and id lets a save without a new photo resend the
        // current image path; the other values are read from the form on save.
        imgUrl = userItem.getImgUrl();
        emailAddress = userItem.getEmail();
        about = userItem.about;
        id = userItem.getId();

        mRecyclerView = v.findViewById(R.id.rv_comments);
        // use this setting to improve performance if you know that changes
        // in content do not change the layout size of the RecyclerView
        mRecyclerView.setHasFixedSize(true);
        // use a linear layout manager
        mLayoutManager = new LinearLayoutManager(getActivity());
        mRecyclerView.setLayoutManager((LinearLayoutManager) mLayoutManager);
        // Starts the vote request, whose callbacks go on to load the comments.
        getVoteService();
        return v;
    }

    /**
     * Checks run in order and stop at the first failure with an alert: the name needs at least 4
     * characters (a 3-letter name such as "Ali" is rejected), the address at least 10, and the
     * phone must pass isGlobalPhoneNumber. Email and about are not checked.
     */
    private void onSaveButtonClick() {
        nameSurname = etNameSurname.getText().toString();
        address = etAddress.getText().toString();
        emailAddress = etEmail.getText().toString();
        phoneNumber = etPhone.getText().toString();
        about = etAbout.getText().toString();
        if(nameSurname.length() < 4){
            AlertDialogUtil.showOneButtonAlert(getActivity(), getString(R.string.user_name_surname_warning));
            return;
        }
        if(address.length() < 10){
            AlertDialogUtil.showOneButtonAlert(getActivity(), getString(R.string.user_address_warning));
            return;
        }
        if(!PhoneNumberUtils.isGlobalPhoneNumber(phoneNumber)){
            AlertDialogUtil.showOneButtonAlert(getActivity(), getString(R.string.user_phone_number_warning));
            return;
        }
        // The dialog stays up until callService, or an upload failure, dismisses it.
        progressDialog.show();
        // upload the new photo first, then update the profile with its url
        if(fileUri != null)
            fileUpload(fileUri);
        else {
            progressDialog.show();
            callService();
        }
    }
    /**
     * Resizes the picked file, takes its MIME type from the content resolver, and sends it as the
     * multipart field "photo", with the file's extension passed as the file name.
     */
    private void fileUpload(Uri uri) {
        File file = FilePicker.resize(FileUtils.getFile(getActivity(),uri), String.valueOf(id));
        RequestBody requestFile =
                RequestBody.create(
                        MediaType.parse(getActivity().getContentResolver().getType(uri)),
                        file
                );

        MultipartBody.Part body =
                MultipartBody.Part.createFormData("photo", FileUtils.getExtension(file.getPath()), requestFile);

        EatAndShareApplication.getInstance().getApiService().FileUpload(body).enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                // A non-null body is taken as the new image path, and callService then sends the
                // update with it; a null body is handled like a network failure.
                String returnVal = response.body();
                if (returnVal!=null){
                    imgUrl = returnVal;
                    callService();
                }else{
                    onFailure(null, new Exception("unknown"));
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

    /**
     * Accepts any request and result code as long as data is present; the image is only previewed
     * here, and uploading waits until save.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (data == null) {
            return;
        }
        fileUri = data.getData();
        // The Uri is resolved to a file path so that BitmapFactory can decode it for the preview.
        Bitmap bitmap = BitmapFactory.decodeFile(FileUtils.getPath(getActivity(),fileUri));
        ivProfile.setImageBitmap(bitmap);
    }

    /**
     * Only the first grant result is checked, which matches the single permission asked for in
     * checkPermission.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED){
            FilePicker filePicker = new FilePicker(getActivity());
            filePicker.browseFile();
        }
    }

    /**
     * Returns true only if storage read permission is already held; otherwise it asks for it with
     * request code 1001 and returns false.
     */
    boolean checkPermission() {
        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            return true;
        } else {
            ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 1001);
            return false;
        }
    }
    /**
     * Shows the vote on the bar and as text with one decimal in the default locale, e.g. 3.46
     * shows as (3.5) where the separator is a dot.
     */
    private void setVoteOnUi(float vote){
        barRating.setRating(vote);
        tvRating.setText("(" + String.format("%.01f", vote) + ")");
    }

    /**
     * Shows the shared dialog, which is dismissed in getCommentsService's callbacks; comments are
     * fetched whether the vote call returns a value or fails.
     */
    private void getVoteService() {
        progressDialog.show();
        EatAndShareApplication.getInstance().getApiService().GetHostVoteService(userItem.getId()).enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                if(response == null){
                    AlertDialogUtil.showOneButtonAlert(getActivity(), getString(R.string.unexpected_error));
                    return;
                }
                String d = response.body();
                if (d != null){
                    // The server may send a comma decimal, so "4,5" is changed to "4.5" before
                    // parsing and becomes 4.5.
                    setVoteOnUi(Float.valueOf(d.replace(",",".")));
                }
                getCommentsService();
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                AlertDialogUtil.showOneButtonAlert(getActivity(), getString(R.string.unexpected_error));
                getCommentsService();
            }
        });
    }
    /**
     * Ends the loading chain: both callbacks dismiss the dialog before handling the result.
     */
    private void getCommentsService() {
        EatAndShareApplication.getInstance().getApiService().GetComments(userItem.getId()).enqueue(new Callback<CommentsResponse>() {
            @Override
            public void onResponse(Call<CommentsResponse> call, Response<CommentsResponse> response) {
                progressDialog.dismiss();
                if(response == null){
                    AlertDialogUtil.showOneButtonAlert(getActivity(), getString(R.string.unexpected_error));
                    return;
                }
                CommentsResponse commentsResponse = response.body();
                if(commentsResponse == null){
                    AlertDialogUtil.showOneButtonAlert(getActivity(), getString(R.string.unexpected_error));
                    return;
                }
                // Each successful response builds a fresh adapter from the returned comment list.
                mAdapter = new CommentsAdapter(commentsResponse.getCommentItems(), getActivity());
                mRecyclerView.setAdapter(mAdapter);
            }

            @Override
            public void onFailure(Call<CommentsResponse> call, Throwable t) {
                progressDialog.dismiss();
                AlertDialogUtil.showOneButtonAlert(getActivity(), getString(R.string.unexpected_error));
            }
        });
    }

    /**
     * Sends every profile field, including the possibly new imgUrl; a body of 1 means success, and
     * any other value, a null body or a failure shows the generic error.
     */
    private void callService(){

        EatAndShareApplication.getInstance().getApiService().UserUpdate(id, emailAddress, nameSurname, address, phoneNumber, imgUrl, about).enqueue(new Callback<Integer>() {
            @Override
            public void onResponse(Call<Integer> call, Response<Integer> response) {
                progressDialog.dismiss();
                if(response == null){
                    AlertDialogUtil.showOneButtonAlert(getActivity(), getString(R.string.unexpected_error));
                    return;
                }
                Integer result = response.body();
                if(result != null && result == 1){
                    AlertDialogUtil.showOneButtonAlert(getActivity(), getString(R.string.user_updated_succesfully));
                    // The local user is updated and saved only after the server confirms, so a
                    // later onCreateView fills the form with the new values.
                    userItem.setEmail(emailAddress);
                    userItem.setNameSurname(nameSurname);
                    userItem.setPhoneNumber(phoneNumber);
                    userItem.setImgUrl(imgUrl);
                    userItem.setAddress(address);
                    userItem.about = about;
                    EatAndShareApplication.getInstance().setApplicationUser(userItem, getActivity());
                }
                else{
                    AlertDialogUtil.showOneButtonAlert(getActivity(), getString(R.string.unexpected_error));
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
