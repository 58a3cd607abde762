package com.mellatix.host_activities.base;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.mellatix.R;
import com.mellatix.application.Consts;
import com.mellatix.models.UserItem;
import com.quaberix.msgframework.db.Conversation;
import com.quaberix.msgframework.ui.chat.ChatActivity;
import com.quaberix.msgframework.utils.UserInfo;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

/**
 * Shows the static user. It must be set before this activity starts; when it is missing, onCreate
 * closes the screen.
 */
public class HostShowUserProfile extends Activity {
    public static UserItem user;

    CircleImageView ivProfile;
    TextView etNameSurname, etEmail, etPhone;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (user == null) {
            finish();
            return;
        }
        setContentView(R.layout.activity_host_show_user_profile);

        ivProfile = (CircleImageView)findViewById(R.id.profile_image);
        etEmail = (TextView)findViewById(R.id.tv_email);
        etNameSurname = (TextView)findViewById(R.id.tv_name);
        etPhone = (TextView)findViewById(R.id.tv_phone);

        // Image paths of one character or fewer, such as "-", are skipped and no load is made.
        if(user.getImgUrl().length() > 1){
            Picasso.with(getApplicationContext())
                    .load(Consts.IMAGE_BASE_URL + user.getImgUrl())
                    .into(ivProfile);
        }

        // Email and phone show the "verified" text rather than the actual values.
        etEmail.setText(getString(R.string.verified));
        etNameSurname.setText(user.getNameSurname());
        etPhone.setText(getString(R.string.verified));
    }

    public void onMessageClick(View view) {
        // The conversation is found by the user's email, or made for it when they never chatted.
        // Its ID goes to ChatActivity through static fields, then this screen closes.
        Conversation conversation = UserInfo.database.conversationModel().getConversation(user.getEmail());
        if (conversation == null) {
            conversation = new Conversation(user.getEmail());
            UserInfo.database.conversationModel().insertConversation(conversation);
        }
        ChatActivity.conversationType = 0;
        ChatActivity.uniqueID = conversation.ConversationID;
        startActivity(new Intent(this, ChatActivity.class));
        finish();
    }
}
