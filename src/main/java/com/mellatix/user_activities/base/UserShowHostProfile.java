/*
 * Shows the profile of the host held in the static user field, lists that host's comments and lets
 * the current user vote, comment or open a chat. Loading is chained: onCreate calls callService,
 * which fetches comments and on success calls getVoteService to fetch the average vote. One
 * progress dialog stays visible across the chain and is dismissed by whichever callback ends it. A
 * successful vote reruns the tail of that chain by refreshing the average. A new comment is put
 * into the list cached in commentsResponse before the server answers.
 */
package com.mellatix.user_activities.base;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mellatix.R;
import com.mellatix.application.Consts;
import com.mellatix.application.EatAndShareApplication;
import com.mellatix.models.CommentItem;
import com.mellatix.models.UserItem;
import com.mellatix.utils.AlertDialogUtil;
import com.mellatix.web_service.response.CommentsResponse;
import com.quaberix.msgframework.db.Conversation;
import com.quaberix.msgframework.ui.chat.ChatActivity;
import com.quaberix.msgframework.utils.UserInfo;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class UserShowHostProfile extends Activity {
    TextView etNameSurname, etEmail, etAddress, etPhone, tvRating;
    ImageView ivAddComment;
    /**
     * rate is recreated by each vote dialog and read by that dialog's Send button.
     */
    RatingBar barRating, rate;
    CircleImageView ivProfile;
    ProgressDialog progressDialog;

    /**
     * Must be set before this activity starts; when it is missing, onCreate closes the screen.
     * Being static, it is shared by every instance.
     */
    public static UserItem user;

    private RecyclerView mRecyclerView;
    private RecyclerView.Adapter mAdapter;
    private RecyclerView.LayoutManager mLayoutManager;
    /**
     * Null until the first GetComments response arrives; showCommentAlert checks this before
     * adding locally.
     */
    CommentsResponse commentsResponse;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Checked before setContentView, so without a host the screen closes without inflating
        // anything.
        if (user == null) {
            finish();
            return;
        }
        setContentView(R.layout.activity_user_show_host_profile);


        tvRating = (TextView) findViewById(R.id.tv_rating);
        barRating = (RatingBar) findViewById(R.id.bar_rating);
        ivAddComment = (ImageView) findViewById(R.id.imageViewAddComment);
        ivProfile = (CircleImageView) findViewById(R.id.profile_image);
        etEmail = (TextView) findViewById(R.id.tv_email);
        etNameSurname = (TextView) findViewById(R.id.tv_name);
        etAddress = (TextView) findViewById(R.id.tv_address);
        etPhone = (TextView) findViewById(R.id.tv_phone);

        // A picture is loaded only when the path is longer than one character; the path is
        // appended to the image base URL.
        if (user.getImgUrl().length() > 1)
            Picasso.with(getApplicationContext()).load(Consts.IMAGE_BASE_URL + user.getImgUrl()).into(ivProfile);

        // Shows the vote stored on the user object until getVoteService replaces it with the
        // server's current average.
        setVoteOnUi(user.getVoteFloat());

        // Email and phone show a fixed "verified" string instead of the host's actual values.
        etEmail.setText(getString(R.string.verified));
        etNameSurname.setText(user.getNameSurname());
        etAddress.setText(user.getAddress());
        etPhone.setText(getString(R.string.verified));

        progressDialog = AlertDialogUtil.getLoadingProgressDialog(this);

        mRecyclerView = (RecyclerView) findViewById(R.id.rv_comments);

        // use this setting to improve performance if you know that changes
        // in content do not change the layout size of the RecyclerView
        mRecyclerView.setHasFixedSize(true);

        // use a linear layout manager
        mLayoutManager = new LinearLayoutManager(getApplicationContext());
        mRecyclerView.setLayoutManager(mLayoutManager);


        //setup adapter
        callService();

        // The add-comment icon opens showCommentAlert, the input dialog whose Send button posts
        // the comment.
        ivAddComment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showCommentAlert();
            }
        });

        // Only ACTION_DOWN opens the vote dialog. Returning false lets the bar still handle the
        // touch itself, so its shown rating can change locally until the next refresh.
        barRating.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN)
                    showVoteAlert();
                return false;
            }
        });

    }

    /**
     * Uses the Material light alert theme on API 21 and above, and the default dialog theme
     * otherwise.
     */
    private static AlertDialog.Builder getAlertBuilder(Activity parentActivity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            return new AlertDialog.Builder(parentActivity, android.R.style.Theme_Material_Light_Dialog_Alert);
        } else {
            return new AlertDialog.Builder(parentActivity);
        }
    }


    void showVoteAlert() {
        AlertDialog.Builder builder = getAlertBuilder(this);

        final LinearLayout linear = new LinearLayout(getApplicationContext());

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        // 1 is the value of Gravity.CENTER_HORIZONTAL, which centres the rating bar inside the
        // dialog.
        params.gravity = 1;
        linear.setLayoutParams(params);

        rate = new RatingBar(this);
        rate.setNumStars(5);
        rate.setStepSize(1);

        rate.setOnTouchListener(new View.OnTouchListener() {

            public boolean onTouch(View v, MotionEvent event) {
                int action = event.getAction();
                if (action == MotionEvent.ACTION_UP) {
                    float touchPositionX = event.getX();
                    float width = rate.getWidth();
                    // The star count is worked out from the finger's x position on release. For
                    // example, width 500 and x 230 give 2.3, which truncates to 2, plus 1 gives 3
                    // stars.
                    float starsf = (touchPositionX / width) * 5.0f;
                    int stars = (int) starsf + 1;
                    rate.setRating(stars);
                    v.setPressed(false);
                }
                if (action == MotionEvent.ACTION_DOWN) {
                    v.setPressed(true);

                }
                if (action == MotionEvent.ACTION_CANCEL) {
                    v.setPressed(false);
                }

                // Consuming every event keeps the bar's own drag handling from running, so the
                // rating changes only through the ACTION_UP branch above.
                return true;
            }
        });



        builder.setMessage("Set Your Vote");

        linear.addView(rate);
        builder.setView(linear);


        builder.setPositiveButton("Send", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // The step size is 1, so the cast drops no part of a star.
                int rating = (int) rate.getRating();
                callVoteService(rating);
            }
        });
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {

            }
        });

        builder.show();
    }


    void showCommentAlert() {
        AlertDialog.Builder builder = getAlertBuilder(this);

        final EditText edittext = new EditText(getApplicationContext());
        builder.setMessage("Enter Your Comment");
        builder.setView(edittext);


        builder.setPositiveButton("Send", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                String comment = edittext.getText().toString();
                // Comments shorter than three characters are dropped silently, with no request and
                // no alert.
                if (comment.length() > 2) {
                    callCommentService(comment);
                    // The comment is put at the top of the local list right after sending, without
                    // waiting for the server result. commentsResponse is only set once the
                    // GetComments response arrives; before that the comment is not added locally.
                    if (commentsResponse != null) {
                        CommentItem item = new CommentItem(EatAndShareApplication.getInstance().getApplicationUser(getApplicationContext()), comment);
                        commentsResponse.getCommentItems().add(0, item);
                        // A new adapter is built over the same list instead of notifying the old
                        // one, so the whole list redraws with the new item first.
                        mAdapter = new CommentsAdapter(commentsResponse.getCommentItems(), UserShowHostProfile.this);
                        mRecyclerView.setAdapter(mAdapter);
                    }
                }
            }
        });
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {

            }
        });

        builder.show();
    }

    private void setVoteOnUi(float vote) {
        barRating.setRating(vote);
        // String.format uses the default locale, so 3.5 shows as "(3.50)" or "(3,50)" depending on
        // the device.
        tvRating.setText("(" + String.format("%.2f", vote) + ")");
    }

    private void getVoteService() {
        EatAndShareApplication.getInstance().getApiService().GetHostVoteService(user.getId()).enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                // Dismisses the dialog that callService or callVoteService showed, because this
                // call ends both chains.
                progressDialog.dismiss();
                if (response == null) {
                    AlertDialogUtil.showOneButtonAlert(UserShowHostProfile.this, getString(R.string.unexpected_error));
                } else {
                    String result = response.body();
                    if (result != null) {
                        // Swaps a decimal comma for a dot so Float.valueOf can parse it. For
                        // example, "4,25" becomes 4.25.
                        result = result.replace(",", ".");
                        setVoteOnUi(Float.valueOf(result));
                    } else
                        AlertDialogUtil.showOneButtonAlert(UserShowHostProfile.this, getString(R.string.unexpected_error));
                }

            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                progressDialog.dismiss();
                AlertDialogUtil.showOneButtonAlert(UserShowHostProfile.this, getString(R.string.unexpected_error));
            }
        });
    }

    private void callVoteService(int vote) {
        progressDialog.show();

        // Sends the logged-in user's id, the shown host's id and the whole-star vote.
        EatAndShareApplication.getInstance().getApiService().UserAddVote(EatAndShareApplication.getInstance().getApplicationUser(getApplicationContext()).getId(), user.getId(), vote).enqueue(new Callback<Integer>() {
            @Override
            public void onResponse(Call<Integer> call, Response<Integer> response) {
                if (response == null || response.body() == null) {
                    progressDialog.dismiss();
                    AlertDialogUtil.showOneButtonAlert(UserShowHostProfile.this, getString(R.string.unexpected_error));
                } else {
                    int result = response.body();
                    // On success the dialog stays visible and getVoteService dismisses it after
                    // the refreshed average arrives.
                    if (result == 1) {
                        getVoteService();
                    } else {
                        progressDialog.dismiss();
                        AlertDialogUtil.showOneButtonAlert(UserShowHostProfile.this, getString(R.string.vote_error));
                    }
                }

            }

            @Override
            public void onFailure(Call<Integer> call, Throwable t) {
                progressDialog.dismiss();
                AlertDialogUtil.showOneButtonAlert(UserShowHostProfile.this, getString(R.string.unexpected_error));
            }
        });
    }

    private void callCommentService(String comment) {
        progressDialog.show();
        EatAndShareApplication.getInstance().getApiService().UserAddComment(EatAndShareApplication.getInstance().getApplicationUser(getApplicationContext()).getId(), user.getId(), comment).enqueue(new Callback<Integer>() {
            @Override
            public void onResponse(Call<Integer> call, Response<Integer> response) {
                // Dismissed before any branch, because a comment request starts no follow-up call.
                progressDialog.dismiss();
                if (response == null || response.body() == null) {
                    AlertDialogUtil.showOneButtonAlert(UserShowHostProfile.this, getString(R.string.unexpected_error));
                } else {
                    int result = response.body();
                    if (result == 1) {
                        AlertDialogUtil.showOneButtonAlert(UserShowHostProfile.this, getString(R.string.comment_added_successfull));
                    } else {
                        AlertDialogUtil.showOneButtonAlert(UserShowHostProfile.this, getString(R.string.unexpected_error));
                    }
                }

            }

            @Override
            public void onFailure(Call<Integer> call, Throwable t) {
                progressDialog.dismiss();
                AlertDialogUtil.showOneButtonAlert(UserShowHostProfile.this, getString(R.string.unexpected_error));
            }
        });
    }

    private void callService() {
        progressDialog.show();

        EatAndShareApplication.getInstance().getApiService().GetComments(user.getId()).enqueue(new Callback<CommentsResponse>() {
            @Override
            public void onResponse(Call<CommentsResponse> call, Response<CommentsResponse> response) {
                // On an empty response the chain stops here, so the vote is not fetched and the
                // rating from the user object stays on screen.
                if (response == null || response.body() == null) {
                    AlertDialogUtil.showOneButtonAlert(UserShowHostProfile.this, getString(R.string.unexpected_error));
                    progressDialog.dismiss();
                } else {
                    // Kept so that showCommentAlert can put new comments into this same list.
                    commentsResponse = response.body();
                    mAdapter = new CommentsAdapter(commentsResponse.getCommentItems(), UserShowHostProfile.this);
                    mRecyclerView.setAdapter(mAdapter);
                    getVoteService();
                }
            }

            @Override
            public void onFailure(Call<CommentsResponse> call, Throwable t) {
                progressDialog.dismiss();
                AlertDialogUtil.showOneButtonAlert(UserShowHostProfile.this, getString(R.string.unexpected_error));
            }
        });
    }

    public void onMessageClick(View v) {
        // Conversations are looked up by the host's email address, which serves as the key for
        // both lookup and creation.
        Conversation conversation = UserInfo.database.conversationModel().getConversation(user.getEmail());
        // The first message to this host has no conversation yet.
        if (conversation == null) {
            conversation = new Conversation(user.getEmail());
            UserInfo.database.conversationModel().insertConversation(conversation);
        }
        // ChatActivity's static fields are set before it starts so they carry the conversation
        // type and id into the new screen.
        ChatActivity.conversationType = 0;
        ChatActivity.uniqueID = conversation.ConversationID;
        startActivity(new Intent(this, ChatActivity.class));
        // Finishing means pressing back from the chat skips this profile screen.
        finish();
    }

}
